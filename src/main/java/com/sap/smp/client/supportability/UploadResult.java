package com.sap.smp.client.supportability;

/**
 * The outcome of an upload: a response status code, or null and a hint.
 */
public interface UploadResult {

    /**
     * Integer rather than int, so null can mean that no response arrived.
     */
    Integer getResponseStatusCode();

    String getHint();
}
