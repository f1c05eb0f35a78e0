/*
 * Aggregates the results of one business transaction. addTransStepResult folds each step's status,
 * error count, duration and success count into the transaction totals and keeps the step.
 * TraceController sets name, ID, start time, trace flag and client host, and BusTransXmlWriter
 * reads them back.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.ITransactionResult;
import com.sap.smd.e2e.trace.passport.GuidGenerator;
import com.sap.smd.e2e.trace.passport.IGuid;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TransactionResult implements ITransactionResult {
    public File getReplayLogDir() throws IOException {
        return this.logDir;
    }


    private IGuid busTransId;
    private String busTransName;
    /**
     * Set at construction; TraceController overwrites it with the start time of the run.
     */
    private long startTimestamp= System.currentTimeMillis();
    private long transactionResponseTime = 0;
    private int trcFlag;
    private int successfulSteps=0;
    /**
     * Stays -1, since nothing here changes it.
     */
    private int plannedMessageCount = -1;
    private HashMap responses
    = new HashMap();
    private int errorCount;
    /**
     * Holds the worst step status seen so far, starting at 0 (RESULT_UNDEFINED).
     */
    private int status=0;

    public int getPlannedMessageCount() {
        return this.plannedMessageCount;
    }

    private ArrayList stepResults = new ArrayList();

    private File transactionFile = null;

    private File logDir = null;

    private ArrayList attachments = new ArrayList();

    private String clientHost = "Mobile SDK Client";

    public TransactionResult() {
        // Initial ID built from a fixed string; TraceController replaces it with a newly generated
        // business-transaction ID through setBusTransId.
        this.busTransId = GuidGenerator.getGuid("0000000000000000");

        this.errorCount = 0;
    }

    /**
     * Example: an OK step (status 1, duration 120, success counter 2) followed by a FAILED step
     * (status 4, duration 80) gives status 4, response time 200 and 2 successful steps. Only OK
     * steps add their success counter, and the order of steps does not change the totals.
     */
    public void addTransStepResult(TransactionStepResult res) {
        int stepStatus = res.getStatus();
        this.status = ResultStatus.merge(stepStatus, this.status);
        this.errorCount += res.getErrorCount();
        this.transactionResponseTime += res.getDuration();
        if (stepStatus == 1) {
            this.successfulSteps += res.getSuccessCounter();
        }
        this.stepResults.add(res);
    }

    public int getStatus()
    {
        return this.status;
    }

    public Map getResponses() {
        return this.responses;
    }

    public int getErrorCount() {
        return this.errorCount;
    }

    public String getBusTransName() {
        return this.busTransName;
    }

    public IGuid getBusTransId() {
        return this.busTransId;
    }

    public long getStartTimestamp() {
        return this.startTimestamp;
    }

    /**
     * getTraceFlag and getTrcFlag return the same field.
     */
    public int getTraceFlag() {
        return this.trcFlag;
    }

    public long getTransactionResponseTime() {
        return this.transactionResponseTime;
    }

    public void setBusTransId(IGuid busTransId) {
        this.busTransId = busTransId;
    }

    public void setTrcFlag(int trcFlag) {
        this.trcFlag = trcFlag;
    }

    public String getClientHost() {
        return this.clientHost;
    }

    public void setClientHost(String clientHost) {
        this.clientHost = clientHost;
    }

    public int getSuccessfulSteps() {
        return this.successfulSteps;
    }

    public ArrayList getStepResults() {
        return this.stepResults;
    }

    /**
     * Replaces the list, so earlier steps drop out of getAllMessageResults while the totals from
     * addTransStepResult stay as they were.
     */
    public void setStepResults(ArrayList stepResults) {
        this.stepResults = stepResults;
    }

    public ArrayList getAttachments() {
        return this.attachments;
    }

    public void setAttachments(ArrayList attachments) {
        this.attachments = attachments;
    }

    public int getTrcFlag() {
        return this.trcFlag;
    }

    public void setBusTransName(String busTransName) {
        this.busTransName = busTransName;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    /**
     * Concatenates each step's message list into a new list in step order; the step lists
     * themselves are left unchanged.
     */
    public ArrayList getAllMessageResults() {
        ArrayList stepresults = this.stepResults;
        ArrayList msgResults = new ArrayList();
        for (Iterator it = stepresults.iterator(); it.hasNext(); ) {
            TransactionStepResult stepResult = (TransactionStepResult)it.next();
            ArrayList messageResults = stepResult.getMessageResults();
            msgResults.addAll(messageResults);
        }
        return msgResults;
    }

    public void setTransactionResponseTime(long transactionResponseTime) {
        this.transactionResponseTime = transactionResponseTime;
    }

    public String toString() {
        return ResultStatus.toString(this.status);
    }
}
