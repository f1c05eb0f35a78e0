package com.sap.smp.client.httpc.listeners;

import com.sap.smp.client.httpc.events.ISendEvent;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * Supplies the socket factory of each HTTPS connection.
 */
public interface ISSLSocketFactoryListener {

	/**
	 * @param event
	 *            the request about to be sent.
	 * @param trustManagers
	 *            the trust managers of the manager, or <code>null</code> if none were added.
	 * @param keyManagers
	 *            the key managers of the manager, or <code>null</code> if none were added.
	 * @return the socket factory, or <code>null</code> to keep the connection's default.
	 */
	SSLSocketFactory onFactoryNeeded(ISendEvent event, X509TrustManager[] trustManagers, X509KeyManager[] keyManagers);
}
