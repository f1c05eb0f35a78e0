package com.sap.smp.client.httpc;

/**
 * HTTP request methods of a conversation. The name of each constant is the verb sent on the request line.
 */
public enum HttpMethod {
	/**
	 * name() is sent as the verb, so renaming a constant changes requests.
	 */
	GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH, MERGE
}
