/*
 * Hostname check for KeyExchanger's HTTPS connection; a host passes exactly when the platform's
 * default HTTPS verifier accepts it.
 */
package com.zennelio.miya.uitls;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class DefaultHostnameVerifier implements HostnameVerifier {
	
	final KeyExchanger owner;
	
	DefaultHostnameVerifier(KeyExchanger ike) {
		this.owner = ike;
	}

	@Override
	public final boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
