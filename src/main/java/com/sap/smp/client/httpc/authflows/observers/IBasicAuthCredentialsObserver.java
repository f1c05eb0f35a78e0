package com.sap.smp.client.httpc.authflows.observers;

import com.sap.smp.client.httpc.authflows.UsernamePasswordToken;
import com.sap.smp.client.httpc.observers.IObserver;

import java.net.URL;

/**
 * Learns which Basic authentication credentials are sent.
 */
public interface IBasicAuthCredentialsObserver extends IObserver {

	/**
	 * @param managerName
	 *            name of the conversation manager.
	 * @param conversationName
	 *            name of the conversation.
	 * @param url
	 *            URL of the conversation.
	 * @param token
	 *            the credentials sent.
	 */
	void observeCredentials(String managerName, String conversationName, URL url, UsernamePasswordToken token);
}
