/*
 * Holds the measured data of one HTTP message in a business-transaction trace: timestamps, byte
 * counts, request and response headers, response code, status, a DSR GUID and an optional client
 * trace. TraceController fills it through the setters. TransactionStepResult.addMessageResult
 * links it to its step and adds its byte counts and status into the step. BusTransXmlWriter reads
 * it back through the getters. Status values follow ResultStatus, where 1 means OK.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.IMessageResult;
import com.sap.smd.e2e.trace.passport.IGuid;

import java.util.Iterator;
import java.util.List;

public class MessageResult implements IMessageResult {
    /**
     * Stays -1 until setIndex is called; TraceController sets 1 for every message.
     */
    protected int _index = -1;
    protected String _dsrGuid = "00000000000000000000000000000000";

    protected TransactionStepResult stepResult = null;

    protected String _requestLine = null;
    protected String _requestHeader = null;

    protected String _responseHeader = null;

    protected String name;

    protected long startAll;

    protected long duration;

    protected int _status = 0;

    protected String url;

    /**
     * Expected to hold ErrorInfo entries, since getAdditionalInfo casts each element to ErrorInfo.
     */
    protected List exceptions;

    /**
     * TraceController stores the start time as first byte sent and the end time as last byte
     * received, and leaves the other two at 0.
     */
    protected long firstByteSent;
    protected long firstByteRcvd;
    protected long lastByteSent;
    protected long lastByteRcvd;

    protected int responseCode = 0;

    protected long _sentBytes = 0L;
    protected long _recvBytes = 0L;

    private String clientTraceFormat;
    protected String clientTrace;
    /**
     * Stays text/plain unless addClientTrace receives a non-null type.
     */
    private String clientTraceContentType = "text/plain";

    public long getFirstByteRcvd() {
        return this.firstByteRcvd;
    }

    public void setFirstByteRcvd(long firstByteRcvd) {
        this.firstByteRcvd = firstByteRcvd;
    }

    public long getFirstByteSent() {
        return this.firstByteSent;
    }

    public void setFirstByteSent(long firstByteSent) {
        this.firstByteSent = firstByteSent;
    }

    public long getLastByteRcvd() {
        return this.lastByteRcvd;
    }

    public void setLastByteRcvd(long lastByteRcvd) {
        this.lastByteRcvd = lastByteRcvd;
    }

    public long getLastByteSent() {
        return this.lastByteSent;
    }

    public void setLastByteSent(long lastByteSent) {
        this.lastByteSent = lastByteSent;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseHeader() {
        return this._responseHeader;
    }

    public void setResponseHeader(String responseHeader) {
        this._responseHeader = responseHeader;
    }

    public long getStartAll() {
        return this.startAll;
    }

    List getExceptions() {
        return this.exceptions;
    }

    void addException(Throwable t, int status) {
    }

    /**
     * True only for status 1 (RESULT_OK); the default status 0 (RESULT_UNDEFINED) counts as not
     * OK.
     */
    public boolean isOk() {
        return getStatus() == 1;
    }

    public int getStatus() {
        return this._status;
    }

    public void setStatus(int status) {
        this._status = status;
    }

    public void setDsrGuid(IGuid guid) {
        this._dsrGuid = guid.getHex();
    }

    public String getDsrGuid() {
        return this._dsrGuid;
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStartAll(long startAll) {
        this.startAll = startAll;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return this.url;
    }

    public int getIndex() {
        return this._index;
    }

    public TransactionStepResult getStepResult() {
        return this.stepResult;
    }

    void setStepResult(TransactionStepResult res) {
        this.stepResult = res;
    }

    public void setIndex(int index) {
        this._index = index;
    }

    public String getRequestLine() {
        return this._requestLine;
    }

    public void setRequestLine(String _requestLine) {
        this._requestLine = _requestLine;
    }

    public void setRequestHeader(String _requestHeader) {
        this._requestHeader = _requestHeader;
    }

    public String getRequestHeader() {
        return this._requestHeader;
    }

    /**
     * Always starts with the numeric status. The exception part is added only when the message is
     * not OK and the list exists. Example: status 4 with two ErrorInfo entries whose errors read
     * "timeout" and null gives "ResultStatus:4\r\nException:timeout;;", because an entry without a
     * throwable still adds its separator.
     */
    public String getAdditionalInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("ResultStatus:" + getStatus());

        if ((!(isOk()))
            && (getExceptions() != null)) {
            sb.append("\r\nException:");
            Iterator iter = getExceptions().iterator();
            while (iter.hasNext()) {
                ErrorInfo ei = (ErrorInfo) iter.next();
                if (ei.getException() != null) {
                    sb.append(ei.getException().getMessage());
                }
                sb.append(";");
            }
        }
        return sb.toString();
    }

    public long getRecBytes() {
        return this._recvBytes;
    }

    public long getSentBytes() {
        return this._sentBytes;
    }

    public void setSentBytes(long sentBytes) {
        this._sentBytes = sentBytes;
    }

    public void setRecvBytes(long recBytes) {
        this._recvBytes = recBytes;
    }

    /**
     * A null content type does not overwrite the current one, so it stays text/plain or the last
     * non-null value. Trace text and format are taken as given, null included.
     */
    public void addClientTrace(String clientTrace, String clientTraceContentType, String clientTraceFormat) {
        this.clientTrace = clientTrace;
        if (clientTraceContentType != null) {
            this.clientTraceContentType = clientTraceContentType;
        }
        this.clientTraceFormat = clientTraceFormat;
    }

    public String getClientTrace() {
        return this.clientTrace;
    }

    public String getClientTraceContentType() {
        return this.clientTraceContentType;
    }

    public String getClientTraceFormat() {
        return this.clientTraceFormat;
    }

    /**
     * Fixed protocol label; the response body and file name below are always null.
     */
    public String getProtocolForBusTransXml() {
        return "http";
    }

    public String getResponseBody() {
        return null;
    }

    public String getResponseFileName() {
        return null;
    }
}
