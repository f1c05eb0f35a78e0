/*
 * Fatal exception for byte-array index errors; withMessage makes one whose type name and message
 * text are both the given string.
 */
package com.sap.xscript.core;

public class BinaryIndexException extends FatalException {
    protected BinaryIndexException(String typeName, Throwable cause) { super(typeName, cause); }
    public BinaryIndexException() { super(); }
    public static BinaryIndexException withMessage(String message)
    {
        return newWithMessage(message);
    }
    private static BinaryIndexException newWithMessage(String message)
    {
        BinaryIndexException exception = new BinaryIndexException(message, null);
        exception.setMessage(message);
        return exception;
    }
}
