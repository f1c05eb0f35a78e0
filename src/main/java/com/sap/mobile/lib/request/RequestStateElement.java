package com.sap.mobile.lib.request;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/**
 * @deprecated Intended for internal use only.
 *
 */
@Deprecated
public class RequestStateElement implements IRequestStateElement
{

	/**
	 * @deprecated
	 */
	protected int mErrorCode = -1;
	
	/**
	 * @deprecated
	 */
	protected int mHttpStatus = -1;
	
	/**
	 * @deprecated
	 */
	protected Exception mException = null;
	
	/**
	 * @deprecated
	 */
	protected HttpResponse mResponse;
	
	/**
	 * @deprecated
	 */
	public RequestStateElement(){}

	/**
	 * @deprecated
	 * @param errorCode
	 */
	public RequestStateElement(int errorCode)
	{
		// Fields a constructor does not set keep -1 or null. -1 marks an error code or HTTP status
		// that was never supplied.
		mErrorCode = errorCode;
	}
	
	/**
	 * @deprecated
	 * @param errorCode
	 * @param response
	 */
	public RequestStateElement(int errorCode, HttpResponse response)
	{
		this(errorCode);
		
		mResponse = response;
		
		try
		{
			// A null response or a null status line raises NullPointerException here, which leaves
			// the status at -1. The response field still keeps whatever was passed, including
			// null.
			StatusLine statusLine = response.getStatusLine();
			mHttpStatus = statusLine.getStatusCode();
		}
		catch(NullPointerException npe)
		{
			mHttpStatus = -1;
		}
	}
	
	/**
	 * @deprecated
	 * @param errorCode
	 * @param response
	 * @param exception
	 */
	public RequestStateElement(int errorCode, HttpResponse response, Exception exception)
	{
		this(errorCode, response);
		
		// Set after the delegated constructor, so the status has already been derived from the
		// response.
		mException = exception;
	}
	
	/**
	 * @deprecated
	 * @param errorCode
	 * @param httpStatus
	 */
	public RequestStateElement(int errorCode, int httpStatus)
	{
		this(errorCode);
		
		// This path stores no response, so getHttpResponse returns null while the status is set.
		mHttpStatus = httpStatus;
	}
	
	/**
	 * @deprecated
	 * @param errorCode
	 * @param httpStatus
	 * @param exception
	 */
	public RequestStateElement(int errorCode, int httpStatus, Exception exception)
	{
		this(errorCode, httpStatus);
		
		mException = exception;
	}
	
	/**
	 * @deprecated
	 * @param errorCode
	 * @param exception
	 */
	public RequestStateElement(int errorCode, Exception exception)
	{
		this(errorCode);
		
		mException = exception;
	}
	
/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequestStateElement#getErrorCode()
 */
@Override
public int getErrorCode() {
	
	return mErrorCode;
}
	
/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequestStateElement#setErrorCode(int)
 */
@Override
public void setErrorCode(int errorCode) {
	
	mErrorCode = errorCode;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequestStateElement#getHttpStatusCode()
 */
@Override
public int getHttpStatusCode() {

	
	return mHttpStatus;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequestStateElement#setHttpStatusCode(int)
 */
@Override
public void setHttpStatusCode(int httpStatusCode) {

	// Does not touch mResponse, so the stored status and the response's own status line can
	// differ.
	mHttpStatus = httpStatusCode;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequestStateElement#getException()
 */
@Override
public Exception getException() {
	
	return mException;
}

/* (non-Javadoc)
 * @see com.sap.mobile.lib.request.IRequestStateElement#setException(java.lang.Exception)
 */
@Override
public void setException(Exception exception) {
	
	mException = exception;
}

@Override
public HttpResponse getHttpResponse() {
	
	return mResponse;
}

@Override
public void setHttpResponse(HttpResponse response) {
	
	mResponse = response;
}

}
