package com.sap.smp.client.supportability;

/**
 * Thrown when a business transaction (BTX) cannot be built, stored or uploaded.
 */
public class E2ETraceException extends Exception {
    /**
     * A fixed serial id keeps serialized forms of this exception readable when the class changes.
     */
    private static final long serialVersionUID = -2460381541541923415L;

    public E2ETraceException(final String message) {
        super(message);
    }

    public E2ETraceException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
