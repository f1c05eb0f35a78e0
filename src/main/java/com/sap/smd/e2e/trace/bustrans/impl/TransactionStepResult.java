/*
 * Collects the messages of one transaction step and keeps running totals over them: sent and
 * received bytes, the worst status and the error entries. It refers back to its TransactionResult
 * to build its step ID, and each added MessageResult is linked back to it. TraceController creates
 * steps with the one-argument constructor and then sets name, index, start time and trace flag.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.ITransactionResult;
import com.sap.smd.e2e.trace.bustrans.ITransactionStepResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransactionStepResult implements ITransactionStepResult {
    private long _startTime = 0L;
    private long _endTime = 0L;
    private long _bytesSend = 0L;
    private long _bytesReceived = 0L;
    private long _execTime = 0L;
    private long _readTime = 0L;
    private int errorCount = 0;
    private int status = 0;
    private int _traceFlag;
    private File _stepScreenshot = null;
    private List errorMessages = new ArrayList();
    private String _name = null;
    private int index;

    private int successCounter = 0;

    private ArrayList messageResults = new ArrayList();

    private final ITransactionResult transactionResult;

    private String _transStepId;

    private String requestType = "http";

    public TransactionStepResult(ITransactionResult transactionResult) {
        this.transactionResult = transactionResult;
    }

    /**
     * Starts the clock at construction and takes a preset step ID, so getTransactionStepId returns
     * that ID instead of deriving one.
     */
    public TransactionStepResult(TransactionResult transactionResult, String transStepId, int traceFlag) {
        this._startTime = System.currentTimeMillis();
        this._transStepId = transStepId;
        this._traceFlag = traceFlag;
        this.transactionResult = transactionResult;
    }

    /**
     * Counts every entry of the message's exception list as an error, so that list must be
     * non-null. The worse of the step and message status is kept: a step at 1 that receives a
     * message at 4 becomes 4.
     */
    public final void addMessageResult(MessageResult res) {
        this._bytesSend += res.getSentBytes();
        this._bytesReceived += res.getRecBytes();

        int resultStatus = res.getStatus();
        this.status = Math.max(this.status, resultStatus);
        List _messageResults = res.getExceptions();
        this.errorCount += _messageResults.size();
        this.errorMessages.addAll(_messageResults);

        this.messageResults.add(res);
        res.setStepResult(this);
    }

    public final long getEndTime()
    {
        return this._endTime;
    }

    public final long getStartTime()
    {
        return this._startTime;
    }

    public final void setStepScreenShotFile(File screenShotFile)
    {
        this._stepScreenshot = screenShotFile;
    }

    public final File getStepScreenShotFile() {
        return this._stepScreenshot;
    }

    /**
     * Sums the message durations instead of using start and end time; with no messages the result
     * is 0.
     */
    public final long getDuration()
    {
        ArrayList msgResults = getMessageResults();
        long duration = 0L;
        for (Iterator iterator = msgResults.iterator(); iterator.hasNext(); ) {
            MessageResult messageResult = (MessageResult)iterator.next();
            duration += messageResult.getDuration();
        }
        return duration;
    }

    public final long getBytesSend() {
        return this._bytesSend;
    }

    public final long getBytesReceived() {
        return this._bytesReceived;
    }

    public final long getExecTime() {
        return this._execTime;
    }

    public final long getReadTime() {
        return this._readTime;
    }

    /**
     * Built once and cached as the transaction ID's hex, a dash and the step index, e.g. "<hex>-3"
     * for index 3. Later changes to the index or to the transaction ID do not change it.
     */
    public final String getTransactionStepId()
    {
        if (this._transStepId == null) {
            this._transStepId = (getTransactionResult().getBusTransId().getHex() + "-" + getIndex());
        }
        return this._transStepId;
    }

    public int getStatus()
    {
        return this.status;
    }

    public int getTraceFlag() {
        return this._traceFlag;
    }

    /**
     * Integer.MIN_VALUE yields "". Otherwise the lowercase hex digits are right-aligned in four
     * ASCII zeros, so 0xA89 gives "0a89" and 0x5 gives "0005". A flag that needs more than four
     * hex digits, including any other negative value, makes arraycopy throw
     * IndexOutOfBoundsException.
     */
    public String getTraceFlagAsString() {
        if (this._traceFlag == -2147483648) {
            return "";
        }
        byte[] wdArr = (Integer.toHexString(this._traceFlag)).getBytes();
        byte[] ret = { 48, 48, 48, 48 };

        System.arraycopy(wdArr, 0, ret, 4 - wdArr.length, wdArr.length);
        return new String(ret);
    }

    public int getErrorCount()
    {
        return this.errorCount;
    }

    public List getErrorMessages() {
        return this.errorMessages;
    }

    public int getSuccessCounter() {
        return this.successCounter;
    }

    public void setSuccessCounter(int successCounter)
    {
        this.successCounter = successCounter;
    }

    /**
     * Merges the error's status into the step but, unlike addMessageResult, does not raise
     * errorCount.
     */
    public void addError(ErrorInfo info) {
        this.status = ResultStatus.merge(this.status, info.getStatus());
        errorMessages.add(info);
    }

    public ArrayList getMessageResults() {
        return this.messageResults;
    }

    /**
     * Replaces the list without recomputing the byte totals, status or errors.
     */
    public void setMessageResults(ArrayList messageResults) {
        this.messageResults = messageResults;
    }

    public String toString() {
        return ResultStatus.toString(this.status);
    }

    public ITransactionResult getTransactionResult() {
        return this.transactionResult;
    }

    public void setStartTime(long startTime) {
        this._startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this._endTime = endTime;
    }

    public int getIndex() {
        return this.index;
    }

    public String getName() {
        return this._name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getRequestType() {
        return this.requestType;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTraceFlag(int traceFlag)
    {
        this._traceFlag = traceFlag;
    }
}
