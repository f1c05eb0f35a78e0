/*
 * Mutable description of one proxied HTTP request: method, URL, headers, body as text or bytes,
 * basic credentials, timeout, client-certificate source, and flags for challenge handling, caching
 * and redirects. It also holds counters that record retries and redirects while the request is
 * processed. Callers fill it through the constructors and public setters; the package-private
 * getters, increment methods and setters serve code inside this package.
 */
package com.sap.mp.cordova.plugins.authProxy;

import org.json.JSONObject;

public class RequestInfo {
	private String _method = null;
	private String _url = null;
	private JSONObject _headers = null;
	private String _requestBodyString = null;
	/**
	 * Set only through setRequestBodyBytes; no constructor fills it, so it stays null unless set,
	 * independent of the string body.
	 */
	private byte[] _requestBodyBytes = null;
	private String _userName = null;
	private String _password = null;
	/**
	 * Default used by the no-argument constructor; every other constructor replaces it without a
	 * range check.
	 */
	private int _timeout = 60;
	private CertSource _certSource = null;
	/**
	 * Off unless a constructor that takes the flag or setHandleChallenges turns it on.
	 */
	private boolean _handleChallenges = false;
	/**
	 * Both this flag and the next start on; no constructor changes them, only their setters.
	 */
	private boolean _useCache = true;
	private boolean _followRedirects = true;
	/**
	 * Starts at zero and only grows through incrementRetryCount; nothing here resets it or the
	 * redirect counter, so a reused instance keeps counting.
	 */
	private int _retryCount = 0;
	private int _redirectCount = 0;
	/**
	 * Starts as NONE and changes only through the package-private setter.
	 */
	private BasicAuthCredentialSource _basicAuthCredentialSource = BasicAuthCredentialSource.NONE;
	private int _redirectStatus = 0;
	private AuthConfiguration _authConfiguration;


	public RequestInfo() {
		super();
	}
	
	/**
	 * Leaves user name, password and certificate source null; this is the only constructor that
	 * sets an AuthConfiguration.
	 */
	public RequestInfo(String method, String url, JSONObject headers,
			String requestBodyString, int timeout,  boolean handleChallenges,
			AuthConfiguration authConfiguration) {
		super();
		this._method = method;
		this._url = url;
		this._headers = headers;
		this._requestBodyString = requestBodyString;
		this._timeout = timeout;
		this._handleChallenges = handleChallenges;
		this._authConfiguration = authConfiguration;
	}


	/**
	 * Same as the next constructor, but with challenge handling left off.
	 */
	public RequestInfo(String method, String url, JSONObject headers,
			String requestBodyString, String userName, String password,
			int timeout, CertSource certSource) {
		super();
		this._method = method;
		this._url = url;
		this._headers = headers;
		this._requestBodyString = requestBodyString;
		this._userName = userName;
		this._password = password;
		this._timeout = timeout;
		this._certSource = certSource;
	}

	public RequestInfo(String method, String url, JSONObject headers,
			String requestBodyString, String userName, String password,
			int timeout, CertSource certSource, boolean handleChallenges) {
		super();
		this._method = method;
		this._url = url;
		this._headers = headers;
		this._requestBodyString = requestBodyString;
		this._userName = userName;
		this._password = password;
		this._timeout = timeout;
		this._certSource = certSource;
		this._handleChallenges = handleChallenges;
	}
	
	String getMethod() {
		return _method;
	}

	String getUrl() {
		return _url;
	}

	JSONObject getHeaders() {
		return _headers;
	}

	String getRequestBody() {
		return _requestBodyString;
	}

	byte[] getRequestBodyBytes() {
		return _requestBodyBytes;
	}

	String getUserName() {
		return _userName;
	}

	String getPassword() {
		return _password;
	}

	int getTimeout() {
		return _timeout;
	}

	CertSource getCertSource() {
		return _certSource;
	}

	boolean getHandleChallenges() {
		return _handleChallenges;
	}

	boolean getUseCache() {
		return _useCache;
	}

	AuthConfiguration getAuthConfiguration() {
		return _authConfiguration;
	}

	boolean getFollowRedirects() {
		return _followRedirects;
	}

	int getRetryCount() {
		return _retryCount;
	}

	BasicAuthCredentialSource getBasicAuthCredentialSource() {
		return _basicAuthCredentialSource;
	}

	int getRedirectCount() {
		return _redirectCount;
	}

	int getRedirectStatus() {
		return _redirectStatus;
	}

	public void setMethod(String method) {
		this._method = method;
	}

	public void setUrl(String url) {
		this._url = url;
	}

	public void setHeaders(JSONObject headers) {
		_headers = headers;
	}

	public void setRequestBody(String requestBody) {
		_requestBodyString = requestBody;
	}

	public void setRequestBodyBytes(byte[] requestBody) {
		_requestBodyBytes = requestBody;
	}

	public void setUserName(String userName) {
		_userName = userName;
	}

	public void setPassword(String password) {
		_password = password;
	}

	public void setTimeout(int timeout) {
		_timeout = timeout;
	}

	public void setCertSource(CertSource certSource) {
		_certSource = certSource;
	}


	public void setHandleChallenges(boolean value) {
		_handleChallenges = value;
	}

	public void setUseCache(boolean value) {
		_useCache = value;
	}

	public void setAuthConfiguration(AuthConfiguration authConfiguration) {
		_authConfiguration = authConfiguration;
	}

	public void setFollowRedirects(boolean value) {
		_followRedirects = value;
	}

	void incrementRetryCount() {
		_retryCount++;
	}

	void setBasicAuthCredentialSource(BasicAuthCredentialSource source) {
		_basicAuthCredentialSource = source;
	}

	void incrementRedirectCount() {
		_redirectCount++;
	}

	void setRedirectStatus(int status) {
		_redirectStatus = status;
	}

}
