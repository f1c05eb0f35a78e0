package com.sap.mobile.lib.request;

import android.content.Context;

import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.supportability.ILogger;

import java.util.Vector;

/**
 * Queues requests and hands them to connection handlers.
 */
@Deprecated
public interface IRequestManager {

	void setModifyingRequestQueue(Vector<IRequest> requests);

	IConnectivityParameters getConnectivityParameters();

	Vector<IRequest> getAllRequests(boolean isDeleteRequest);

	boolean hasRequests(boolean isDeleteRequest);

	void makeRequest(IRequest request);

	/**
	 * A bundle is queued as one object, so getRequest may return it instead of an IRequest.
	 */
	void makeRequest(IBundleRequest request);

	/**
	 * @param getNextObject true for the queue of stored (offline) requests
	 * @return the next request or bundle, or null
	 */
	Object getRequest(boolean getNextObject);

	void prepareSocketHandler(boolean cleanupStateIfError, boolean isOfflineRequest, boolean isPersistingRequest)
			throws RequestManager.InvalidHandlerClassException;

	void terminate();

	IPreferences getPreferences();

	int getQueueSize(boolean offlineOperation);

	void sendOnSuccess(INetListener listener, IRequest request, IResponse response);

	void setMainHandlerClassName(String className);

	void clearPendingRequests(ILogger logger, Context context);

	INetListener getListener();

	void enablePerformanceLogging();

	boolean isPerformanceLoggingEnabled();
}
