package com.syrirex.sdk;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class ClientTrustManager implements X509TrustManager {
    final IDCardReadClient client;

    ClientTrustManager(IDCardReadClient client) {
        this.client = client;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
