package com.sap.mobile.lib.request;

/**
 * A worker that takes requests from the {@link IRequestManager} queue and performs them.
 * Implementations are threads.
 */
@Deprecated
public interface IConnectionHandler {

	boolean isStopped();

	/**
	 * @return true if this handler serves the queue of stored (offline) requests
	 */
	boolean isModifyingRequestQueue();

	void setCleanupRequestsOnError(boolean cleanupRequestsOnError);

	/**
	 * Ends the handler; isStopped then tells whether it has stopped.
	 */
	void terminate();

	boolean isSuccessful();
}
