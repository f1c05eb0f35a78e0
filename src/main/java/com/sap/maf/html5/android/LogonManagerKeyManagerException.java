/*
 * Checked exception whose Reason tells callers why the key manager could not be built; the
 * two-argument form also records the underlying cause.
 */
package com.sap.maf.html5.android;

public class LogonManagerKeyManagerException extends Exception {
    public static enum Reason {
        NOCERTIFICATE,
        LOGONEXCEPTION,
        CERTNOTVALID,
    }
    private Reason _reason;

    public LogonManagerKeyManagerException(Reason reason, Exception e) {
        _reason = reason;
        super.initCause(e);
    }

    public LogonManagerKeyManagerException(Reason reason) {
        _reason = reason;
    }

    public Reason getReason() {
        return _reason;
    }
}
