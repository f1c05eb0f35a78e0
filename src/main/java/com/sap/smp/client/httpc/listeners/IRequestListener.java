package com.sap.smp.client.httpc.listeners;

import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;

import java.io.IOException;

/**
 * Takes part in sending the request of a conversation.
 */
public interface IRequestListener {

	/**
	 * Called before the headers are sent; they can still be changed.
	 *
	 * @return <code>null</code> to go on, or any other object to cancel the conversation.
	 */
	Object onRequestHeaderSending(ISendEvent event);

	/**
	 * Called to write the request body.
	 *
	 * @return <code>null</code> to go on, or any other object to cancel the conversation.
	 * @throws IOException
	 *             if writing the body fails.
	 */
	Object onRequestBodySending(ITransmitEvent event) throws IOException;
}
