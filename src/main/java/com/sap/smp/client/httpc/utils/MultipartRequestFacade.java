/*
 * Writes the body of a multipart request while acting as a request listener. The header callback
 * sets a multipart/mixed or multipart/form-data Content-Type with the fixed outer boundary. The
 * body callback then asks the subclass for parts through nextPart until it returns null. For each
 * part it writes a separator, part headers from parameters the subclass fills in, and a blank
 * line, then lets the subclass write the body. A depth counter, shared by startMultipart,
 * finishMultipart and writeSeparator, gives each nested multipart/mixed level its own boundary.
 */
package com.sap.smp.client.httpc.utils;

import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.listeners.IRequestListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Facade implementation of multipart message writing.
 *
 */
public abstract class MultipartRequestFacade implements IRequestListener {
	
	/**
	 * A subclass may put this key into HttpRequestParameters.headers. Its value becomes the part's
	 * Content-ID, and the key is left out of the embedded request's own headers.
	 */
	protected static final String CONTENT_ID_TO_MIME = "Content-IDToMIME";

	private static final String EMBEDDED_MULTIPART_BOUNDARY = "M1n7R0ncs0l74rc4Fa'ty0lM0g0770lyan47a'jEsRaj7a4K0d__";

	private final static String MULTIPART_BOUNDARY = "M1n7R0ncs0l74rc4Fa'ty0lM0g0770lyan47a'jEsRaj7a4K0d";

	/**
	 * The current nesting level. At 0 the separator uses the outer boundary; at n > 0 it uses n
	 * followed by the embedded suffix. The counter is never reset, so starts and finishes must
	 * balance.
	 */
	private int depth = 0;
	
	private final TypeSelector type;
	
	public MultipartRequestFacade(TypeSelector type) {
		this.type = type;
	}

	@Override
	public Object onRequestHeaderSending(ISendEvent sendEvent) {
		Map<String, String> headers = sendEvent.getRequestHeaders();
		
		switch (this.type) {
		case HttpRequests:
			headers.put("Content-Type", "multipart/mixed; boundary=" + MULTIPART_BOUNDARY);
			break;
			
		case FormData:
			// This header uses a semicolon before boundary, like the mixed type.
			headers.put("Content-Type", "multipart/form-data; boundary=" + MULTIPART_BOUNDARY);
			break;	
		}
		
		return null;
	}

	@Override
	public final Object onRequestBodySending(ITransmitEvent transmitEvent) throws IOException {
		final OutputStream stream = transmitEvent.getStream();
		
		// Send empty line after the header of the multipart request
		stream.write("\r\n".getBytes("UTF-8"));
		
		onPrepareSending(transmitEvent);
		
		// The closing separator written after this loop uses the current depth. The outer closing
		// boundary therefore appears only if every StartMultipart was matched by a
		// FinishMultipart.
		PartType partType;
		while ((partType = nextPart()) != null) {
			// A form-data message rejects nested multiparts and HTTP request parts, and an
			// HTTP-requests message rejects form-data parts; plain text is accepted by both. A
			// rejected part throws IOException after the earlier parts have already been written.
			switch (partType) {
			case StartMultipart:
				if (this.type == TypeSelector.FormData) {
					throw new IOException("Cannot start embedded multipart request in Form-Data message");
				}
				
				startMultipart(stream);
				break;
				
			case FinishMultipart:
				if (this.type == TypeSelector.FormData) {
					throw new IOException("Cannot close embedded multipart request in Form-Data message");
				}
				
				finishMultipart(stream);
				break;
				
			case SimpleRequest:
				if (this.type == TypeSelector.FormData) {
					throw new IOException("Cannot start HTTP request in Form-Data message");
				}
				
				writeSeparator(stream, false);
				
				HttpRequestParameters requestParameters = new HttpRequestParameters();
				onSettingSimpleRequestParameters(requestParameters);
				writeSimpleRequestHeader(stream, requestParameters);
				
				stream.write("\r\n".getBytes("UTF-8"));
		
				onSendingBody(transmitEvent);
				
				// Prepare for next part or message end
				stream.write("\r\n".getBytes("UTF-8"));
				break;
				
			// Plain text parts get no part headers: the blank line right after the separator
			// starts the body.
			case PlainText:
				writeSeparator(stream, false);
				stream.write("\r\n".getBytes("UTF-8"));
				
				onSendingBody(transmitEvent);
				
				// Prepare for next part or message end
				stream.write("\r\n".getBytes("UTF-8"));
				break;
				
			case FormData:
				if (this.type == TypeSelector.HttpRequests) {
					throw new IOException("Cannot send Form-Data in multipart HTTP message");
				}
				
				writeSeparator(stream, false);
				FormDataParameters parameters = new FormDataParameters();
				onSettingFormDataParameters(parameters);
				writeFormDataHeader(stream, parameters);
				
				stream.write("\r\n".getBytes("UTF-8"));
		
				onSendingBody(transmitEvent);
				
				// Prepare for next part or message end
				stream.write("\r\n".getBytes("UTF-8"));
				break;
			}
		}
		
		// Close multipart message after all embedded multiparts have been closed.
		writeSeparator(stream, true);

		return null;
	}
	
	protected void onPrepareSending(ITransmitEvent transmitEvent) throws IOException {
	}
	
	protected void onSettingSimpleRequestParameters(HttpRequestParameters params) {		
	}
	
	protected void onSettingFormDataParameters(FormDataParameters params) {
		
	}

	protected void onSendingBody(ITransmitEvent transmitEvent) throws IOException {
	}

	protected abstract PartType nextPart();

	/**
	 * Writes the enclosing level's separator, then raises depth and announces the new level's
	 * boundary. For example, at depth 0 it writes the outer separator, then a Content-type header
	 * naming boundary 1 plus the embedded suffix, then a blank line.
	 */
	private void startMultipart(OutputStream stream) throws IOException {
		writeSeparator(stream, false);
		
		this.depth++;
		
		stream.write(("Content-type: multipart/mixed; boundary=" + Integer.toString(this.depth) + EMBEDDED_MULTIPART_BOUNDARY + "\r\n\r\n").getBytes("UTF-8"));
	}

	/**
	 * The final separator is written before depth is lowered, so the closing line carries the
	 * inner boundary.
	 */
	private void finishMultipart(OutputStream stream) throws IOException {
		writeSeparator(stream, true);
		this.depth--;
	}

	/**
	 * At depth 2, a separator is two dashes, then 2, then the embedded suffix, then CR LF. A final
	 * separator adds two more dashes before the CR LF.
	 */
	private void writeSeparator(OutputStream stream, boolean finalSeparator) throws IOException {
		StringBuilder builder = new StringBuilder();
		
		builder.append("--");
		
		if (this.depth == 0) {
			builder.append(MULTIPART_BOUNDARY);
		}
		else {
			builder.append(Integer.toString(this.depth)).append(EMBEDDED_MULTIPART_BOUNDARY);
		}
		
		if (finalSeparator) {
			builder.append("--\r\n");
		}
		else {
			builder.append("\r\n");		
		}

		stream.write(builder.toString().getBytes("UTF-8"));
	}
	
	private static void writeSimpleRequestHeader(OutputStream stream, HttpRequestParameters params) throws IOException {
		StringBuilder builder = new StringBuilder();
		
		builder.append("Content-type: application/http\r\n");
		builder.append("Content-Transfer-Encoding: binary\r\n");
		
		if (params.headers.containsKey(CONTENT_ID_TO_MIME)) {
			builder.append("Content-ID").append(": ").append(params.headers.get(CONTENT_ID_TO_MIME)).
					append("\r\n");
		}
		
		builder.append("\r\n");
		
		builder.append(params.method.name()).append(' ').
				append(params.url.getFile().substring(1)).append(" HTTP/1.1\r\n");
		builder.append("Host: ").append(params.url.getHost()).append("\r\n");
		
		for (Map.Entry<String, String> entry : params.headers.entrySet()) {
			if (!entry.getKey().equals(CONTENT_ID_TO_MIME)) {
				builder.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
			}
		}
		
		stream.write(builder.toString().getBytes("UTF-8"));
	}
	
	/**
	 * Writes content-disposition with the field name and, when set, the file name, then any extra
	 * headers in map iteration order.
	 */
	private static void writeFormDataHeader(OutputStream stream, FormDataParameters params) throws IOException {
		StringBuilder builder = new StringBuilder();
		
		builder.append("content-disposition: form-data; name=\"").append(params.fieldName).append("\"");
		
		if (params.fileName != null) {
			builder.append("; filename=\"").append(params.fileName).append("\"");
		}
		
		builder.append("\r\n");
		
		for (Map.Entry<String, String> entry : params.headers.entrySet()) {
			builder.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
		}
		
		stream.write(builder.toString().getBytes("UTF-8"));
	}
	
	public static class HttpRequestParameters {
		public Map<String, String> headers;
		public HttpMethod method;
		public URL url;
		
		public HttpRequestParameters() {
			this.headers = new HashMap<String, String>();
		}
		
		/**
		 * Copies the given headers into its own map, so later changes to the caller's map do not
		 * affect it. Null leaves the map empty.
		 */
		public HttpRequestParameters(HttpMethod method, URL url, Map<String, String> headers) {
			this.headers = new HashMap<String, String>();
			this.method = method;
			this.url = url;
			
			if (headers != null) {
				this.headers.putAll(headers);
			}
		}
	}
	
	public static class FormDataParameters {
		public Map<String, String> headers = new HashMap<String, String>();
		public String fieldName;
		public String fileName;
		
		public FormDataParameters() {
		}
		
		/**
		 * Unlike HttpRequestParameters, this stores the given map as is, without copying it. Null
		 * keeps the empty default map.
		 */
		public FormDataParameters(String fieldName, Map<String, String> headers) {
			if (headers != null) {
				this.headers = headers;
			}
			
			this.fieldName = fieldName;
		}
		
		public FormDataParameters(String fieldName, String fileName, Map<String, String> headers) {
			if (headers != null) {
				this.headers = headers;
			}
			
			this.fieldName = fieldName;
			this.fileName = fileName;
		}
	}
	
	public static enum TypeSelector {
		HttpRequests,
		FormData
	}
	
	public static enum PartType {
		StartMultipart,
		FinishMultipart,
		SimpleRequest,
		PlainText,
		FormData;
	}
}
