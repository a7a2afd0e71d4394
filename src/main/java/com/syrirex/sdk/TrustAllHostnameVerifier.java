/*
 * Accepts every hostname, returning true without looking at the name or the TLS session.
 */
package com.syrirex.sdk;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class TrustAllHostnameVerifier implements HostnameVerifier {
	public boolean verify(String hostname, SSLSession session) {
		return true;
	}
}
