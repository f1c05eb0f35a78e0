/*
 * Abstract parent of FormatException, ImmutableException and InfinityException; it only forwards
 * constructors to ExceptionBase.
 */
package com.sap.xscript.core;

public abstract class FatalException extends ExceptionBase {
    protected FatalException(String arg0, Throwable arg1) {
        super(arg0, arg1);
    }

    public FatalException() {
        // nothing to do
    }
}
