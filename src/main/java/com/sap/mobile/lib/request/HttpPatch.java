/*
 * Gives Apache HttpClient a PATCH request: the URL becomes its URI, and getMethod names the verb.
 */
package com.sap.mobile.lib.request;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * HTTP PATCH request with a body.
 */
@Deprecated
public class HttpPatch extends HttpEntityEnclosingRequestBase {

	public static final String METHOD_NAME = "PATCH";

	public HttpPatch(String url) {
		super();
		// URI.create throws IllegalArgumentException for a malformed URL.
		setURI(URI.create(url));
	}

	@Override
	public String getMethod() {
		return METHOD_NAME;
	}
}
