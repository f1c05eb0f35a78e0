package com.sap.smp.client.httpc.observers;

import java.net.URL;

import javax.net.ssl.X509KeyManager;

/**
 * Learns which client certificate a key manager of the conversation manager chose in a TLS handshake.
 */
public interface IClientCertificateObserver extends IObserver {

	/**
	 * @param managerName
	 *            name of the conversation manager.
	 * @param conversationName
	 *            name of the conversation.
	 * @param requestUrl
	 *            URL of the conversation.
	 * @param keyManager
	 *            the key manager that chose the certificate.
	 * @param alias
	 *            the alias chosen.
	 */
	void observeClientCertificate(String managerName, String conversationName, URL requestUrl, X509KeyManager keyManager, String alias);
}
