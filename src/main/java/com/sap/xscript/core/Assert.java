/*
 * Raises assertion failures: isTrue and isFalse call error when the predicate has the wrong value.
 * error writes to the system console only for messages containing ".xs:", reports to the debug
 * console and then always throws.
 */
package com.sap.xscript.core;

public abstract class Assert {
        public static void error(String message)
    {
        error(message, null);
    }
    public static void error(String message, RuntimeException diagnosticError)
    {
        if (StringFunction.includes(message, ".xs:"))
        {
            if (diagnosticError != null)
                SystemConsole.writeLine(CharBuffer.join3(message, " Error: ", ErrorFunction.toString(diagnosticError)));
            else
                SystemConsole.writeLine(CharBuffer.join2(message, " Error: Assertion Failed"));
        }
        // With a diagnostic error, its underlying value is thrown instead of a new
        // AssertException, and the debug label becomes "Error".
        RuntimeException exception = diagnosticError != null ? ErrorFunction.getValue(diagnosticError) : AssertException.withMessage(message);
        DebugConsole.error(diagnosticError != null ? "Error" : "Assertion Failed", exception, true);
        throw exception;
    }
    public static void isFalse(boolean predicate, String message)
    {
        if (predicate)
            error(message);
    }
    public static void isTrue(boolean predicate, String message)
    {
        if (!predicate)
            error(message);
    }
}
