/*
 * Holds one business transaction record and renders it as a standalone UTF-8 XML document. Callers
 * fill it through the setters and by adding TransactionStep and ClientTraceType objects to the
 * lists the getters return. They then call serialize once the required name, id and time are
 * present. serialize writes the root element's attributes and asks each child to serialize itself
 * one INDENT level deeper. Every free-text value is escaped by a private helper, and Event,
 * Message, ClientTraceType and PerformanceCounterDataCollector each carry an identical copy of
 * that helper.
 */
package com.sap.smp.client.supportability.e2e.btxmodel;

import com.sap.smp.client.supportability.e2e.BTXSerializationException;
import com.sap.smp.client.supportability.e2e.guid.IGuid;

import java.util.ArrayList;
import java.util.List;

public class BusinessTransaction {
	
	/**
	 * Three spaces per nesting level; the other model classes add it to the indent they receive,
	 * so each child element sits one level below its parent.
	 */
	public static final String INDENT = "   ";
	private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	protected String clientInformation;
	protected String processList;
	/**
	 * The getter returns this list itself, so callers add steps to it directly, and serialize
	 * emits them in list order.
	 */
	protected List<TransactionStep> transactionStepList = new ArrayList<TransactionStep>();
	protected List<ClientTraceType> clientTraceList = new ArrayList<ClientTraceType>();
	IGuid guid;
	protected String name;
	protected String time;
	protected String id;
	protected String clientHost;
	protected String xmlVersion;
	protected Boolean autoTraceCollection;
	protected String clientType;
	
	/**
	 * The id is derived from the guid's hex form, so guid must be non-null here; a later setId
	 * replaces the id without touching guid.
	 */
	public BusinessTransaction(IGuid guid, String name, String time) {
		this.guid = guid;
		this.id = guid.toHexBinary();
		this.name = name;
		this.time = time;
	}
	
	public IGuid getGuid() {
		return guid;
	}

	public List<TransactionStep> getTransactionStepList() {
		return transactionStepList;
	}

	public String getClientInformation() {
		return clientInformation;
	}

	public void setClientInformation(String clientInformation) {
		this.clientInformation = clientInformation;
	}

	public String getProcessList() {
		return processList;
	}

	public void setProcessList(String processList) {
		this.processList = processList;
	}

	public List<ClientTraceType> getClientTraceList() {
		return clientTraceList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClientHost() {
		return clientHost;
	}

	public void setClientHost(String clientHost) {
		this.clientHost = clientHost;
	}

	public String getXmlVersion() {
		return xmlVersion;
	}

	public void setXmlVersion(String xmlVersion) {
		this.xmlVersion = xmlVersion;
	}

	public Boolean isAutoTraceCollection() {
		return autoTraceCollection;
	}

	public void setAutoTraceCollection(Boolean autoTraceCollection) {
		this.autoTraceCollection = autoTraceCollection;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	/**
	 * Fails fast with BTXSerializationException on the first missing required field, checked in
	 * the order name, id, time, before any output is built.
	 */
	public String serialize() throws BTXSerializationException {
		if (this.name == null) {
			throw new BTXSerializationException("Serialization failed for BusinessTransaction. Required field name is missing.", null);
		}
		if (this.id == null) {
			throw new BTXSerializationException("Serialization failed for BusinessTransaction. Required field id is missing.", null);
		}
		if (this.time == null) {
			throw new BTXSerializationException("Serialization failed for BusinessTransaction. Required field time is missing.", null);
		}
		StringBuilder result = new StringBuilder();
		result.append(XML_DECLARATION + "\n");
		// Values go inside double-quoted attributes, so escaping is needed: a name such as a"b
		// would otherwise end the attribute early and break the document.
		result.append("<BusinessTransaction name=\"" + escapeXml(this.name) +
				"\" time=\"" + escapeXml(this.time) + "\" id=\"" + escapeXml(this.id) + "\"");
		if (this.clientHost != null) {
			result.append(" clientHost=\"" + escapeXml(this.clientHost) + "\"");
		}
		if (this.xmlVersion != null) {
			result.append(" xmlVersion=\"" + escapeXml(this.xmlVersion) + "\"");
		}
		if (this.autoTraceCollection != null) {
			// Written through Boolean's string form, so the text is always true or false and needs
			// no escaping.
			result.append(" autoTraceCollection=\"" + this.autoTraceCollection + "\"");
		}
		if (this.clientType != null) {
			result.append(" clientType=\"" + escapeXml(this.clientType) + "\"");
		}
		// Child order is fixed: all transaction steps, then ClientInformation, then ProcessList,
		// then client traces; reordering these appends reorders the document.
		result.append(">\n");
		
		for (TransactionStep transactionStep : this.transactionStepList) {
			// Each child returns its element without a trailing line break, so the newline is
			// added here after every step.
			result.append(transactionStep.serialize(INDENT)).append("\n");
		}
		
		if (this.clientInformation != null) {
			result.append(INDENT + "<ClientInformation>").append(escapeXml(this.clientInformation)).append("</ClientInformation>\n");
		}
		if (this.processList != null) {
			result.append(INDENT + "<ProcessList>").append(escapeXml(this.processList)).append("</ProcessList>\n");
		}
		
		for (ClientTraceType clientTrace : this.clientTraceList) {
			result.append(clientTrace.serialize(INDENT)).append("\n");
		}
		
		// The closing root tag gets no trailing newline, so the returned string ends exactly at
		// the end of the root element.
		result.append("</BusinessTransaction>");
		return result.toString();
	}

	/**
	 * Replaces the five XML-special characters with entity references and copies all others
	 * unchanged; for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null argument throws
	 * NullPointerException at value.length(), which is why serialize only passes fields it has
	 * checked or guarded against null.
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
