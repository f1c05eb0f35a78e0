/*
 * Collects each callback of the certificate provider in one blocking queue, so a test thread can
 * take them in arrival order with next, which waits up to thirty seconds and fails the test when
 * nothing arrives.
 */
package com.sap.smp.client.android.certificateprovider;

import static org.junit.Assert.assertNotNull;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509KeyManager;

/** Records what the provider tells it: the initialization values or the key manager. */
public final class RecordingListener implements CertificateProviderListenerPlus {
    /**
     * Holds values of mixed types in arrival order: a values map, the marker string "initialized",
     * a key manager, or a failure's error message without its code.
     */
    public final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

    @Override
    public void initializationComplete(Map<Object, Object> values) {
        results.add(values);
    }

    @Override
    public void initializationComplete() {
        results.add("initialized");
    }

    @Override
    public void onGetCertificateSuccess(X509KeyManager keyManager) {
        results.add(keyManager);
    }

    @Override
    public void onGetCertificateFailure(int errorCode, String errorMessage) {
        results.add(errorMessage);
    }

    public Object next() throws InterruptedException {
        Object result = results.poll(30, TimeUnit.SECONDS);
        assertNotNull("no answer from the provider", result);
        return result;
    }
}
