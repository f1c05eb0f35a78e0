package com.sap.smp.client.httpc.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a stream on demand.
 */
public interface InputStreamWrapper {

	/**
	 * @return a new stream, or <code>null</code> if there is none.
	 * @throws IOException
	 *             if the stream cannot be opened.
	 */
	InputStream get() throws IOException;
}
