package com.sap.smp.client.httpc.filters;

import com.sap.smp.client.httpc.events.ISendEvent;

/**
 * Filter run before each request of a conversation is sent.
 */
public interface IRequestFilter {

	/**
	 * @param event
	 *            the request about to be sent.
	 * @param chain
	 *            the remaining filters; {@link IRequestFilterChain#filter()} runs them.
	 * @return <code>null</code> to go on, or any other object to cancel the conversation with it.
	 */
	Object filter(ISendEvent event, IRequestFilterChain chain);

	/**
	 * @return an object identifying the kind of filter.
	 */
	Object getDescriptor();
}
