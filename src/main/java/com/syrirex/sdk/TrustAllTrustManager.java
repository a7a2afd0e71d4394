/*
 * Accepts any client or server certificate chain, since both checks return without throwing, and
 * reports null instead of an accepted-issuer list.
 */
package com.syrirex.sdk;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class TrustAllTrustManager implements X509TrustManager {
	public void checkClientTrusted(
			X509Certificate[] chain, String authType)
	{
	}

	public void checkServerTrusted(
			X509Certificate[] chain, String authType)
	{
	}

	public X509Certificate[] getAcceptedIssuers()
	{
		return null;
	}
}
