/*
 * Base class for the runtime's exceptions, with its own message and cause fields. getMessage and
 * getCause return these fields, not the values handed to the superclass constructor, so callers
 * set them through setMessage and setCause.
 */
package com.sap.xscript.core;

public abstract class ExceptionBase extends RuntimeException {
    protected ExceptionBase(String arg0, Throwable arg1) {
        super(arg0, arg1);
    }

    public ExceptionBase() {
        // nothing to do
    }

    public RuntimeException getCause() {
        return cause_;
    }

    public String getMessage() {
        return message_;
    }

    public void setCause(RuntimeException value) {
        cause_ = value;
    }

    public void setMessage(String value) {
        message_ = value;
    }

    public String toString() {
        return ErrorFunction.toString(this);
    }

    private RuntimeException cause_;

    private String message_;
}
