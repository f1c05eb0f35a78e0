/*
 * Request filter that adds a fixed SDK-version header to every outgoing request, then hands
 * control to the rest of the filter chain.
 */
package com.sap.mp.cordova.plugins.authProxy;

import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.filters.IRequestFilter;
import com.sap.smp.client.httpc.filters.IRequestFilterChain;

public class MeteringRequestFilter implements IRequestFilter {
		
	public MeteringRequestFilter(){
		
	}
	
	
	public Object filter(ISendEvent sendEvent, IRequestFilterChain chain){

		sendEvent.getRequestHeaders().put(getMeteringHeaderName(), getMeteringHeaderValue());	
		
		// delegate to the next filter in the chain
		return chain.filter();
	}


	@Override
	public Object getDescriptor() {
		return null;
	}

	/**
	 * Public and static, so other code can add the same header name and value without going
	 * through the filter.
	 */
	public static String getMeteringHeaderName(){
		return "X-SMP-SDK-VERSION";
	}

	public static String getMeteringHeaderValue(){
		return "KAPSDKAND-4.5.3";
	}
	
}
