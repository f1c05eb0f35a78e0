package com.sap.smp.client.supportability;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Sends a payload with the given headers to a server, as logs and traces are uploaded.
 */
public interface Uploader {

    /**
     * Gives the payload when the uploader is ready to send it.
     */
    interface PayloadProvider {
        /**
         * Called only once the uploader is ready, so the stream is not opened early.
         */
        InputStream providePayload() throws IOException;
    }

    /**
     * The outcome arrives through the listener, not as a return value.
     */
    void send(Map<String, String> headers, PayloadProvider payloadProvider, UploaderListener listener);
}
