/*
 * Holds the measurements of one request/response exchange and renders them as a Message element.
 * The passport, transaction ID and correlation ID are fixed by the constructor and can only be
 * read afterwards. The remaining fields are filled through setters, and client traces are added to
 * the list the getter returns. serialize requires only id; every other value becomes an attribute
 * or child element only when non-null, and always in a fixed order. Text values are escaped, while
 * BigInteger values are written as their decimal string.
 */
package com.sap.smp.client.supportability.e2e.btxmodel;

import com.sap.smp.client.supportability.e2e.BTXSerializationException;
import com.sap.smp.client.supportability.e2e.guid.IGuid;
import com.sap.smp.client.supportability.e2e.passport.SAPPassport;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class Message {
	
	/**
	 * These three fields have no setters, so the values passed to the constructor stay for the
	 * life of the object.
	 */
	private SAPPassport passport;
	private IGuid transactionID;
	private String correlationID;

	/**
	 * The getter returns this list itself; traces added there appear in serialize in insertion
	 * order.
	 */
	protected List<ClientTraceType> clientTraceList = new ArrayList<ClientTraceType>();
	protected List<Object> additionalInfoList = new ArrayList<Object>();

	/**
	 * The only field serialize requires. It is set by the constructor but can be replaced through
	 * setId, and setting it to null makes serialize throw.
	 */
	protected BigInteger id;
	protected String name;
	protected String dsrGuid;
	/**
	 * Kept as BigInteger, like rcvd, duration and sent, so serialize appends its decimal text
	 * directly without escaping.
	 */
	protected BigInteger localPort;
	protected String protocol;
	protected String firstByteReceived;
	protected String requestBody;
	protected String requestLine;
	protected String lastByteReceived;
	protected BigInteger rcvd;
	protected BigInteger duration;
	protected String xTimestamp;
	protected String requestHeader;
	protected String firstByteSent;
	protected String responseHeader;
	protected BigInteger sent;
	protected String lastByteSent;
	protected String responseFile;
	protected String returnCode;
	
	/**
	 * Stores the arguments as given with no null checks; only id is validated, and only later, in
	 * serialize.
	 */
	public Message(BigInteger id, SAPPassport passport, IGuid transactionID, String correlationID) {
		this.id = id;
		this.passport = passport;
		this.transactionID = transactionID;
		this.correlationID = correlationID;
	}

	public String getFirstByteReceived() {
		return firstByteReceived;
	}

	public void setFirstByteReceived(String firstByteReceived) {
		this.firstByteReceived = firstByteReceived;
	}

	public String getRequestBody() {
		return requestBody;
	}

	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}

	public String getRequestLine() {
		return requestLine;
	}

	public void setRequestLine(String requestLine) {
		this.requestLine = requestLine;
	}

	public String getLastByteReceived() {
		return lastByteReceived;
	}

	public void setLastByteReceived(String lastByteReceived) {
		this.lastByteReceived = lastByteReceived;
	}

	public BigInteger getRcvd() {
		return rcvd;
	}

	public void setRcvd(BigInteger rcvd) {
		this.rcvd = rcvd;
	}

	public BigInteger getDuration() {
		return duration;
	}

	public void setDuration(BigInteger duration) {
		this.duration = duration;
	}

	public String getxTimestamp() {
		return xTimestamp;
	}

	public void setxTimestamp(String xTimestamp) {
		this.xTimestamp = xTimestamp;
	}

	public String getRequestHeader() {
		return requestHeader;
	}

	public void setRequestHeader(String requestHeader) {
		this.requestHeader = requestHeader;
	}

	public String getFirstByteSent() {
		return firstByteSent;
	}

	public void setFirstByteSent(String firstByteSent) {
		this.firstByteSent = firstByteSent;
	}

	public String getResponseHeader() {
		return responseHeader;
	}

	public void setResponseHeader(String responseHeader) {
		this.responseHeader = responseHeader;
	}

	public BigInteger getSent() {
		return sent;
	}

	public void setSent(BigInteger sent) {
		this.sent = sent;
	}

	public String getLastByteSent() {
		return lastByteSent;
	}

	public void setLastByteSent(String lastByteSent) {
		this.lastByteSent = lastByteSent;
	}

	public String getResponseFile() {
		return responseFile;
	}

	public void setResponseFile(String responseFile) {
		this.responseFile = responseFile;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public List<ClientTraceType> getClientTraceList() {
		return clientTraceList;
	}

	public List<Object> getAdditionalInfoList() {
		return additionalInfoList;
	}

	public BigInteger getId() {
		return id;
	}

	public void setId(BigInteger id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDsrGuid() {
		return dsrGuid;
	}

	public void setDsrGuid(String dsrGuid) {
		this.dsrGuid = dsrGuid;
	}

	public BigInteger getLocalPort() {
		return localPort;
	}

	public void setLocalPort(BigInteger localPort) {
		this.localPort = localPort;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public SAPPassport getPassport() {
		return passport;
	}

	public IGuid getTransactionID() {
		return transactionID;
	}

	public String getCorrelationID() {
		return correlationID;
	}

	/**
	 * Throws BTXSerializationException before building anything when id is null, so a failed call
	 * produces no output.
	 */
	public String serialize(String indent) throws BTXSerializationException {
		if (this.id == null) {
			throw new BTXSerializationException("Serialization failed for Message. Required field id is missing.", null);
		}
		StringBuilder result = new StringBuilder();
		// Attributes come in the order id, name, dsrGuid, localPort, protocol, and each optional
		// one is written only when non-null. id and localPort skip escaping because BigInteger
		// decimal text holds only digits and a possible minus sign.
		result.append(indent + "<Message id=\"").append(this.id).append("\"");
		if (this.name != null) {
			result.append(" name=\"").append(escapeXml(this.name)).append("\"");
		}
		if (this.dsrGuid != null) {
			result.append(" dsrGuid=\"").append(escapeXml(this.dsrGuid)).append("\"");
		}		
		if (this.localPort != null) {
			result.append(" localPort=\"").append(this.localPort).append("\"");
		}
		if (this.protocol != null) {
			result.append(" protocol=\"").append(escapeXml(this.protocol)).append("\"");
		}
		// Each child line below starts with indent plus one INDENT and ends with a newline; with
		// an indent of three spaces, <requestBody> starts after six spaces.
		result.append(">\n");
		if (this.firstByteReceived != null) {
			result.append(indent + BusinessTransaction.INDENT + "<firstByteReceived>").append(escapeXml(this.firstByteReceived)).append("</firstByteReceived>\n");
		}

		// Client traces sit between firstByteReceived and requestBody. Each trace string ends
		// without a line break, so one is appended per trace.
		for (ClientTraceType clientTrace : this.clientTraceList) {
			result.append(clientTrace.serialize(BusinessTransaction.INDENT)).append("\n");
		}

		if (this.requestBody != null) {
			result.append(indent + BusinessTransaction.INDENT + "<requestBody>").append(escapeXml(this.requestBody)).append("</requestBody>\n");
		}
		if (this.requestLine != null) {
			result.append(indent + BusinessTransaction.INDENT + "<requestLine>").append(escapeXml(this.requestLine)).append("</requestLine>\n");
		}
		if (this.lastByteReceived != null) {
			result.append(indent + BusinessTransaction.INDENT + "<lastByteReceived>").append(escapeXml(this.lastByteReceived)).append("</lastByteReceived>\n");
		}
		// rcvd, duration and sent are appended through BigInteger's decimal form; for example, a
		// duration of 1500 yields <duration>1500</duration>.
		if (this.rcvd != null) {
			result.append(indent + BusinessTransaction.INDENT + "<rcvd>").append(this.rcvd).append("</rcvd>\n");
		}
		if (this.duration != null) {
			result.append(indent + BusinessTransaction.INDENT + "<duration>").append(this.duration).append("</duration>\n");
		}
		if (this.xTimestamp != null) {
			// The element name is hyphenated as x-timestamp, unlike the field name.
			result.append(indent + BusinessTransaction.INDENT + "<x-timestamp>").append(escapeXml(this.xTimestamp)).append("</x-timestamp>\n");
		}
		if (this.requestHeader != null) {
			result.append(indent + BusinessTransaction.INDENT + "<requestHeader>").append(escapeXml(this.requestHeader)).append("</requestHeader>\n");
		}
		if (this.firstByteSent != null) {
			result.append(indent + BusinessTransaction.INDENT + "<firstByteSent>").append(escapeXml(this.firstByteSent)).append("</firstByteSent>\n");
		}
		if (this.responseHeader != null) {
			result.append(indent + BusinessTransaction.INDENT + "<responseHeader>").append(escapeXml(this.responseHeader)).append("</responseHeader>\n");
		}
		if (this.sent != null) {
			result.append(indent + BusinessTransaction.INDENT + "<sent>").append(this.sent).append("</sent>\n");
		}
		if (this.lastByteSent != null) {
			result.append(indent + BusinessTransaction.INDENT + "<lastByteSent>").append(escapeXml(this.lastByteSent)).append("</lastByteSent>\n");
		}
		if (this.responseFile != null) {
			result.append(indent + BusinessTransaction.INDENT + "<responseFile>").append(escapeXml(this.responseFile)).append("</responseFile>\n");
		}
		if (this.returnCode != null) {
			result.append(indent + BusinessTransaction.INDENT + "<returnCode>").append(escapeXml(this.returnCode)).append("</returnCode>\n");
		}
		// The closing tag carries no trailing newline; the enclosing element adds its own
		// separator.
		result.append(indent + "</Message>");
		return result.toString();
	}

	/**
	 * The same entity replacement as the other model classes; for example, a requestLine of GET
	 * /a?x=1&y=2 is written as GET /a?x=1&amp;y=2.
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
