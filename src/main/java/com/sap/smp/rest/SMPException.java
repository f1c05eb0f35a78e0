/*
 * Checked exception that carries an integer error code together with its message; the code
 * constants are the values used with it, such as BTX_UPLOAD_ERROR and E2E_NOT_STARTED in
 * ClientConnection. toString renders the code and message without the stack trace.
 */
package com.sap.smp.rest;

@Deprecated
public class SMPException extends Exception {

    public static final int   REGISTRATION_FAILED_UNKNOWN_ERROR           = 70003;
    public static final int   JSON_PARSING_FAILED                         = 71002;
    public static final int   REGISTRATION_LISTENER_NULL                  = 70004;
    public static final int   APPLICATION_USER_NOT_REGISTERED             = 70002;
    public static final int   APPLICATION_USER_ALREADY_REGISTERED         = 70001;
    public static final int   SUP_INTERNAL_PARSING_ERROR                  = 70005;
    public static final int   EMPTY_RESPONSE_FROM_SERVER                  = 70006;
    public static final int   APPLICATION_ID_NULL                         = 71001;
    public static final int   ANY_INPUT_FIELD_NULL                        = 70000;
    public static final int   SINGLETON_INITIALIZATION_FAILED             = 70007;
    public static final int   UPDATE_SETTINGS_CONTAINS_READONLY_FIELDS    = 70008;
    public static final int   CAPTCHA_LISTENER_NULL                       = 70009;
    public static final int   CLASS_INITIALIZATION_FAILED                 = 70010;
    public static final int   E2E_NOT_STARTED                             = 70011;
    public static final int   BTX_UPLOAD_ERROR                            = 70012;
    public static final int   HTTP_ERROR                                  = 80001;
    public static final int   PARSE_ERROR                                 = 80002;
    public static final int   NETWORK_ERROR                               = 80003;
    public static final int   AUTHENTICATION_ERROR                        = 80004;
    public static final int   INVALID_MODULE_ID                           = 73004;

    /**
     * Stays 0 for the message-only and message-with-cause constructors, as in the exception that
     * ClientConnection.onError builds when reading a response fails.
     */
    private int               errorCode                                   = 0;

    public SMPException(int error, String message) {
        super(message);
        errorCode = error;
    }

    public SMPException(String message) {
        super(message);
    }

    public SMPException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * This is only the message, not the stack trace.
     */
    @Override
    public String toString() {
        // For example, code 70012 with the message "Error uploading E2E trace" gives "Error: 70012
        // Message: Error uploading E2E trace".
        StringBuilder message = new StringBuilder().append("Error: ").append(errorCode);
        // Only an empty message drops the Message part; a null message, as left by the int-only
        // constructor, is not equal to "" and prints as " Message: null".
        if (!"".equals(this.getMessage())) {
            message.append(" Message: ").append(this.getMessage());
        }
        return message.toString();
    }

    /**
     * Calls super() with no message, so getMessage returns null for exceptions built this way.
     */
    public SMPException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }

}
