package com.sap.smp.client.android.certificateprovider;

/**
 * A certificate provider failed.
 */
public class CertificateProviderException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param errorCode the provider's error code, put before the message.
     * @param message the error message.
     */
    public CertificateProviderException(int errorCode, String message) {
        // Code 5 with message "timeout" gives the message "5: timeout".
        super(errorCode + ": " + message);
    }
}
