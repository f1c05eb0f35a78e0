package com.sap.mobile.lib.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * @deprecated This class is no longer needed.
 * 
 *
 */
@Deprecated
public class ResponseImpl extends BasicHttpResponse implements IResponse {

	// HashMap used to store the request/response pair of parts in a batch.
	/**
	 * @deprecated
	 */
	HashMap<IRequest, IResponse> batchResponseMap = new HashMap<IRequest, IResponse>();
	// ArrayList to store response for a batch
	ArrayList<IResponse> batchResponses = new ArrayList<IResponse>();

	public ResponseImpl(BasicStatusLine statusline) {
		super(statusline);
	}

	/**
	 * @deprecated
	 * 
	 * @return the headers in a Map
	 */
	public Map<String,String> getHeadersMap(){
		HashMap<String,String> map = new HashMap<String, String>();
		// Walks every header in order, including repeated names.
		HeaderIterator headerIt = super.headerIterator();
		while(headerIt.hasNext())
		{
			Header header = headerIt.nextHeader();
			// For a repeated header name the later value overwrites the earlier one, so the map
			// keeps only the last. Keys are case-sensitive.
			map.put(header.getName(), header.getValue());
		}
		
		return map;
		
	}
	@Override
	public boolean isDataAvailable()
	{
		// Nothing is ever available, consistent with both getDataStream overloads returning 0.
		return false;
	}
	
	/**
	 * Stream data is not supported here; always returns 0.
	 */
	@Override
		public int getDataStream(final byte[] bytes, final int maxSize)
		{   
	
		   return 0;
		}
	
	@Override
		public int getDataStream(final byte[] bytes, final int offset, final int maxSize, final String delimiter){
			return 0;
		}
	/**
	 * @deprecated
	 * @return the CorelationId
	 */
	public String getCorelationId(){
		return null;
		
	}
	
	@Override
	public void setCorelationId(final String corelationId){
	
	}
	
	@Override
	public String getCookie(){
		return null;
		
	}
	
	@Override
	public int getCurrentOffset( ){
		
		return 0;
	}
	
	
	
	@Override
	public ArrayList<IResponse> getBatchResponse(){
		// Returns the list itself, so later addBatchResponse calls show up in it.
		return batchResponses;
	}

	/**
	 * @deprecated
	 */
	private void setBatchResponses( ArrayList<IResponse> batchResponses) {
		// Replaces only the list; batchResponseMap keeps its old entries.
		this.batchResponses = batchResponses;
	}
	
	/**
	 * @deprecated
	 */
	protected void addBatchResponse( IRequest request, IResponse response){
		// Adding the same request twice replaces its map entry, but the list then holds both
		// responses.
		this.batchResponseMap.put(request, response);
		this.batchResponses.add(response);
		
	}

	@Override
	public HashMap<IRequest,IResponse> getBatchResponseMap( ){
		return batchResponseMap;
	}
}
