package com.sap.smp.client.android.certificateprovider;

import java.util.Map;

/**
 * A {@link CertificateProviderListener} that also receives values from the initialization.
 */
public interface CertificateProviderListenerPlus extends CertificateProviderListener {

    /**
     * Overload of initializationComplete() that also hands over the values gathered during
     * initialization.
     */
    void initializationComplete(Map<Object, Object> values);
}
