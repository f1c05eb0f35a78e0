/*
 * Holds what is known about a failed request: an error code, the HTTP status, the thrown exception
 * and the raw response.
 */
package com.sap.mobile.lib.request;

import org.apache.http.HttpResponse;

/**
 * Details of a failed request.
 */
@Deprecated
public interface IRequestStateElement {

	int getErrorCode();

	void setErrorCode(int errorCode);

	int getHttpStatusCode();

	void setHttpStatusCode(int httpStatusCode);

	Exception getException();

	void setException(Exception exception);

	HttpResponse getHttpResponse();

	void setHttpResponse(HttpResponse response);
}
