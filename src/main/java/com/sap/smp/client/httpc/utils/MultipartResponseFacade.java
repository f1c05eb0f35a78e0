/*
 * Parses a multipart response as a response listener and passes each part to the subclass. Status
 * codes of 400 and above, and empty bodies, go to their own hooks without parsing. Otherwise the
 * body is read line by line through BoundedBufferedReader. A stack holds the boundaries of the
 * open levels, and currentEnd holds the closing line of the innermost one. Nested multipart/mixed
 * sections push onto the stack, and their closing line pops it. onResponseHandlingFinished runs on
 * every path that returns normally, but not when parsing throws.
 */
package com.sap.smp.client.httpc.utils;

import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.listeners.IResponseListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Facade implementation of multipart/mixed message parser.
 *
 */
public abstract class MultipartResponseFacade implements IResponseListener {

	@Override
	public final void onResponseReceived(IReceiveEvent responseEvent) throws IOException { 
		InputStream stream = responseEvent.getStream();
		
		if (responseEvent.getResponseStatusCode() >= 400) {
			onErrorReceived(responseEvent);
			onResponseHandlingFinished(responseEvent);
			
			return;
		}

		BoundedBufferedReader reader = new BoundedBufferedReader(new InputStreamReader(stream, "UTF-8"));
		// Check whether there are data available at all
		reader.mark(1);
		// mark(1) followed by reset lets one character be read to test for an empty body without
		// consuming it. read returns a count here, which is -1 only at end of stream.
		int currentChar = reader.read(new char[1]);
		reader.reset();
		
		if (currentChar == -1) {
			onEmptyBody(responseEvent);
			onResponseHandlingFinished(responseEvent);
			
			return;
		}
		// Search for boundary in message headers to begin multipart fetch
		Stack<String> boundaries = new Stack<String>();
		String currentEnd = null;
		boolean protocolHeader = false;
		
		// Each Content-Type value with a boundary is pushed. For example, multipart/mixed;
		// boundary=b1 gives --b1, and currentEnd becomes --b1--.
		for (String header : responseEvent.getResponseHeaders().get("content-type")) {
			String boundary = extractBoundary(header);
			
			if (boundary != null) {
				boundaries.push(boundary);
				currentEnd = boundaries.peek() + "--";
			}
		}
		
		if (boundaries.size() == 0) {
			throw new IOException("Malformed multipart message: No boundary is specified in response header");
		}
		
		String line;

		// Skip first line
		reader.readLine();

		// The line skipped just before this loop is taken to be the opening boundary and is not
		// checked. Each pass handles one part: its MIME headers, any nested announcement, the
		// status line, the embedded headers, and the body.
		while (true) {
			// Read boundary or processing header
			while (!"".equals(line = reader.readLine())) {
				if (line == null) {
					throw new IOException("Malformed multipart message: Unexpected end of content");
				}
				
				if (line.startsWith("Content-Type: ")) {
					String boundary = extractBoundary(line);
					if (boundary != null) {
						boundaries.push(boundary);
						currentEnd = boundaries.peek() + "--";
						
						protocolHeader = true;
					}
				}
			}
			// A nested multipart was announced: its first boundary must follow
			if (protocolHeader) {
				// The line right after the announcing headers must be the new inner boundary. The
				// MIME headers of that first nested part are then skipped.
				if (!boundaries.peek().equals(reader.readLine())) {
					throw new IOException("Malformed multipart message: boundary mismatch");
				}
				// Read part header to know when to get to the body of the part
				while (!"".equals(line = reader.readLine())) {
					if (line == null) {
						throw new IOException("Malformed multipart message: Unexpected end of content");
					}
				}
				// Next part should be body of this part
				protocolHeader = false;
			}
			// Read reply code
			line = reader.readLine();
			if (line == null) {
				throw new IOException("Malformed multipart message: Unexpected end of content");
			}
			
			// For example, HTTP/1.1 204 No Content yields 204 from the second token. A line with
			// only one token leaves replyCode at -1.
			String[] replyComps = line.split(" ");
			// Extract HTTP reply code to be reported to the listener
			int replyCode = -1;
			if (replyComps.length > 1) {
				try {
					replyCode = Integer.parseInt(replyComps[1]);
				}
				catch (NumberFormatException nfe) {
					throw new IOException("Malformed multipart message: cannot get response code", nfe);
				}
			}
			
			// Headers
			Map<String, List<String>> headers = new HashMap<String, List<String>>();
			// extracted Content-Type parameter
			String contentType = null;
			
			while (!"".equals(line = reader.readLine())) {
				if (line == null) {
					throw new IOException("Malformed multipart message: Unexpected end of content");
				}
				
				// Only lines containing a colon followed by a space are kept. Repeated names
				// collect in one list, and names are matched case-sensitively.
				int splitIndex = line.indexOf(": ");
				
				if (splitIndex > -1) {
					String headerName = line.substring(0, splitIndex);
					// splitIndex + 2 skips the colon and the space that follows it.
					String headerValue = line.substring(splitIndex + 2);
					
					List<String> list = headers.get(headerName);
					if (list == null) {
						list = new LinkedList<String>();
						headers.put(headerName, list);
					}
					
					list.add(headerValue);
					
					// Update contentType
					if ("Content-Type".equals(headerName)) {
						splitIndex = headerValue.indexOf(';');
						if (splitIndex == -1) {
							splitIndex = headerValue.length();
						}
						
						contentType = headerValue.substring(0, splitIndex);
					}
				}
			}
			
			// Message body
			StringBuilder builder = new StringBuilder();
			
			// Body lines stop at the innermost boundary or its closing line. The line that stopped
			// the loop stays in line for the checks below.
			while ((line = reader.readLine()) != null && !boundaries.peek().equals(line) && !currentEnd.equals(line)) {
				builder.append(line);
			}
			// Sink end reached.
			if (line == null) {
				throw new IOException("Premature end of multipart response");
			}
			
			// Notify listener on part receive event
			onPartReceived(replyCode, contentType, headers, builder.toString());
			
			// When a nested level closes, the stack pops back to the enclosing boundary and blank
			// lines are skipped. This leaves line on the next non-empty line, which is the outer
			// separator or the outer closing line.
			if (boundaries.size() > 1 && line.equals(currentEnd)) {
				boundaries.pop();
				
				currentEnd = boundaries.peek() + "--";
				
				while ("".equals(line = reader.readLine())) {					
				}
			}
			
			// Parsing stops on the remaining level's closing line. Any other line is a separator,
			// and the next pass reads the part that follows it.
			if (currentEnd.equals(line)) {
				break;
			}
		}
		
		onResponseHandlingFinished(responseEvent);
	}
	
	/**
	 * Returns two dashes plus everything after the 10-character " boundary=" marker, or null when
	 * the marker, including its leading space, is absent.
	 */
	private static String extractBoundary(String packet) {
		int boundaryIndex = packet.indexOf(" boundary=");
		
		if (boundaryIndex > -1) {
			boundaryIndex += 10;
			return "--" + packet.substring(boundaryIndex);
		}
		
		return null;
	}
	
	protected abstract void onPartReceived(int replyCode, String contentType, Map<String, List<String>> headers, String body);
	
	protected abstract void onErrorReceived(IReceiveEvent responseEvent) throws IOException;
	
	protected abstract void onEmptyBody(IReceiveEvent responseEvent);
	
	protected abstract void onResponseHandlingFinished(IReceiveEvent responseEvent);
}
