package com.sap.smp.client.httpc.utils;

import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helper class for logging.
 * 
 */
public final class SAPLoggerUtils {

    /**
     * Logger ID for HTTP related logs.
     */
    public static final String LOGGER_ID = "com.sap.smp.http";

    /**
     * Private constructor for util class.
     */
    private SAPLoggerUtils() {
    }

    /**
     * Dumps the complete header section of the response to the logger. Authorization-related headers are obfuscated.
     * 
     * @param evt
     *            Receive event instance.
     * @param logger
     *            Logger instance to write to.
     * @param level
     *            Log level to write with.
     * @param logRequestHeaders
     *            Whether to log the request headers of the original request.
     * @param logResponseHeaders
     *            Whether to log the response headers of the response.
     */
    public static void logResponseDetails(IReceiveEvent evt, ClientLogger logger, ClientLogLevel level,
            boolean logRequestHeaders, boolean logResponseHeaders) {
        // Missing event, logger or level makes the whole dump a silent no-op rather than an
        // exception.
        if (evt == null || logger == null || level == null) {
            return;
        }

        logger.log(level, "Response status: " + evt.getResponseStatusCode());
        logger.log(level, "Content type: " + evt.getContentType());
        logger.log(level, "Original request URL: " + evt.getSendEvent().getRequestURL());
        // Both URL lines read the send event's request URL, so they print the same value.
        logger.log(level, "Response URL (might differ in case of redirect): " + evt.getSendEvent().getRequestURL());

        if (logRequestHeaders) {
            logger.log(level, "---------------");
            logger.log(level, "Request header dump:");

            for (Map.Entry<String, String> pairs : evt.getSendEvent().getRequestHeaders().entrySet()) {
                // Header names are compared case-insensitively; the fixed English locale keeps the
                // lowercase conversion independent of the device locale.
                if (pairs.getKey().toLowerCase(Locale.ENGLISH).equals("authorization")) {
                    // Only the scheme prefix survives; the credential part is always replaced by
                    // asterisks.
                    logger.log(level, "=> " + pairs.getKey() + ": " + obfuscateAuthorizationHeaderValue(pairs.getValue()));
                } else {
                    logger.log(level, "=> " + pairs.getKey() + ": " + pairs.getValue());
                }
            }

            logger.log(level, "---------------");
        }

        if (logResponseHeaders) {
            logger.log(level, "---------------");
            logger.log(level, "Response header dump:");

            // Response headers can carry several values per name, so each value list is printed by
            // size: none, one inline, or one line per value.
            for (Map.Entry<String, List<String>> pairs : evt.getResponseHeaders().entrySet()) {
                String key = pairs.getKey();
                List<String> values = pairs.getValue();

                // A null or empty list is logged with a placeholder instead of being skipped, so
                // the header name still shows up.
                if (values == null || values.isEmpty()) {
                    logger.log(level, "=> " + key + ": <no values were given>");
                } else if (values.size() == 1) {
                    logger.log(level, "=> " + key + ": " + values.get(0));
                } else {
                    logger.log(level, "=> Header (multiple values): " + key);

                    Iterator<String> iterator = values.iterator();
                    while (iterator.hasNext()) {
                        logger.log(level, "===> Value: " + iterator.next());
                    }
                }
            }

            logger.log(level, "---------------");
        }
    }

    /**
     * Obfuscates the authorization value in the header.
     * 
     * @param headerValue
     *            Authorization header value to parse and obfuscate.
     * @return Obfuscated header value.
     */
    private static String obfuscateAuthorizationHeaderValue(String headerValue) {
        // Matching is by prefix and case-sensitive against the enum constant names, e.g. "Bearer
        // abc" becomes "Bearer ***************", while "bearer abc" matches nothing.
        for (AuthorizationTypes value : AuthorizationTypes.values()) {
            if (headerValue.startsWith(value.toString())) {
                return value.toString() + " ***************";
            }
        }

        // Unknown schemes are masked entirely, so no part of the value is logged.
        return "***************";
    }

    /**
     * Enum with authorization types that are expected to be in use.
     * 
     */
    private enum AuthorizationTypes {
        /**
         * Basic authorization.
         */
        Basic,

        /**
         * Digest authorization.
         */
        Digest,

        /**
         * Bearer authorization.
         */
        Bearer
    }
}
