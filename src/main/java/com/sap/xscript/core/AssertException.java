/*
 * Fatal exception for failed assertions; withMessage makes one whose type name and message text
 * are both the given string.
 */
package com.sap.xscript.core;

public class AssertException extends FatalException {
    protected AssertException(String typeName, Throwable cause) { super(typeName, cause); }
    public AssertException() { super(); }
    public static AssertException withMessage(String message)
    {
        return newWithMessage(message);
    }
    private static AssertException newWithMessage(String message)
    {
        AssertException exception = new AssertException(message, null);
        exception.setMessage(message);
        return exception;
    }
}
