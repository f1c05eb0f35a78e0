/*
 * Records one business transaction as numbered steps, one per request, each with one message
 * result, and replays them into the shared BusTransXmlWriter singleton. Callers run
 * startTransactionResult first. For each request they then call createStep, addTransactionId and
 * addMessage, and finish with stopTransactionResult, after which getTransactionXML returns the
 * output. A request is identified by its position in requestArray; that position keys the message
 * and transaction-ID maps and matches its step's position in stepArray. All of this state sits in
 * one shared instance, which reset clears at start and at stop.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smd.e2e.trace.bustrans.IRequest;
import com.sap.smd.e2e.trace.bustrans.IResponse;
import com.sap.smd.e2e.trace.passport.GuidGenerator;
import com.sap.smd.e2e.trace.passport.GuidImpl;
import com.sap.smd.e2e.trace.passport.IGuid;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * This class is a singleton which handles the all steps of the transaction trace generation to an XML trace file,
 * based on the BusTrans XML Schema
 *
 */
public class TraceController {

    private static final String X_CORRELATIONID_KEY = "X-CorrelationID";

    private static TraceController self = null;

    private TransactionResult taResult = null;
    /**
     * Step numbering starts at 1, so the step at list position i gets index i + 1.
     */
    private int index = 1;
    private ArrayList<IRequest> requestArray = null;
    private ArrayList<TransactionStepResult> stepArray = null;
    private HashMap<Integer, String> transactionIdMap = null;
    private HashMap<Integer, MessageResult> messageMap = null;
    private IGuid rootContextId = null;

    /**
     * Default trace flag passed to the transaction and to each step; setTraceFlag affects only
     * results created after the call.
     */
    private int traceFlag = 0xA89;

    private String clientHost = "";

    private String clientTraceFormat;
    private String clientTrace = "";
    private String clientTraceContentType = "text/plain";

    private TraceController() {
        requestArray = new ArrayList<IRequest>();
        stepArray = new ArrayList<TransactionStepResult>();
        messageMap = new HashMap<Integer, MessageResult>();
        transactionIdMap = new HashMap<Integer, String>();
    }

    public static TraceController getInstance() {
        if (self == null) {
            self = new TraceController();
        }
        return self;
    }

    public void setTraceFlag(int flag) {
        this.traceFlag = flag;
    }

    public int getTraceFlag() {
        return this.traceFlag;
    }

    public void setDeviceId(String deviceId) {
        this.clientHost = deviceId;
    }

    /**
     * A full client trace goes straight to the writer. Otherwise the values are kept and copied
     * into every message added later. Because reset clears the kept trace text but not its type or
     * format, a non-full trace must be set after startTransactionResult to appear in messages.
     */
    public void addClientTrace(String clientTrace, String clientTraceContentType, String clientTraceFormat,boolean isFullClientTrace) {
        if(isFullClientTrace)
            BusTransXmlWriter.getInstance().addFullClientTrace(clientTrace, clientTraceContentType, clientTraceFormat);
        else
        {
            this.clientTrace = clientTrace;
            if (clientTraceContentType != null) {
                this.clientTraceContentType = clientTraceContentType;
            }
            this.clientTraceFormat = clientTraceFormat;
        }
    }

    public void startTransactionResult(String busTransName) {

        // Clears any unfinished transaction first, so starting twice discards the earlier steps
        // and messages.
        reset();

        if (busTransName == null || busTransName.equals("")) {
            busTransName = "Sybase Mobile SDK Android Client";
        }
        this.rootContextId = GuidGenerator.generateBusinessTransactionId();

        BusTransXmlWriter.getInstance().setBusinessTransactionTracingOn();

        this.taResult = new TransactionResult();

        this.taResult.setBusTransName(busTransName);
        this.taResult.setBusTransId(this.rootContextId);
        this.taResult.setStartTimestamp(System.currentTimeMillis());
        this.taResult.setTrcFlag(this.traceFlag);
        this.taResult.setClientHost(this.clientHost);
    }

    public void createStep(IRequest request) {
        TransactionStepResult step = new TransactionStepResult(this.taResult);
        // Numbering follows the list size, so the third request gets "Step-3".
        String stepName = "Step-" + (requestArray.size() + 1);

        step.setName(stepName);
        step.setIndex(index);
        step.setStartTime(System.currentTimeMillis());
        step.setTraceFlag(this.traceFlag);

        // Request and step are added together so their positions stay aligned; generateXML relies
        // on this when it looks up messages by step position.
        requestArray.add(request);
        stepArray.add(step);
        index++;
    }

    public void addMessage(IRequest request, IResponse response, long startTime, long endTime) {
        MessageResult messageResult = new MessageResult();
        // The DSR GUID is built from the ID stored by addTransactionId for this request, so that
        // call should come first.
        messageResult.setDsrGuid(new GuidImpl(this.transactionIdMap.get(getRequestIndex(request))));
        messageResult.setIndex(1);
        int requestIndex = getRequestIndex(request);
        messageResult.setName("Mesage-" + (requestIndex + 1));
        messageResult.setRequestLine(request.getContent());
        messageResult.setStartAll(startTime);
        messageResult.setDuration(endTime - startTime);
        messageResult.setFirstByteSent(startTime);
        messageResult.setLastByteRcvd(endTime);

        String header = request.getHeaders();
        // The check runs on the combined content and headers, so a correlation header already
        // present in either one prevents a second one.
        if (!request.getHeaders().contains(X_CORRELATIONID_KEY)) {
            header = header + "X-CorrelationID: " + getCorrelationId(request) + "\r\n";
        }
        messageResult.setRequestHeader(header);
        messageResult.setSentBytes(request.getSentBytes());

        messageResult.addClientTrace(this.clientTrace, this.clientTraceContentType, this.clientTraceFormat);

        if (response != null) {
            messageResult.setResponseCode(response.getResponseCode());
            messageResult.setResponseHeader(response.getHeaders());
            messageResult.setRecvBytes(response.getReceivedBytes());
        }

        // Keyed by request position, so a second addMessage for the same request replaces the
        // first.
        this.messageMap.put(requestIndex, messageResult);
    }

    public void stopTransactionResult() {
        BusTransXmlWriter.getInstance().setBusinessTransactionTracingOff();

        generateXML();

        reset();
    }

    /**
     * Replays the collected data in this order: transaction start, then for each step its start,
     * its message and its end, and finally transaction end. A step that never got addMessage
     * passes a null message.
     */
    private void generateXML() {
        BusTransXmlWriter instance = BusTransXmlWriter.getInstance();

        instance.transactionStarted(this.taResult, "Mobile");

        for (int i = 0; i < stepArray.size(); i++) {

            TransactionStepResult step = stepArray.get(i);

            instance.transactionStepStarted(step);

            MessageResult message = messageMap.get(i);

            instance.messageFinished(message);

            instance.transactionStepFinished(step);
        }

        instance.transactionFinished(this.taResult);
    }

    private void reset() {
        this.taResult = null;
        this.rootContextId = null;
        this.clientTrace = null;
        this.index = 1;
        this.requestArray = new ArrayList<IRequest>();
        this.stepArray = new ArrayList<TransactionStepResult>();
        this.messageMap = new HashMap<Integer, MessageResult>();
        this.transactionIdMap = new HashMap<Integer, String>();
    }

    public byte[] getTransactionXML() {
        return BusTransXmlWriter.getInstance().getTransactionXML();
    }

    /**
     * Compares with equals across the whole list and returns the last match, or -1 if the request
     * never went through createStep.
     */
    private int getRequestIndex(IRequest request) {
        int index = -1;
        for (int i = 0; i < requestArray.size(); i++) {
            if (requestArray.get(i).equals(request)) {
                index = i;
            }
        }
        return index;
    }

    public IGuid getRootContextId() {
        return rootContextId;
    }

    public String getCorrelationId(IRequest request)
    {
        // Example: for the second registered request the result is the root ID's hex followed by
        // "-2-1", while an unregistered request gives "-0-1". It needs an active transaction,
        // because reset sets the root ID to null.
        return getRootContextId().getHex() + "-" + (this.getRequestIndex(request) + 1) + "-1";
    }

    public void addTransactionId(IRequest request, String transactionId) {
        this.transactionIdMap.put(this.getRequestIndex(request), transactionId);
    }
}
