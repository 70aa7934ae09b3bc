#!/usr/bin/env bash
# Runs a command with the local stand-in for the app's backend and the charge (billing) service running
# (stubs/backend/server.py, not the real services). Run from the project root:
#   stubs/backend/with-backend.sh CMD ARGS...
# Starts the server on 127.0.0.1:443 (TLS) and :80, puts its fresh certificate into the Java truststore
# target/backend/truststore.p12 (password changeit), runs CMD, stops the server and exits with CMD's status.
set -u
[ $# -gt 0 ] || { echo "usage: stubs/backend/with-backend.sh CMD ARGS..." >&2; exit 2; }
dir=target/backend
log=$dir/server.log
mkdir -p "$dir"
rm -f "$dir/truststore.p12" "$dir/cert.pem"
python3 stubs/backend/server.py --dir "$dir" >"$log" 2>&1 &
pid=$!
stop() {
    if kill -0 "$pid" 2>/dev/null; then
        kill "$pid" 2>/dev/null
        for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
        kill -9 "$pid" 2>/dev/null
    fi
    wait "$pid" 2>/dev/null
}
trap stop EXIT
trap 'exit 130' INT
trap 'exit 143' TERM
fail() { echo "with-backend: $1; server log ($log):" >&2; cat "$log" >&2; exit 1; }

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
for i in $(seq 200); do
    kill -0 "$pid" 2>/dev/null || fail "the server stopped"
    grep -q '^backend: listening' "$log" && up 443 && up 80 && break
    [ "$i" = 200 ] && fail "the server did not start within 20 s"
    sleep 0.1
done
keytool -importcert -noprompt -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass changeit \
    -alias backend -file "$dir/cert.pem" >/dev/null 2>&1 || fail "keytool could not import $dir/cert.pem"

"$@"
status=$?
exit $status
