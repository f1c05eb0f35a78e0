package com.sap.smp.client.httpc.filters;

import java.io.IOException;

/**
 * The response filters that have not run yet.
 */
public interface IResponseFilterChain {

	/**
	 * Runs the next filter.
	 *
	 * @return the result of the remaining filters; <code>null</code> to go on.
	 * @throws IOException
	 *             if reading the response fails.
	 */
	Object filter() throws IOException;
}
