package com.sap.mobile.lib.request;

/**
 * Receives the outcome of a request.
 */
@Deprecated
public interface INetListener {

	/**
	 * Called with the request as it was queued and the server's answer to it.
	 */
	void onSuccess(IRequest request, IResponse response);

	/**
	 * @param response the server's answer, or null when no answer was received
	 * @param requestStateElement the error details
	 */
	void onError(IRequest request, IResponse response, IRequestStateElement requestStateElement);
}
