package com.sap.smp.client.httpc.utils;

import android.os.Looper;

import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.filters.IRequestFilter;
import com.sap.smp.client.httpc.filters.IRequestFilterChain;

/**
 * This request filter checks if a request is sent from the main thread.
 *
 */
public final class BackgroundThreadCheckerRequestFilter implements IRequestFilter {
	
	/**
	 * Identity object returned by getDescriptor, compared by reference rather than by value.
	 */
	public static final Object DESCRIPTOR = new Object();
	
	/**
	 * Returned from filter in place of the chain result when the call comes from the main thread,
	 * so later filters are skipped.
	 */
	public static final Object INSIDE_MAIN_THREAD = new Object();//descriptor for intercept info
	
	public BackgroundThreadCheckerRequestFilter() {
	}
	
	@Override
	public Object getDescriptor() {
		return DESCRIPTOR;
	}
	
	@Override
	public Object filter(ISendEvent sendEvent, IRequestFilterChain chain) {
		// calls performed from the main thread are intercepted
		boolean mainThreadCall = Thread.currentThread().equals(Looper.getMainLooper().getThread());
		// Off the main thread the request passes on unchanged through the rest of the chain.
		return  mainThreadCall ? INSIDE_MAIN_THREAD : chain.filter();
	}
}
