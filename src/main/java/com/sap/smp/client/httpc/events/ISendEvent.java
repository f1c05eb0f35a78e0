package com.sap.smp.client.httpc.events;

import com.sap.smp.client.httpc.HttpMethod;

import java.net.URL;
import java.util.Map;

/**
 * Event of a request about to be sent. Its header and parameter maps can be changed until the headers are sent.
 */
public interface ISendEvent extends IBaseEvent {

	/**
	 * @return the URL of the conversation.
	 */
	URL getRequestURL();

	/**
	 * @return the request headers.
	 */
	Map<String, String> getRequestHeaders();

	/**
	 * @return the query parameters added to the URL.
	 */
	Map<String, String> getRequestParameters();

	/**
	 * @return the request method.
	 */
	HttpMethod getMethod();
}
