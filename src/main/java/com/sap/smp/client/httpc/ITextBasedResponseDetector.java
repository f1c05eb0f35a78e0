package com.sap.smp.client.httpc;

import com.sap.smp.client.httpc.events.IReceiveEvent;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Detects the charset of a text based response whose <code>Content-Type</code> header names none.
 */
public interface ITextBasedResponseDetector {

	/**
	 * @param event
	 *            the received response; its stream may be read.
	 * @return the charset of the response body or <code>null</code> if this detector cannot tell.
	 * @throws IOException
	 *             if reading the response fails.
	 */
	Charset performDetection(IReceiveEvent event) throws IOException;
}
