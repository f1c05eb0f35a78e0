/*
 * Adds data access methods, a cookie, a current offset and batch parts to an HTTP response, with
 * the batch parts given both as a list and keyed by request.
 */
package com.sap.mobile.lib.request;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;

/**
 * The response to a request.
 */
@Deprecated
public interface IResponse extends HttpResponse {

	boolean isDataAvailable();

	int getDataStream(byte[] bytes, int maxSize);

	int getDataStream(byte[] bytes, int offset, int maxSize, String delimiter);

	void setCorelationId(String corelationId);

	String getCookie();

	int getCurrentOffset();

	ArrayList<IResponse> getBatchResponse();

	HashMap<IRequest, IResponse> getBatchResponseMap();
}
