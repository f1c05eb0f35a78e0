/*
 * Abstract DataException for network failures, built with a message and cause or with no
 * arguments.
 */
package com.sap.xscript.data;

public abstract class DataNetworkException extends DataException
{
    protected DataNetworkException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public DataNetworkException() { }
}
