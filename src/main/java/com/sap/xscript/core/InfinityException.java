/*
 * Fatal exception that FloatOperator.divide throws when the divisor is zero.
 */
package com.sap.xscript.core;

public class InfinityException extends FatalException {
    protected InfinityException(String arg0, Throwable arg1) {
        super(arg0, arg1);
    }

    public InfinityException() {
        super();
    }
}
