/*
 * Builds HTTP errors through static factories. Each factory passes the message and cause to the
 * superclass constructor and also records them with setMessage or setCause.
 */
package com.sap.xscript.http;

import com.sap.xscript.data.DataNetworkException;

/**
 * Exception which is thrown if an error occurred during HTTP communication.
 */
public class HttpException extends DataNetworkException {
	/**
	 * Used by the factories below, and left open to subclasses.
	 */
	protected HttpException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Instantiates a HttpException
	 */
	public HttpException() {}
	
    /**
     * Leaves the message null; only the cause is recorded.
     */
    public static HttpException withCause(final RuntimeException cause) {
        return newWithCause(cause);
    }

    public static HttpException withCauseAndMessage(final RuntimeException cause, final String message) {
        return newWithCauseAndMessage(cause, message);
    }

    /**
     * Creates an exception with a message and no cause; parse in the address class uses it for
     * malformed URLs.
     */
    public static HttpException withMessage(final String message) {
        return newWithMessage(message);
    }

    private static HttpException newWithCause(final RuntimeException cause) {
        HttpException result = new HttpException(null, cause);
        result.setCause(cause);
        return result;
    }

    private static HttpException newWithCauseAndMessage(final RuntimeException cause, final String message) {
        HttpException result = new HttpException(message, cause);
        result.setCause(cause);
        result.setMessage(message);
        return result;
    }

    private static HttpException newWithMessage(final String message) {
        HttpException result = new HttpException(message, null);
        result.setMessage(message);
        return result;
    }
}
