package com.sap.smp.client.supportability;

/**
 * Hears whether an upload of logs or traces succeeded.
 */
public interface UploadListener {

    void onUploadSuccess();

    /**
     * The result has a status code, or a null code and a hint when no response came.
     */
    void onUploadFailure(UploadResult result);
}
