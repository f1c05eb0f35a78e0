package com.sap.smp.client.httpc;

import com.sap.smp.client.httpc.events.IReceiveEvent;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * This detector reports UTF-8 when the content type of the response
 * is exactly <code>application/json</code>.
 *
 */
public final class JsonContentResponseDetector implements ITextBasedResponseDetector {

    @Override
    public Charset performDetection(IReceiveEvent event) throws IOException {
        // Obtain content-type header and perform detection
        String headerValue = event.getContentType();
        // The match is case-insensitive but exact, so a value carrying parameters such as ";
        // charset=utf-8" is not detected and null is returned.
        if (headerValue != null && headerValue.toLowerCase(Locale.ENGLISH).equals("application/json")) {
            return Charset.forName("UTF-8");
        }
        return null;
    }
}
