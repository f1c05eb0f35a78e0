/*
 * Exception raised when the Android environment is not set up, built through withMessage.
 */
package com.sap.xscript.core;

class AndroidSystemException extends ExceptionBase {
    protected AndroidSystemException(String typeName, Throwable cause) { super(typeName, cause); }
    public AndroidSystemException() { super(); }
    public static AndroidSystemException withMessage(String message)
    {
        return newWithMessage(message);
    }
    private static AndroidSystemException newWithMessage(String message)
    {
        // The message is passed as the type name and is also stored separately as the message
        // text.
        AndroidSystemException exception = new AndroidSystemException(message, null);
        exception.setMessage(message);
        return exception;
    }
}
