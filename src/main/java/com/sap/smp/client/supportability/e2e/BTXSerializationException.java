package com.sap.smp.client.supportability.e2e;

/**
 * Exception wrapper for any exception thrown during BTX serialization process.
 */
public class BTXSerializationException extends Exception {
    private static final long serialVersionUID = 8312739757515079108L;

    /**
     * Keeps the original failure as the cause so callers can inspect what broke during
     * serialization.
     */
    public BTXSerializationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
