package com.sap.smp.client.httpc.listeners;

import com.sap.smp.client.httpc.events.ICancellationEvent;

import java.io.IOException;

/**
 * Learns how a conversation ended.
 */
public interface IConversationFlowListener {

	/**
	 * Called last, once per started conversation, however it ended.
	 */
	void onCompletion();

	/**
	 * A response filter asked for a restart once more than the maximum restarts allow.
	 */
	void onMaximumRestartsReached(ICancellationEvent event);

	/**
	 * Connecting, sending or receiving failed.
	 */
	void onCommunicationError(IOException exception);

	/**
	 * A request filter ended the conversation.
	 */
	void onCancellationByRequestFilter(ICancellationEvent event);

	/**
	 * The request listener ended the conversation.
	 */
	void onCancellationByRequestListener(ICancellationEvent event);

	/**
	 * A response filter ended the conversation.
	 */
	void onCancellationByResponseFilter(ICancellationEvent event);

	/**
	 * The conversation was cancelled by another thread.
	 */
	void onExternalCancellation(ICancellationEvent event);
}
