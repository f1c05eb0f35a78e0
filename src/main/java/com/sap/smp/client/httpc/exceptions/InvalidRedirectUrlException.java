package com.sap.smp.client.httpc.exceptions;

import java.io.IOException;
import java.net.URL;

/**
 * A conversation was redirected to a URL that the redirect whitelist does not allow.
 */
public class InvalidRedirectUrlException extends IOException {

	/**
	 * IOException is Serializable; the fixed id keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param url
	 *            the refused redirect target.
	 */
	public InvalidRedirectUrlException(URL url) {
		// A null url still gives a message, ending in "null".
		super("Redirect URL is not in the whitelist: " + url);
	}
}
