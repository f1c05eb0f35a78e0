/*
 * Fatal exception created only through the static factories. These store the text with setMessage
 * because ExceptionBase.getMessage reads that field.
 */
package com.sap.xscript.core;

public class FormatException extends FatalException {
    protected FormatException(String arg0, Throwable arg1) {
        super(arg0, arg1);
    }

    public FormatException() {
        super();
    }

    public static FormatException badFormat(String description) {
        return badFormat(description, null);
    }

    public static FormatException badFormat(String description, String detail) {
        // With a null detail the description alone becomes the message; otherwise description, ":
        // " and detail are passed to CharBuffer.join3.
        return withMessage((detail != null) ? CharBuffer.join3(description, ": ", detail) : description);
    }

    public static FormatException withMessage(String message) {
        return newWithMessage(message);
    }

    // ---------------- constructors ----------------

    private static FormatException newWithMessage(String message) {
        FormatException result = new FormatException(message, null);
        result.setMessage(message);
        return result;
    }
}
