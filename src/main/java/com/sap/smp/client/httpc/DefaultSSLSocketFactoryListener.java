package com.sap.smp.client.httpc;

import android.content.Context;

import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.listeners.ISSLSocketFactoryListener;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * Creates the socket factory of HTTPS connections from the key and trust managers of the manager; where none are
 * given, the platform's defaults apply.
 */
final class DefaultSSLSocketFactoryListener implements ISSLSocketFactoryListener {

	private final String protocol;

	/**
	 * @param context
	 *            Android context.
	 * @param protocol
	 *            the protocol passed to {@link SSLContext#getInstance(String)}.
	 */
	DefaultSSLSocketFactoryListener(Context context, String protocol) {
		this.protocol = protocol;
	}

	@Override
	public SSLSocketFactory onFactoryNeeded(ISendEvent event, X509TrustManager[] trustManagers, X509KeyManager[] keyManagers) {
		try {
			SSLContext sslContext = SSLContext.getInstance(this.protocol);
			// Null key or trust managers make SSLContext use the installed defaults; the null
			// random source selects the default one.
			sslContext.init(keyManagers, trustManagers, null);
			return sslContext.getSocketFactory();
		} catch (GeneralSecurityException e) {
			// Unchecked, so an unknown protocol or a failing init reaches the caller of
			// onFactoryNeeded as IllegalStateException.
			throw new IllegalStateException("Cannot create an SSL socket factory for " + this.protocol, e);
		}
	}
}
