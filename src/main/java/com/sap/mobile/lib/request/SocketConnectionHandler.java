package com.sap.mobile.lib.request;

import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.supportability.ILogger;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicStatusLine;

/**
 * The default connection handler. It takes requests from the request manager's queue and performs
 * them through {@link ConnectionFactory}. A response with a status below 400 goes to the listener's
 * onSuccess (through {@link IRequestManager#sendOnSuccess}), any other to its onError with the
 * response; a request that cannot be sent goes to onError without a response.
 */
@Deprecated
public class SocketConnectionHandler extends AbstractConnectionHandler {

	/**
	 * Milliseconds between two looks at an empty queue.
	 */
	private static final long IDLE_WAIT = 100;

	/**
	 * makeHttpRequest's result when the server could not be reached: a stored request is kept for
	 * a later replay.
	 */
	private static final int NETWORK_ERROR = -999;

	private final ConnectionFactory mConnectionFactory;

	private boolean mLetThreadTimeOut = false;

	/**
	 * @param isPersisting
	 *            true to serve the queue of stored (offline) requests
	 */
	public SocketConnectionHandler(IRequestManager requestManager, ILogger logger, IPreferences preferences,
			Boolean isPersisting) {
		super(requestManager, logger, preferences);
		// The flag picks the queue that run asks hasRequests about.
		setModifyingRequestQueue(isPersisting.booleanValue());
		mConnectionFactory = new ConnectionFactory(logger, requestManager, preferences);
		setName("SocketConnectionHandler");
	}

	/**
	 * @param letThreadTimeOut
	 *            true to end the thread once the queue has stayed empty for MAX_TIMEOUT_COUNT looks
	 */
	public void setLetThreadTimeOut(boolean letThreadTimeOut) {
		mLetThreadTimeOut = letThreadTimeOut;
	}

	@Override
	public void run() {
		int idleCount = 0;
		// Without the timeout, the && skips the increment, so idleCount stays 0 and the loop
		// sleeps forever between looks.
		while (!mStop) {
			if (mRequestManager.hasRequests(isModifyingRequestQueue)) {
				idleCount = 0;
				processRequestsFromQueue();
			} else if (mLetThreadTimeOut && ++idleCount >= MAX_TIMEOUT_COUNT) {
				mStop = true;
			} else {
				try {
					sleep(IDLE_WAIT);
				} catch (InterruptedException e) {
					// An interrupt ends the thread rather than being swallowed.
					mStop = true;
				}
			}
		}
	}

	@Override
	public int makeHttpRequest() {
		IRequest request = mRequest;
		// a restored offline request has lost its own listener
		INetListener listener = (request.getListener() != null) ? request.getListener() : mRequestManager.getListener();
		String url = addBackendLanguageToUrl(processUrl(request.getRequestUrl()));
		int status;

		try {
			// The factory is reused for every request, so the previous request's headers must go
			// first.
			mConnectionFactory.clearHeaders();
			Map<String, String> headers = request.getHeaders();
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					mConnectionFactory.setConnectionHeader(header.getKey(), header.getValue());
				}
			}
			mConnectionFactory.setRequestMethod(request.getRequestMethod());
			// Null data is sent as an empty body.
			IResponse response = toResponse(mConnectionFactory.makeRequest(url,
					(request.getData() == null) ? new byte[0] : request.getData()));
			status = response.getStatusLine().getStatusCode();

			// Levels follow android.util.Log, so 3 and below means debug or verbose; the message
			// is built only then.
			if (mLogger.getLogLevel() <= 3) {
				log(getRequestTypeById(request.getRequestMethod()) + " " + url + " answered " + status);
			}
			// Every status below 400 counts as success, including 1xx and 3xx.
			if (status < 400) {
				mRequestManager.sendOnSuccess(listener, request, response);
			} else {
				mError = true;
				if (listener != null) {
					listener.onError(request, response, new RequestStateElement(status, response));
				}
			}
		} catch (IOException e) {
			mError = true;
			status = NETWORK_ERROR;
			log("Cannot reach " + url + ": " + e);
			// a stored request stays in the database for a later replay (see processRequestType)
			boolean kept = request.getRequestMethod() != 1 && RequestManager.isOffline()
					&& !request.isCoreServiceRequest() && request.getBlobId() != null;
			if (listener != null && !kept) {
				listener.onError(request, null, new RequestStateElement(5, NETWORK_ERROR, e));
			}
		} catch (Exception e) {
			mError = true;
			status = -1;
			log("Request to " + url + " failed: " + e);
			if (listener != null) {
				listener.onError(request, null, new RequestStateElement(5, -1, e));
			}
		}
		// The HTTP status, NETWORK_ERROR, or -1.
		return status;
	}

	/**
	 * Copies the response with its body read, so that the listener can read it after the connection
	 * is released.
	 */
	private static IResponse toResponse(HttpResponse httpResponse) throws IOException {
		StatusLine statusLine = httpResponse.getStatusLine();
		// The status line is copied so that the copy does not depend on the connection's objects.
		ResponseImpl response = new ResponseImpl(new BasicStatusLine(statusLine.getProtocolVersion(),
				statusLine.getStatusCode(), statusLine.getReasonPhrase()));
		response.setHeaders(httpResponse.getAllHeaders());
		if (httpResponse.getEntity() != null) {
			// BufferedHttpEntity reads a non-repeatable body fully into memory, so large bodies
			// cost their full size.
			response.setEntity(new BufferedHttpEntity(httpResponse.getEntity()));
		}
		return response;
	}

	private void log(String message) {
		// Goes to one logger or the other, never to both.
		if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
			mLogger.d(TAG, message);
		} else {
			clientLogger.logDebug(message);
		}
	}
}
