package com.syrirex.sdk;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Host name verifier which logs the fact that it was called.
 * <p/>
 * DO NOT use such a host name verifier in production code.
 */
final class LoggingHostnameVerifier implements HostnameVerifier {
    /**
     * Returns true for every hostname after printing it. The session is never examined.
     */
    public boolean verify(String hostname, SSLSession session) {
        System.out.println("verify hostname " + hostname);
        return true;
    }
}
