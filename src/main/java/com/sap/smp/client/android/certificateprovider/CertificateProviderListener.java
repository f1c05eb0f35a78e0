package com.sap.smp.client.android.certificateprovider;

import javax.net.ssl.X509KeyManager;

/**
 * Learns the results of a {@link CertificateProvider}.
 */
public interface CertificateProviderListener {

    void initializationComplete();

    void onGetCertificateSuccess(X509KeyManager keyManager);

    /**
     * Called instead of onGetCertificateSuccess; the error code is the provider's own.
     */
    void onGetCertificateFailure(int errorCode, String errorMessage);
}
