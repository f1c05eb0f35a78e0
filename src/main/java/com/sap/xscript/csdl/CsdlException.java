/*
 * Exception type for CSDL loading errors, built through static factories. Each private newWith
 * helper passes message and cause to the constructor and also stores them again through setCause
 * and setMessage from DataSchemaException.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.data.DataSchemaException;

public class CsdlException extends DataSchemaException {

    /**
     * The message is the prefix followed by the URI with no trailing period, e.g. "Cannot fetch:
     * a.xml".
     */
    public static CsdlException cannotFetch(String uri) {
        return withMessage(CharBuffer.join2("Cannot fetch: ", uri));
    }

    public static CsdlException unknownSchema(String namespace) {
        return withMessage(CharBuffer.join2("Unknown schema: ", namespace));
    }

    public static CsdlException withCause(RuntimeException cause) {
        return newWithCause(cause);
    }

    public static CsdlException withCauseAndMessage(RuntimeException cause, String message) {
        return newWithCauseAndMessage(cause, message);
    }

    public static CsdlException withMessage(String message) {
        return newWithMessage(message);
    }

    protected CsdlException(String message, Throwable cause) {
        super(message, cause);
    }

    public CsdlException() {
    }

    private static CsdlException newWithCause(RuntimeException cause) {
        // Only a cause is given, so the message argument is null.
        CsdlException result = new CsdlException(null, cause);
        result.setCause(cause);
        return result;
    }

    private static CsdlException newWithCauseAndMessage(RuntimeException cause, String message) {
        CsdlException result = new CsdlException(message, cause);
        result.setCause(cause);
        result.setMessage(message);
        return result;
    }

    private static CsdlException newWithMessage(String message) {
        // Only a message is given: the cause stays null and setCause is not called.
        CsdlException result = new CsdlException(message, null);
        result.setMessage(message);
        return result;
    }
}
