package com.sap.smp.client.android.certificateprovider;

import java.util.Map;

import javax.net.ssl.X509KeyManager;

/**
 * Obtains a client certificate for the app, for example from a device management or certificate service.
 */
public interface CertificateProvider {

    /**
     * @param parameters provider specific settings, such as the Android context.
     */
    void setParameters(Map<Object, Object> parameters);

    /**
     * Prepares the provider, possibly with user interaction; the listener learns when it is done.
     *
     * @throws CertificateProviderException if the provider cannot be initialized.
     */
    void initialize(CertificateProviderListener listener) throws CertificateProviderException;

    /**
     * Obtains the certificate; the listener receives it or the failure.
     */
    void getCertificate(CertificateProviderListener listener);

    /**
     * @return the stored certificate, or null if none is stored.
     */
    X509KeyManager getStoredCertificate();

    /**
     * Deletes the stored certificate.
     */
    void deleteStoredCertificate();
}
