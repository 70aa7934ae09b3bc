#!/usr/bin/env bash
# The README's commands. `build/run.sh test` builds the app and runs every test; `build/run.sh start`
# starts the app as Robolectric hosts it (src/test/java/com/evnozo/bimro/Start.java). Both install what
# a fresh machine lacks (Debian's aapt and framework-res, openssl, Maven) and run with the backend
# replacement (stubs/backend) started before and stopped after.
set -euo pipefail
cd "$(dirname "$0")/.."
missing=()
command -v aapt >/dev/null || missing+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing+=(android-framework-res)
command -v openssl >/dev/null || missing+=(openssl)
command -v mvn >/dev/null || missing+=(maven)
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}"
fi
case "${1:-test}" in
  test) exec stubs/backend/with-backend.sh mvn -B test ;;
  start) exec stubs/backend/with-backend.sh mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false ;;
  *) echo "usage: build/run.sh [test|start]" >&2; exit 2 ;;
esac
