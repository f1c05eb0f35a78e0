package com.sap.smp.client.httpc.events;

import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Event of a request whose body is being sent.
 */
public interface ITransmitEvent extends ISendEvent {

	/**
	 * @return the stream of the request body, or <code>null</code> for methods without a body.
	 */
	OutputStream getStream();

	/**
	 * @return a writer over the body stream in the charset of the <code>Content-Type</code> header, or
	 *         <code>null</code> if no charset could be determined.
	 */
	OutputStreamWriter getWriter();
}
