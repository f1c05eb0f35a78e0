package com.sap.mobile.lib.request;

/**
 * A group of requests that are handled together.
 */
@Deprecated
public interface IBundleRequest {

	/**
	 * A bundle is queued as one item through IRequestManager.makeRequest(IBundleRequest).
	 */
	void addRequest(IRequest request);

	void removeRequest(IRequest request);

	IRequest[] getRequests();

	void clearRequests();
}
