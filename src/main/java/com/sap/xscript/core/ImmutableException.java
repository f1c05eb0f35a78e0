/*
 * Fatal exception created with a message through withMessage. The factory stores the text with
 * setMessage because ExceptionBase.getMessage reads that field, not the superclass message.
 */
package com.sap.xscript.core;

public class ImmutableException extends FatalException {
    protected ImmutableException(String arg0, Throwable arg1) {
        super(arg0, arg1);
    }

    public ImmutableException() {
        super();
    }

    public static ImmutableException withMessage(String message) {
        return newWithMessage(message);
    }

    // ---------------- constructors ----------------

    private static ImmutableException newWithMessage(String message) {
        ImmutableException result = new ImmutableException(message, null);
        result.setMessage(message);
        return result;
    }
}
