package com.sap.smp.client.httpc.listeners;

import com.sap.smp.client.httpc.events.IReceiveEvent;

import java.io.IOException;

/**
 * Receives the final response of a conversation.
 */
public interface IResponseListener {

	/**
	 * @param event
	 *            the response, after filters and redirects.
	 * @throws IOException
	 *             if reading the response fails.
	 */
	void onResponseReceived(IReceiveEvent event) throws IOException;
}
