package com.sap.smp.client.supportability;

/**
 * Hears the end of an {@link Uploader#send}.
 */
public interface UploaderListener {

    /**
     * @param processingError
     *            true if no response came (error or cancellation), the result then carries a hint; false if it carries
     *            the response status code.
     */
    void onFinished(boolean processingError, UploadResult result);
}
