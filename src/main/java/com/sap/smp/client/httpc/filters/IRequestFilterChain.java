package com.sap.smp.client.httpc.filters;

/**
 * The request filters that have not run yet.
 */
public interface IRequestFilterChain {

	/**
	 * Runs the next filter.
	 *
	 * @return the result of the remaining filters; <code>null</code> to go on.
	 */
	Object filter();
}
