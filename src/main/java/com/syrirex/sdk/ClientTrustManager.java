/*
 * Checks a server certificate chain against the platform's default trust store, while placing no
 * check on client certificates and naming no accepted issuers.
 */
package com.syrirex.sdk;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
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
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates;
            // a fresh factory is built on every server check.
            factory.init((KeyStore) null);
            ((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(x509Certificates, s);
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // The interface lets only CertificateException out of this method, so factory setup
            // errors are wrapped and the handshake is rejected.
            throw new CertificateException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
