package com.sap.smp.client.httpc;

import java.io.IOException;

/**
 * Thrown by the request and response streams of a conversation that has been cancelled while the body was being
 * written or read; the conversation then ends in the flow listener's communication error.
 */
public class CancelledException extends IOException {

	private static final long serialVersionUID = 1L;

	public CancelledException() {
		// The message is always the same and no cause is attached.
		super("The conversation has been cancelled.");
	}
}
