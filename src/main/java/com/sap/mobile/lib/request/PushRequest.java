/*
 * Holds request metadata only: tag, cache key and entry id, priority, listener, blob id,
 * core-service flag and delta flag. Every URL, header, method, body, stream and cookie accessor is
 * a no-op that discards its input and returns null, 0 or false, so code using this object can read
 * routing metadata but no message content.
 */
package com.sap.mobile.lib.request;

import java.io.InputStream;
import java.util.Map;

/**
 * @deprecated	This class is no longer needed.
 * 
 *
 */
@Deprecated
public class PushRequest implements IRequest {
	/**
	 * @deprecated
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Package-private and not transient, so it is serialized with the object; no method of this
	 * class reads or sets it.
	 */
	boolean isPersistRequest=false;
	/**
	 * @deprecated
	 */	
	String blobId;
	
	/**
	 * @deprecated
	 */
	private int priority;
	
	/**
	 * @deprecated
	 */
	private transient INetListener listener;
	
	/**
	 * @deprecated
	 */
	private	boolean isCoreServiceRequest = false;
	
	/**
	 * @deprecated
	 */
	private String cacheUrlKey = null;
	
	/**
	 * @deprecated
	 */
	private String requestTAG= null;
	
	/**
	 * @deprecated
	 */
	private String cacheEntryId = null;
	
	/**
	 * @deprecated
	 */
	private boolean disableDeltaHandling = false;
	
	/**
	 * @deprecated
	 */
	public String getRequestTAG() {
		return requestTAG;
	}

	/**
	 * @deprecated
	 */
	public void setRequestTAG(String rTAG) {
		requestTAG = rTAG;
	}
	
	/**
	 * @deprecated
	 */
	public String getCacheUrlKey() {
		return cacheUrlKey;
	}
	
	/**
	 * @deprecated
	 */
	public void setCacheUrlKey(String ckey) {
		cacheUrlKey = ckey;
	}
	

	/**
	 * @deprecated
	 */
	public String getCacheEntryId() {
		return cacheEntryId;
	}
	
	/**
	 * @deprecated
	 */
	public void setCacheEntryId(String centryId) {
		cacheEntryId = centryId;
	}

	
	/**
	 * @deprecated
	 */
	@Override
	public void setPriority(int priority) {
		
		this.priority = priority;
	}
	
	@Override
	public int getPriority() {
		
		return this.priority;
	}
	
	/**
	 * @deprecated
	 */
	@Override
	public void setListener(INetListener listener) {
		
		// listener is transient, so after deserialization getListener returns null until it is set
		// again.
		this.listener = listener;
	}
	
	@Override
	public INetListener getListener() {
		
		return this.listener;
	}
	
	/**
	 * @deprecated
	 */
	@Override
	public String getBlobId() {
		
		return this.blobId;
	}
	
	@Override
	public void setBlobId(String id) {
		
		this.blobId = id;
	}
	
	/**
	 * @deprecated
	 */
	@Override
	public boolean isCoreServiceRequest() {
		
		return this.isCoreServiceRequest;
	}
	
	@Override
	public void setCoreServiceRequest(boolean isServiceRequest) {
		
		this.isCoreServiceRequest = isServiceRequest;
	}
	
	/**
	 * @deprecated
	 */
	@Override
	public void disableDeltaHandling(boolean shouldDisableDH)
	{
		// Stores only the flag, which isDeltaHandlingDisabled returns unchanged.
		this.disableDeltaHandling = shouldDisableDH;
	}
	
	@Override
	public boolean isDeltaHandlingDisabled() {
		
		return this.disableDeltaHandling;
	}
	
	  
// Message headers
	/**
	 * @deprecated
	 */
	public String getPassport() {
		// Always null; setPassport below discards its argument.
		return null;		
	}

	@Override
	public void setPassport(String passport) {
		
	}	
	

	@Override
	public Map<String,String>getHeaders(){
		// Returns null rather than an empty map, so callers that iterate the headers must check
		// for null first.
		return null;
		
	}


	@Override
	public void setHeaders(Map<String,String>headers){

	}



	/**
	 * The URL is discarded, so getRequestUrl stays null whatever is passed here.
	 */
	@Override
	public void setRequestUrl(final  String url){

	}


	@Override
	public String getRequestUrl( ) {
		return null;
		
	}

	@Override
	public String getTransId( ) {
		// Always null; setTransId below discards its argument.
		return null;
		
	}

	@Override
	public void setTransId( final String transId ) {

	}

// CONTROL
	@Override
	public int getRequestMethod() {

		// Always 0, regardless of any value passed to setRequestMethod.
		return 0;
		
	}
	@Override
	public void setRequestMethod(final  int method) {
		
		
	}

	/**
	 * @deprecated
	 */
	@Override
	public boolean isStreamEnabled( ) {
		// Always false; setStreamEnabled ignores its argument.
		return false;
	}

	
	@Override
	public void setStreamEnabled( final boolean isStreamEnabled) {
		
		
	}
	@Override
	public void setData( final byte[] data) {

	}
	
	/**
	 * @deprecated
	 */
	@Override
	public byte[] getData() {
		// Always null, because setData discards the bytes.
		return null;
		
	}



	@Override
	public InputStream getDataStream() {
		// Always null, because setDataStream discards the stream.
		return null;
		
	}



	@Override
	public void setDataStream(final  InputStream is) {
		
		
	}


	@Override
	public boolean useCookies() {
		// Always false, so this request never asks for cookies.
		return false;
		
	}
}
