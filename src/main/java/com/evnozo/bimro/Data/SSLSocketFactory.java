package com.evnozo.bimro.Data;

import javax.net.ssl.HttpsURLConnection;

/**
 * Socket factory for Volley's HurlStack: the platform's own, which accepts only a server certificate
 * signed by an authority that the device trusts.
 */
public class SSLSocketFactory {

    public static javax.net.ssl.SSLSocketFactory createSslSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
