/*
 * Holds one client trace entry and renders it as a single ClientTrace element whose text content
 * is the escaped trace value, with optional fileName, format and content-type attributes.
 * BusinessTransaction and Message call serialize with an indent and append the line break
 * themselves.
 */
package com.sap.smp.client.supportability.e2e.btxmodel;

import com.sap.smp.client.supportability.e2e.BTXSerializationException;

public class ClientTraceType {
	
	protected String fileName;
	protected String format;
	protected String value;
	/**
	 * Starts as text/plain, so serialize writes the content-type attribute unless
	 * setContentType(null) has been called.
	 */
	protected String contentType = "text/plain";

	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFormat() {
		return format;
	}
	
	public void setFormat(String format) {
		this.format = format;
	}
	
	public String getContentType() {
		// A null field is reported as text/plain here, while serialize decides from the raw field
		// instead.
		return contentType == null ? "text/plain" : contentType;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	/**
	 * value is the only required field, and the whole element stays on one line; for example, with
	 * only value a&b set, the output is <ClientTrace
	 * content-type="text/plain">a&amp;b</ClientTrace> after the indent.
	 */
	public String serialize(String indent) throws BTXSerializationException {
		if (this.value == null) {
			throw new BTXSerializationException("Serialization failed for ClientTrace. Value is missing.", null);
		}
		
		StringBuilder result = new StringBuilder();
		result.append(indent).append("<ClientTrace");
		if (this.fileName != null) {
			result.append(" fileName=\"").append(escapeXml(this.fileName)).append("\"");
		}
		if (this.format != null) {
			result.append(" format=\"").append(escapeXml(this.format)).append("\"");
		}
		if (this.contentType != null) {
			result.append(" content-type=\"").append(escapeXml(this.contentType)).append("\"");
		}
		result.append(">").append(escapeXml(this.value)).append("</ClientTrace>");
		return result.toString();
	}

	/**
	 * The same five-character entity replacement as the other model classes; the argument must be
	 * non-null.
	 */
	private static String escapeXml(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
