/*
 * Holds one named event with a timestamp and a URL and renders it as an Event element with three
 * child elements. All three values come from the constructor or the setters and are required by
 * serialize. The caller of serialize supplies the indent and any line break after the closing tag.
 */
package com.sap.smp.client.supportability.e2e.btxmodel;

import com.sap.smp.client.supportability.e2e.BTXSerializationException;

public class Event {
	
	protected String name;
	protected String eventTimestamp;
	protected String eventUrl;
	
	public Event(String name, String eventTimestamp, String eventUrl) {
		this.name = name;
		this.eventTimestamp = eventTimestamp;
		this.eventUrl = eventUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEventTimestamp() {
		return eventTimestamp;
	}

	public void setEventTimestamp(String eventTimestamp) {
		this.eventTimestamp = eventTimestamp;
	}

	public String getEventUrl() {
		return eventUrl;
	}

	public void setEventUrl(String eventUrl) {
		this.eventUrl = eventUrl;
	}

	/**
	 * Checks name, eventTimestamp and eventUrl in that order and throws on the first null, so no
	 * partial element is ever returned.
	 */
	public String serialize(String indent) throws BTXSerializationException {
		if (this.name == null) {
			throw new BTXSerializationException("Serialization failed for Event. Required field name is missing.", null);
		}
		if (this.eventTimestamp == null) {
			throw new BTXSerializationException("Serialization failed for Event. Required field eventTimestamp is missing.", null);
		}		
		if (this.eventUrl == null) {
			throw new BTXSerializationException("Serialization failed for Event. Required field eventUrl is missing.", null);
		}
		StringBuilder result = new StringBuilder();
		// Children go one INDENT deeper than the received indent: with an indent of three spaces,
		// <Event> starts after three spaces and <name> after six.
		result.append(indent + "<Event>\n");
		result.append(indent + BusinessTransaction.INDENT + "<name>").append(escapeXml(this.name)).append("</name>\n");
		result.append(indent + BusinessTransaction.INDENT + "<event-timestamp>").append(escapeXml(this.eventTimestamp)).append("</event-timestamp>\n");
		result.append(indent + BusinessTransaction.INDENT + "<event-url>").append(escapeXml(this.eventUrl)).append("</event-url>\n");
		// The closing tag has no trailing newline; the enclosing element appends its own
		// separator.
		result.append(indent + "</Event>");
		return result.toString();
	}

	/**
	 * Entity replacement as in the other model classes, where ' becomes &apos; and > becomes &gt;.
	 * A null argument would throw, which the three checks in serialize rule out.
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
