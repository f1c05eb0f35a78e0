package com.sap.smp.client.httpc;

/**
 * Cancels a running conversation and tells whether it has been cancelled.
 */
interface CancellationCallback {

	/**
	 * Requests the cancellation of the conversation.
	 */
	void cancel();

	/**
	 * @return <code>true</code> if the conversation has been cancelled.
	 */
	boolean isCancelled();
}
