package com.sap.maf.utilities.logger;

/**
 * Exception that is thrown if the implementation
 * for the logger core functionality cannot be found or loaded.
 */
@Deprecated
public class MAFLoggerImplementationNotFoundException extends Exception {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 7384395349283529504L;

    /**
     * Instantiates a new MAF logger implementation not found exception.
     */
    public MAFLoggerImplementationNotFoundException() {
	// This is thrown when the logger core cannot be found or loaded. MAFLogger.getLogger catches
	// it to fall back to the Android log adapter.
	super();
    }

    /**
     * Instantiates a new MAF logger implementation not found exception.
     * 
     * @param msg
     *            the msg
     */
    public MAFLoggerImplementationNotFoundException(final String msg) {
	super(msg);
    }

    /**
     * Instantiates a new MAF logger implementation not found exception.
     * 
     * @param e
     *            the cause
     */
    public MAFLoggerImplementationNotFoundException(final Throwable e) {
	super(e);
    }

    /**
     * Instantiates a new MAF logger implementation not found exception.
     * 
     * @param msg
     *            the msg
     * @param e
     *            the cause
     */
    public MAFLoggerImplementationNotFoundException(final String msg,
                                                    final Throwable e) {
	// When a cause is present, keep it attached so the original loading failure stays in the stack
	// trace.
	super(msg, e);
    }

}
