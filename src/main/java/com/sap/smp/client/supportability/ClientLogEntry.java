package com.sap.smp.client.supportability;

import java.util.Date;
import java.util.TimeZone;

/**
 * One stored log record; its toString() gives the record's text form.
 */
public interface ClientLogEntry {

    /**
     * The kind of message an entry holds.
     */
    enum MessageType {
        /**
         * PLAIN is the only message type an entry can report.
         */
        PLAIN
    }

    /**
     * Entries are read back through ClientLogManager filtered by this level.
     */
    ClientLogLevel getLogLevel();

    String getMessage();

    Date getDate();

    TimeZone getTimeZone();

    String getSourceName();

    int getMessageCode();

    String getGUID();

    String getLocation();

    String getApplication();

    String getCorrelationId();

    String getRootContextId();

    String getTransactionId();

    String getUser();

    MessageType getMessageType();

    String getDCComponent();

    Throwable getException();
}
