/*
 * Holds the outcome of one HTTP exchange: status, body stream, headers as JSON, the connection,
 * content types, status message and, optionally, Set-Cookie header values. Fields are set only in
 * the constructors, and there are no setters.
 */
package com.sap.mp.cordova.plugins.authProxy;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

public class RequestResponse {
	
	private int _status;
	/**
	 * The object keeps the stream and the connection but never reads or closes either.
	 */
	private InputStream _inputStream;
	private JSONObject _responseHeaders;
	private HttpURLConnection _urlConnection;
	private List<String> _contentTypes;
	private String _message;
	private List<String> _setCookieHeaders;
	
	
	/**
	 * Leaves the Set-Cookie list null, so getSetCookieHeaders returns null for responses built
	 * this way.
	 */
	public RequestResponse(int status, InputStream inputStream,
			JSONObject responseHeaders, HttpURLConnection urlConnection,
			List<String> contentTypes, String message) {
		super();
		this._status = status;
		this._inputStream = inputStream;
		this._responseHeaders = responseHeaders;
		this._urlConnection = urlConnection;
		this._contentTypes = contentTypes;
		this._message = message;
	}
	
	
	public RequestResponse(int status, InputStream inputStream,
			JSONObject responseHeaders, HttpURLConnection urlConnection,
			List<String> contentTypes, String message, List<String> setCookieHeaders) {
		super();
		this._status = status;
		this._inputStream = inputStream;
		this._responseHeaders = responseHeaders;
		this._urlConnection = urlConnection;
		this._contentTypes = contentTypes;
		this._message = message;
		this._setCookieHeaders = setCookieHeaders;
	}


	public int getStatus() {
		return _status;
	}


	public InputStream getInputStream() {
		return _inputStream;
	}


	public JSONObject getResponseHeaders() {
		return _responseHeaders;
	}


	public HttpURLConnection getUrlConnection() {
		return _urlConnection;
	}


	public List<String> getContentTypes() {
		return _contentTypes;
	}


	public String getMessage() {
		return _message;
	}


	public List<String> getSetCookieHeaders()
	{
		return _setCookieHeaders;
	}

}
