package com.sap.smp.client.httpc.filters;

import com.sap.smp.client.httpc.events.IReceiveEvent;

import java.io.IOException;

/**
 * Filter run on each response of a conversation before it reaches the response listener.
 */
public interface IResponseFilter {

	/**
	 * Returned by a filter to send the request of the conversation again (compared by identity).
	 */
	Object RESTART_SIGNAL = new Object();

	/**
	 * @param event
	 *            the received response.
	 * @param chain
	 *            the remaining filters; {@link IResponseFilterChain#filter()} runs them.
	 * @return <code>null</code> to go on, {@link #RESTART_SIGNAL} to restart, or any other object to cancel the
	 *         conversation with it.
	 * @throws IOException
	 *             if reading the response fails.
	 */
	Object filter(IReceiveEvent event, IResponseFilterChain chain) throws IOException;

	/**
	 * @return an object identifying the kind of filter.
	 */
	Object getDescriptor();
}
