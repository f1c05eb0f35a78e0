package com.sap.xscript.csdl;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.data.DataSchemaException;

/**
 * CSDL parsing error. The factories set the message and cause through setters as well as the
 * constructor.
 */
public class CsdlException extends DataSchemaException {

    public static CsdlException cannotFetch(String uri) {
        return withMessage(CharBuffer.join2("Cannot fetch: ", uri));
    }

    public static CsdlException unknownSchema(String namespace) {
        return withMessage(CharBuffer.join2("Unknown schema: ", namespace));
    }

    /**
     * Creates the exception with a null message; only the cause is recorded.
     */
    public static CsdlException withCause(RuntimeException o) {
        return _new1(o);
    }

    public static CsdlException withCauseAndMessage(RuntimeException o, String message) {
        return _new2(o, message);
    }

    public static CsdlException withMessage(String message) {
        return _new3(message);
    }

    protected CsdlException(String message, Throwable cause) {
        super(message, cause);
    }

    public CsdlException() {
    }

    private static CsdlException _new1(RuntimeException o) {
        CsdlException o_instance = new CsdlException(null, o);
        o_instance.setCause(o);
        return o_instance;
    }

    private static CsdlException _new2(RuntimeException o, String message) {
        CsdlException o_instance = new CsdlException(message, o);
        o_instance.setCause(o);
        o_instance.setMessage(message);
        return o_instance;
    }

    private static CsdlException _new3(String message) {
        CsdlException o_instance = new CsdlException(message, null);
        o_instance.setMessage(message);
        return o_instance;
    }
}
