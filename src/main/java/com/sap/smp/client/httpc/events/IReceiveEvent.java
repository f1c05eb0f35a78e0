/*
 * Represents one received HTTP response, giving its status, headers, content type, final URL, the
 * body as a byte or character stream, and the send event of the same exchange. The nested helper
 * reads a character stream to its end and returns it as one string.
 */
package com.sap.smp.client.httpc.events;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Map;

public interface IReceiveEvent extends IBaseEvent {

	public int getResponseStatusCode();
	
	public Map<String, List<String>> getResponseHeaders();
	
	public String getContentType();
	
	public InputStream getStream();
	
	/** 
	 * Provides access to the response as a character stream.
	 */
	public InputStreamReader getReader();
	
	public URL getResponseURL();
	
	/** 
	 * Returns the event object created when sending the request.
	 */
	public ISendEvent getSendEvent();

	public final class Util{
		
		/**
		 * Reads at most 512 characters per call until read returns a negative count. For example,
		 * 1200 characters may arrive as 512, 512 and 176, then -1. The reader is left open.
		 */
		public static String getResponseBody(InputStreamReader reader) throws IOException{
			final int bufferSize = 512;
			
			char[] characterBuffer = new char[bufferSize];
			
			StringBuilder bodyBuilder = new StringBuilder();
			
			while(true){
				int length = reader.read(characterBuffer, 0, bufferSize);
				if(length < 0){
					break;
				}
				else{
					bodyBuilder.append(characterBuffer, 0, length);
				}
			}
			
			return bodyBuilder.toString();
		}
	}
	
}
