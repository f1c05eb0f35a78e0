package com.sap.smp.client.supportability.e2e;

import android.util.Log;

import com.sap.smp.client.supportability.e2e.btxmodel.BusinessTransaction;
import com.sap.smp.client.supportability.e2e.btxmodel.ClientTraceType;
import com.sap.smp.client.supportability.e2e.btxmodel.Message;
import com.sap.smp.client.supportability.e2e.btxmodel.TransactionStep;
import com.sap.smp.client.supportability.e2e.guid.GuidGenerator;
import com.sap.smp.client.supportability.e2e.guid.IGuid;
import com.sap.smp.client.supportability.e2e.passport.SAPPassport;
import com.sap.smp.client.version.e2etrace.ComponentVersion;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

/**
 * Underlying controller providing an API for tracking BTX Elements such as:
 * - BusinessTransaction
 *     - TransactionStep
 *         - Message
 * 
 * In addition the generateBTX(BusinessTransaction) API is also exposed.
 */
public class TraceController {

	/*
	 * Singleton.
	 */
	private TraceController() {		
		// SimpleDateFormat is not thread-safe; this single shared instance is used under a lock
		// by formatTimeStamp.
		dateFormatter = new SimpleDateFormat(TIMESTAMP_PATTERN);
		dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * The trace controller instance. 
	 * @return   The instance.
	 */
	public static TraceController getInstance() {
		// Holder idiom: the instance is created lazily and thread-safely on first access.
		return SingletonHolder.INSTANCE;
	} 

	public void setTraceFlags(final int traceFlags) {
		this.traceFlags = traceFlags;
	}

	public int getTraceFlags() {		
		return traceFlags;
	}

	/**
	 * Creates a BusinessTransaction instance which subsequently can be populated with Steps.
	 * 
	 * @param btxName         Name of the business transaction;
	 * @param clientHost      Client Host name. If not set, a default name (DEMO-Client) is used.
	 * @return                BusinessTransaction instance.
	 */
	public BusinessTransaction createTransaction(final String btxName, final String clientHost) {		
		if (btxName == null)
			throw new IllegalArgumentException("Transaction name cannot be null");

		final IGuid guid = new GuidGenerator().generate128bitRandomGuid();
		final String startTimeStamp = formatTimeStamp(System.currentTimeMillis());
		BusinessTransaction btx = new BusinessTransaction(guid, btxName, startTimeStamp);		
		// Null or empty host falls back to DEMO-Client.
		final String clientHostString = clientHost == null || clientHost != null && clientHost.length() < 1 ? DEFAULT_CLIENT : clientHost;
		btx.setClientHost(clientHostString);
		btx.setClientType(CLIENT_TYPE);
		btx.setXmlVersion(XML_VERSION);
		final String clientInfo = String.format(CLIENT_INFORMATION, ComponentVersion.getVersion());
		btx.setClientInformation(CLIENT_INFORMATION_KEY + ":" + clientInfo);		
		return btx;
	}

	/**
	 * Returns the XML representation of the specified transaction.
	 * Steps without messages are removed from the transaction first.
	 * 
	 * @param btx      The BusinessTransaction to be serialized.
	 * @return         XML representation.
	 * @throws BTXSerializationException  if serialization fails.
	 */
	public String generateBTX(final BusinessTransaction btx) throws BTXSerializationException {
		if (btx == null)
			throw new IllegalArgumentException("Transaction cannot be null");
		
		// Steps with no messages are dropped from the transaction itself, not from a copy, before
		// serializing.
		for (Iterator<TransactionStep> it = btx.getTransactionStepList().iterator(); it.hasNext(); ) {			
			final TransactionStep tStep = it.next();
			if (tStep.getMessageList().size() == 0) {
				Log.w(LOG_TAG, "Step '"+ tStep.getName() + "' has been removed since it contains no messages.");
				it.remove();
			}
		}		

		return btx.serialize();
	}

	/**
	 *  Adds a ClientTraceType instance to the BusinessTransaction.
	 * 
	 * @param btx           Business transaction instance.  
	 * @param fileName      Name of the file.
	 * @param format        File format.
	 * @param contentType   Content type.
	 * @param value         The actual value to be logged.
	 */
	public void addClientTraceToTransaction(final BusinessTransaction btx, final String fileName, final String format, final String contentType, final String value) {
		if (btx == null)
			throw new IllegalArgumentException("Transaction cannot be null");
		
		ClientTraceType clientTrace = new ClientTraceType();
		clientTrace.setFileName(fileName);
		clientTrace.setFormat(format);
		clientTrace.setContentType(contentType);
		clientTrace.setValue(value);
		btx.getClientTraceList().add(clientTrace);
	}

	/**
	 * Adds a TransactionStep to the given BusinessTransaction with default values set.
	 * 
	 * @param btx             Business Transaction instance.
	 * @return                Transaction step.
	 */
	public TransactionStep createStep(final BusinessTransaction btx) {
		if (btx == null)
			throw new IllegalArgumentException("Transaction cannot be null");		

		// Locking on the class serializes step creation across all transactions, so two steps in
		// one transaction cannot get the same index.
		synchronized (TransactionStep.class) {
			// Indexes start at 1, e.g. a transaction with two steps gets step 3, id "<btxId>-3"
			// and name "Step-3".
			final int stepIndex = btx.getTransactionStepList().size() + 1;
			final String stepId = btx.getId() + "-" + String.valueOf(stepIndex);
			final String stepName = STEP_NAME_PREFIX  + String.valueOf(stepIndex);
			final String timeStamp = formatTimeStamp(System.currentTimeMillis());
			// Uses the trace flags current at step creation; later setTraceFlags calls do not
			// change existing steps.
			final String traceFlag = getTraceFlagAsHexBinaryString(traceFlags);
			final TransactionStep step = new TransactionStep(stepId, stepName, timeStamp, traceFlag, btx.getGuid());
			step.setReqType(REQUEST_TYPE);
			step.setIndex(stepIndex);
			btx.getTransactionStepList().add(step);			
			return step;
		}
	}

	/**
	 * Create a string representation of a hex binary trace flags variable. 
	 * 
	 * @param traceFlags      int representing the trace flags.
	 * @return                String containing the trace flags as at least four hex digits, or an empty string for Integer.MIN_VALUE.
	 */
	private static String getTraceFlagAsHexBinaryString(final int traceFlags) {
		// Integer.MIN_VALUE yields an empty flag string instead of a hex value.
		if (traceFlags == Integer.MIN_VALUE) {
			return "";
		}
		// Pads to four lowercase hex digits, e.g. 10 gives "000a"; larger values print more
		// digits, and negatives print as eight.
		return String.format("%04x", traceFlags);
	}

	/**
	 * Adds a Message to the given TransactionStep with default values set.
	 * 
	 * @param step           Transaction step.
	 * @return                Message.
	 */
	public Message addMessage(final TransactionStep step) {		
		if (step == null)
			throw new IllegalArgumentException("Step cannot be null");
		
		synchronized (Message.class) {
			// Message indexes are 1-based per step; the unique ID joins root context, step index
			// and message index, e.g. "<root>-2-3".
			final int messageIndex = step.getMessageList().size() + 1;
			final IGuid rootCtxIdGuid  = step.getRootContextID();
			// Each message gets a new trace node GUID, used for both the passport and the DSR
			// GUID.
			final IGuid traceNodeIdGuid = new GuidGenerator().generate128bitRandomGuid();
			final SAPPassport passport = new SAPPassport(rootCtxIdGuid, traceNodeIdGuid, traceFlags);
			final String uniqueIdHexBinary = String.format("%1$s-%2$d-%3$d", rootCtxIdGuid.toHexBinary(), step.getIndex(), messageIndex);
			final Message message = new Message(BigInteger.valueOf(messageIndex), passport, traceNodeIdGuid, uniqueIdHexBinary);
			message.setDsrGuid(traceNodeIdGuid.toHexBinary());
			// Default name.
			message.setName(MESSAGE_NAME_PREFIX + messageIndex);
			// Default values. May be overwritten by user 
			message.setSent(BigInteger.valueOf(0));
			message.setRcvd(BigInteger.valueOf(0));
			message.setDuration(BigInteger.valueOf(0));
			message.setRequestLine(DEFAULT_REQUESTLINE);
			// use current time stamp as the xTimeStamp.
			message.setxTimestamp(formatTimeStamp(System.currentTimeMillis()));
			step.getMessageList().add(message);
			return message;
		}		
	}

	/**
	 * Adds a ClientTraceType to the given Message instance.
	 * 
	 * @param message           Message instance to which the ClientTraceType will be added.
	 * @param fileName         Name of the file.
	 * @param format           File format.
	 * @param contentType      Content type.
	 * @param value            The actual value to be logged.
	 */
	public void addClientTraceToMessage(final Message message, final String fileName, final String format, final String contentType, final String value) {
		if (message == null)
			throw new IllegalArgumentException("Message cannot be null");
		
		ClientTraceType clientTrace = new ClientTraceType();
		clientTrace.setFileName(fileName);
		clientTrace.setFormat(format);
		clientTrace.setContentType(contentType);
		clientTrace.setValue(value);
		message.getClientTraceList().add(clientTrace);
	}

	/**
	 * Format the given time stamp.
	 * 
	 * @param timestamp The number of milliseconds since January 1, 1970, 00:00:00 GMT.
	 * @return          A string representation of the given timestamp in UTC using the pattern "dd.MM.yyyy HH:mm:ss.SSS z".
	 */
	public String formatTimeStamp(long timestamp) {
		// Output is always UTC, e.g. "01.02.2020 13:05:09.123 UTC".
		synchronized (dateFormatter) {
			return dateFormatter.format(new Date(timestamp));
		}
	}

	/**
	 * Return a flattened string representation of the specified headers, formatted as:
	 * "NAME_OF_HEADER_n: VALUE_OF_HEADER_n\r\n".
	 * @param headers   Header names mapped to their values.
	 * @return          The flattened headers, or null if headers is null.
	 */
	public String flattenHeaders(final Map<String, String> headers) {
		if (headers == null)
			return null;

		StringBuilder sb = new StringBuilder();
		// Entries are appended in the map's own iteration order, each line ending in CRLF; null
		// values print as "null".
		for (String key : headers.keySet()) {
			sb.append(key);
			sb.append(": ");
			sb.append(headers.get(key));
			sb.append("\r\n");
		}
		return sb.toString();
	}

	private static final String LOG_TAG = "SAP-E2E-TraceController";
	private static final String TIMESTAMP_PATTERN = "dd.MM.yyyy HH:mm:ss.SSS z";
	private static final String XML_VERSION = "7.1.10";
	private static final String CLIENT_TYPE = "Mobile";
	private static final String CLIENT_INFORMATION_KEY = "ClientSDK";
	// Default value of the client host property
	private static final String DEFAULT_CLIENT = "DEMO-Client";
	private static final String CLIENT_INFORMATION = "SMPClientSDK %s Android";	
	private static final String STEP_NAME_PREFIX = "Step-";
	private static final String MESSAGE_NAME_PREFIX = "Message-";
	private static final String DEFAULT_REQUESTLINE = "GET http://localhost HTTP/1.1";
	private static final String REQUEST_TYPE = "http";

	private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	private int traceFlags = 0;
	private DateFormat dateFormatter;

	private static class SingletonHolder { 
		private static final TraceController INSTANCE = new TraceController();
	}
}
