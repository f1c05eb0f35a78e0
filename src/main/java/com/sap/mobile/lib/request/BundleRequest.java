/*
 * Keeps an ordered, synchronized list of requests that callers add, remove, clear or copy out.
 */
package com.sap.mobile.lib.request;

import java.util.Vector;

/**
 * Bundle Request holds a list of requests to be handled together.
 */
@Deprecated
public class BundleRequest implements IBundleRequest {
	boolean isPersistRequest = false;
	private Vector<IRequest> requests = new Vector<IRequest>();

	@Override
	public void addRequest(IRequest request) {
		requests.add(request);
	}

	@Override
	public void removeRequest(IRequest request) {
		requests.remove(request);
	}

	@Override
	public IRequest[] getRequests() {
		// Because the array is sized to the list, toArray fills it; callers get a new array that
		// holds the same request objects.
		IRequest[] returnRequests = new IRequest[requests.size()];
		requests.toArray(returnRequests);
		return returnRequests;
	}

	@Override
	public void clearRequests() {
		requests.clear();
	}
}
