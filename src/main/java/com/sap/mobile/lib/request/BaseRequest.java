/*
 * Carries the URL, method, body, priority, headers and the cache and tracking identifiers for one
 * network request, mostly through plain getters and setters. getHeaders builds the outgoing header
 * map on demand. It first merges any conditional ETag header set by setETag. When the X-CSRF flag
 * in ConnectivityParameters is on, it then asks for a new token on GET and sends the stored token
 * and cookies on other methods. The token, cookie list, stream flag and host URL are static, so
 * every instance shares them.
 */
package com.sap.mobile.lib.request;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <br>
 * BaseRequest class will implements IRequest
 **/
@Deprecated
public class BaseRequest implements IRequest {

	private static final long serialVersionUID = -6469934579888130717L;

	protected String mUrl;

	protected byte[] mData;

	/**
	 * Transient, so default serialization does not keep the listener and it comes back null; set
	 * it again after deserializing.
	 */
	protected transient INetListener mListener;

	// 1 = GET
	protected int mRequestMethod = 1;

	protected int mPriority = 2;

	protected Map<String, String> mHeaders;

	/**
	 * Shared by all instances; getHeaders sends it on non-GET requests only when it is not the
	 * empty string.
	 */
	protected static String xsrfToken = "";

	/**
	 * Shared by all instances; getHeaders joins these values with "; " into a single cookie
	 * header.
	 */
	protected static ArrayList<String> setCookie = new ArrayList<String>();

	/**
	 * Holds at most one conditional header because setETag clears it before each put; getHeaders
	 * copies it into mHeaders.
	 */
	protected HashMap<String, String> eTagMap = new HashMap<String, String>();

	/**
	 * Static, so calling setStreamEnabled on any request changes the flag for every request.
	 */
	protected static boolean isStreamEnabled = false;
	
	protected static String HostURL = "";
	
	private String blobId;

	/**
	 * Request identifier.
	 */
	private String requestTAG;

	/**
	 * Pair with cache entry id.
	 */
	private String cacheUrlKey;

	/**
	 * Pair with a cache url key.
	 */
	private String cacheEntryId;

	/**
	 * Transient like mListener, so the body stream is not carried through serialization.
	 */
	private transient InputStream iStream;

	private String passport = "";
	private String transId = "";

	private boolean isCoreServiceRequest = false;

	@Override
	public boolean useCookies() {
		// Always false for this class.
		return false;
	}
	/*******************************************************
	 * Delta handling is enabled by default
	 */
	private boolean disableDeltaHandling = false;

	@Override
	public String getRequestTAG() {
		return requestTAG;
	}

	@Override
	public void setRequestTAG(String requestTAG) {
		this.requestTAG = requestTAG;
	}

	@Override
	public String getCacheUrlKey() {
		return cacheUrlKey;
	}

	@Override
	public void setCacheUrlKey(String cacheUrlKey) {
		this.cacheUrlKey = cacheUrlKey;
	}

	@Override
	public String getCacheEntryId() {
		return cacheEntryId;
	}

	@Override
	public void setCacheEntryId(String cacheEntryId) {
		this.cacheEntryId = cacheEntryId;
	}

	public String getRequestUrl() {
		return mUrl;
	}

	public int getRequestMethod() {
		return mRequestMethod;
	}

	public byte[] getData() {
		return mData;
	}

	public int getPriority() {
		return mPriority;
	}

	@Override
	public void setPriority(int priority) {
		mPriority = priority;
	}

	@Override
	public void setListener(INetListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public INetListener getListener() {
		return this.mListener;
	}

	@Override
	public void setRequestMethod(int method) {
		mRequestMethod = method;
	}

	@Override
	public void setData(byte[] data) {
		mData = data;
	}

	@Override
	public void setHeaders(Map<String, String> headers) {
		this.mHeaders = headers;
	}

	public Map<String, String> getHeaders() {
		// The map is created lazily so callers always get a map. The same map is changed and
		// returned on every call, including a map passed to setHeaders.
		if (mHeaders == null)
			mHeaders = new HashMap<String, String>();
		if (!eTagMap.isEmpty()) {
			for (Map.Entry<String, String> entry : eTagMap.entrySet()) {
				mHeaders.put(entry.getKey(), entry.getValue());
			}
		}

		if (ConnectivityParameters.isXcsrfEnabled == true) {

			// GET requests fetch a new token, other methods send the stored one
			if (mRequestMethod == 1) {
				mHeaders.put("x-csrf-token", "Fetch");
			} else {
				// With an empty stored token, no CSRF or cookie header is added to a non-GET
				// request.
				if (!"".equals(xsrfToken)) {
					mHeaders.put("x-csrf-token", xsrfToken);
					if (!setCookie.isEmpty()) {
						// Element 0 seeds the string, so the loop starts at 1; cookies ["a=1",
						// "b=2"] give "a=1; b=2".
						String list = setCookie.get(0);
						for (int i = 1; i < setCookie.size(); i++)
							list = list + "; " + setCookie.get(i);
						mHeaders.put("cookie", list);
					}

				}
			}
		}
		return mHeaders;
	}

	@Override
	public void setRequestUrl(String url) {
		this.mUrl = url;
	}

	public void setETag(String eTag, int ifMatch) throws IllegalArgumentException {
		if (eTagMap != null) {
			// Clearing first replaces any earlier condition; an unknown ifMatch still clears it
			// before throwing, which leaves no ETag header at all.
			eTagMap.clear();
			switch (ifMatch) {

			case 1:
				eTagMap.put("If-Match", eTag);
				break;

			case 2:
				eTagMap.put("If-None-Match", eTag);
				break;

			case 3:
				eTagMap.put("If-Range", eTag);
				break;

			default:
				throw new IllegalArgumentException("Unidentified header");
			}
		}
	}

	@Override
	public void setStreamEnabled(boolean status) {
		isStreamEnabled = status;
	}

	@Override
	public boolean isStreamEnabled() {
		return isStreamEnabled;
	}

	@Override
	public void setDataStream(InputStream in) {
		iStream = in;
	}

	@Override
	public InputStream getDataStream() {
		return iStream;
	}

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}

	@Override
	public void setTransId(String transId) {
		this.transId = transId;

	}

	@Override
	public String getTransId() {
		return transId;
	}

	@Override
	public String getBlobId() {
		return blobId;
	}

	@Override
	public void setBlobId(String blobId) {
		this.blobId = blobId;
	}

	@Override
	public boolean isCoreServiceRequest() {
		return isCoreServiceRequest;
	}

	@Override
	public void setCoreServiceRequest(boolean isCoreServiceRequest) {
		this.isCoreServiceRequest = isCoreServiceRequest;
	}

	@Override
	public void disableDeltaHandling(boolean isDisabled) {
		this.disableDeltaHandling = isDisabled;
	}

	@Override
	public boolean isDeltaHandlingDisabled() {
		return this.disableDeltaHandling;
	}
}
