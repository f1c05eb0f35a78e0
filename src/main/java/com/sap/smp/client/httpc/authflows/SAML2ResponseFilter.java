/*
 * Detects SAML2 challenges in HTTP responses and answers them by running a web-based sign-in flow,
 * then asks the filter chain to restart the conversation. filter asks each provider in list order
 * for a config, tests the response with hasSAMLChallenge, and on a challenge calls
 * performSaml2Authentication, which blocks until the flow ends. The static lock, endpoint, latch
 * and result holder are shared by every instance, so only one flow runs at a time. Callers for the
 * same finish endpoint join the running flow and share its result, while callers for another
 * endpoint wait for it to end first. A per-conversation state map records success, so that a
 * challenge seen again right after the restart is cancelled rather than answered again.
 */
package com.sap.smp.client.httpc.authflows;

import android.content.Context;

import com.sap.smp.client.httpc.authflows.webstrategies.SAML2AuthenticationCompleteCallback;
import com.sap.smp.client.httpc.authflows.webstrategies.SAML2WebStrategy;
import com.sap.smp.client.httpc.authflows.webstrategies.WebStrategies;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.filters.IResponseFilter;
import com.sap.smp.client.httpc.filters.IResponseFilterChain;
import com.sap.smp.client.httpc.utils.BoundedBufferedReader;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * IResponseFilter implementation for answering SAML2 authentication challenges.
 * 
 */
class SAML2ResponseFilter implements IResponseFilter {

    /**
     * Matches the start of an input tag followed by whitespace, in any letter case, so both
     * "<input " and "<INPUT\n" count.
     */
    private static final Pattern INPUT_PATTERN = Pattern.compile("<input\\s", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * Matches the end of a tag, either "/>" or ">"; it is searched from each input start to bound
     * that tag's attributes.
     */
    private static final Pattern INPUT_END_PATTERN = Pattern.compile("/?>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * Matches the attribute name="SAMLRequest" or name='SAMLRequest', with either quote style.
     */
    private static final Pattern SAML_CHALLENGE_PATTERN = Pattern.compile("name=['\"]SAMLRequest['\"]", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    /**
     * Guards currentEndpoint, cdl and successHolder while a flow is being started or joined.
     */
    private static final ReentrantLock LOCK = new ReentrantLock();
    /**
     * Non-null while a flow for that finish endpoint is running; cleared by the completion
     * callback or when starting the flow fails.
     */
    private static volatile String currentEndpoint = null;
    /**
     * Latch for the running flow, counted down once when it ends; waiters release on it.
     */
    private static volatile CountDownLatch cdl;
    /**
     * One-element array holding the running flow's result, written by its completion callback.
     */
    private static volatile boolean[] successHolder;

    /**
     * Consulted in list order; the first non-null config wins.
     */
    private final List<SAML2ConfigProvider> providers;
    private final Context appContext;
    private final ClientLogger logger;

    /**
     * Returns whether the flow for finishEndpoint succeeded, blocking until it ends. Example:
     * thread A targets E1 and starts a flow; thread B also targets E1, skips the start and waits
     * on the same latch, getting A's result; thread C targets E2, waits in the loop until E1 ends,
     * then starts its own flow.
     */
    private static boolean performSaml2Authentication(
            final ClientLogger logger,
            final boolean logDebugEnabled,
            final boolean logErrorEnabled,
            Context appContext,
            String finishEndpoint, String finishEndpointParam,
            WebCertificateRequestHandler certificateRequestHandler) {
        if (logDebugEnabled) {
            logger.logDebug("Attempting to acquire global lock for checking the current finish endpoint. Targeted endpoint: " + finishEndpoint);
        }
        LOCK.lock();
        if (logDebugEnabled) {
            logger.logDebug("Lock acquired. Checking whether current endpoint is the target endpoint.");
        }
        // A loop, not an if: after a latch is released another caller may take the lock first and
        // start a flow for a third endpoint, so the check must be repeated.
        while (currentEndpoint != null && !currentEndpoint.equals(finishEndpoint)) {
            if (logDebugEnabled) {
                logger.logDebug("Current endpoint differs from targeted one. Waiting for it's completion. Current endpoint: " + currentEndpoint);
            }
            // The latch is read under the lock, and the lock is released before waiting so other
            // callers are not stuck behind this one.
            CountDownLatch currentCdl = cdl;
            LOCK.unlock();
            try {
                currentCdl.await();
            } catch (InterruptedException ie) {
                if (logErrorEnabled) {
                    logger.logError("Waiting on latch was interrupted when waiting for the completion of the previous UI flow",
                            ie);
                }
                throw new IllegalStateException("Waiting on latch was interrupted", ie);
            }
            LOCK.lock();

            if (logDebugEnabled) {
                logger.logDebug("Attempting to acquire global lock to retry checking the current finish endpoint. Targeted endpoint: " + finishEndpoint);
            }
            if (logDebugEnabled) {
                logger.logDebug("Lock acquired. Retrying check whether current endpoint is the target endpoint.");
            }
        }

        if (currentEndpoint == null) {
            if (logDebugEnabled) {
                logger.logDebug("No web view is being shown currently. Start the SAML2 authentication...");
            }
            // The latch and endpoint are set before the strategy starts, so callers arriving for
            // the same endpoint join this flow instead of starting another.
            cdl = new CountDownLatch(1);
            currentEndpoint = finishEndpoint;
            try {
                SAML2WebStrategy strategy = WebStrategies.inst.resolve(finishEndpoint, finishEndpointParam);
                if (logDebugEnabled) {
                    logger.logDebug("Using web strategy: " + strategy);
                }
                successHolder = new boolean[1];
                // Finals tie the callback to this flow's latch and result, even if a later flow
                // replaces the static fields.
                final CountDownLatch flowCdl = cdl;
                final boolean[] flowSuccess = successHolder;
                strategy.startSaml2Authentication(appContext, finishEndpoint, finishEndpointParam, certificateRequestHandler, new SAML2AuthenticationCompleteCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        if (logDebugEnabled) {
                            logger.logDebug("SAML2 web strategy returned with result (success) '" + success + "' for finish endpoint: " + finishEndpoint);
                        }
                        // Clearing the endpoint lets callers waiting for a different endpoint
                        // start their own flow.
                        currentEndpoint = null;
                        flowSuccess[0] = success;
                        flowCdl.countDown();
                    }
                });
            } catch (RuntimeException e) {
                // If starting fails, the endpoint is cleared, waiters are released and the lock is
                // dropped before rethrowing, so no caller blocks forever.
                currentEndpoint = null;
                cdl.countDown();
                LOCK.unlock();
                throw e;
            }
            if (logDebugEnabled) {
                logger.logDebug("Web strategy invoked for authenticating against target finish endpoint: " + finishEndpoint);
            }
        }
        // Copied while still locked, so the wait and the result below belong to the flow this
        // caller started or joined.
        CountDownLatch localCdl = cdl;
        boolean[] lSuccess = successHolder;
        LOCK.unlock();

        if (logDebugEnabled) {
            logger.logDebug("Awaiting for UI flow to finish authentication to target finish endpoint: " + finishEndpoint);
        }

        try {
            localCdl.await();
        } catch (InterruptedException ie) {
            if (logErrorEnabled) {
                logger.logError("Waiting on latch was interrupted when waiting for the UI flow of the target finish endpoint to complete: " + finishEndpoint,
                        ie);
            }
            throw new IllegalStateException("Waiting on latch was interrupted", ie);
        }
        if (logDebugEnabled) {
            logger.logDebug("Target finish endpoint UI flow completed: " + finishEndpoint);
        }

        // True only if the completion callback reported success.
        return lSuccess[0];
    }

    SAML2ResponseFilter(List<SAML2ConfigProvider> providers, Context appContext) {
        this.providers = providers;
        this.appContext = appContext;
        this.logger = Supportability.getInstance().getClientLogger(appContext, "com.sap.smp.authflows");
    }

    @Override
    public Object filter(IReceiveEvent ev, IResponseFilterChain chain) throws IOException {
        if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
            logger.logDebug("Asking for SAML2 configuration from provider.");
        }
        SAML2Config config = null;

        for (SAML2ConfigProvider provider : providers) {
            config = provider.onSAML2Challenge(ev);
            if (config != null) {
                break;
            }
        }

        // Passing false fetches the state map without creating it, so it is null for conversations
        // that never succeeded.
        ConcurrentMap<String, Object> stateMap = ev.getConversationContext().getStateMap(SAML2ResponseFilter.class.getSimpleName(), false);

        if (hasSAMLChallenge(ev, config)) {
            // The success marker means this conversation was already answered and restarted, yet
            // the challenge came back, so it is cancelled to avoid an endless loop.
            if ((stateMap != null) && (stateMap.containsKey(SUCCESS_INDICATOR))) {
                return SAML2AuthCancellation.DOUBLE_CHALLENGE;
            }

            if (config == null) {
                if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
                    logger.logDebug("No SAML2 config has been provided. Unable to respont to challenge. Cancelling conversation.");
                }
                return SAML2AuthCancellation.NO_CONFIG;
            }

            // Blocks this thread until the web flow for the config's finish endpoint completes.
            if (performSaml2Authentication(
                    logger,
                    ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel()),
                    ClientLogLevel.ERROR.isEnabled(logger.getLogLevel()),
                    appContext,
                    config.finishEndpoint, config.finishEndpointParam,
                    config.certificateRequestHandler)) {
                if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
                    logger.logDebug("SAML2 challenge has been successfully answered. Restarting conversation.");
                }
                // The state map is created only here, on the first success.
                if (stateMap == null) {
                    stateMap = ev.getConversationContext().getStateMap(SAML2ResponseFilter.class.getSimpleName(), true);
                }
                stateMap.put(SUCCESS_INDICATOR, true);
                return RESTART_SIGNAL;
            } else {
                if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
                    logger.logDebug("Unable to answer SAML2 challenge successfully (most likely: authentication has failed in the WebView). Cancelling conversation.");
                }
                return SAML2AuthCancellation.UNSUCCESSFUL_AUTH;
            }
        } else {
            // A normal response clears the marker, so a later challenge in the same conversation
            // can be answered again.
            if (stateMap != null) {
                stateMap.remove(SUCCESS_INDICATOR);
            }
            return chain.filter();
        }
    }

    @Override
    public Object getDescriptor() {
        return FilterDescriptors.SAML2_RESPF;
    }

    /**
     * Checks run from cheapest to most costly, with the body read last. Example: a 200 response
     * with Content-Type "text/html; charset=UTF-8" and no SAMLRequest query parameter goes on to
     * body inspection; a 401, or a response of type "application/json", returns false at once.
     */
    private boolean hasSAMLChallenge(IReceiveEvent ev, SAML2Config config) {
        // A configured identifying header decides the result by itself, before the status and
        // content-type checks; an empty or null header name skips this shortcut.
        if ((config != null) && (config.header != null) && (config.header.length() > 0)
                && ev.getResponseHeaders().containsKey(config.header)) {
            if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
                logger.logDebug("SAML2 challenge detected using identifying header: " + config.header);
            }
            return true;
        }
        if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
            logger.logDebug("Inspecting response for SAML2 challenge.");
        }
        // Challenge check #1: response status code is < 400
        if (ev.getResponseStatusCode() >= 400) {
            if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
                logger.logDebug("Response status code is >= 400 --> no SAML2 challenge. Status code: " +
                        ev.getResponseStatusCode());
            }
            return false;
        }

        // Challenge check #2: content type == "text/html"
        final String CONTENT_TYPE_HEADER_NAME = "Content-Type";
        List<String> contentTypeHeader = ev.getResponseHeaders().get(CONTENT_TYPE_HEADER_NAME);
        if ((contentTypeHeader != null) && (!contentTypeHeader.isEmpty())) {
            String contentType = contentTypeHeader.get(0);
            // Only the first Content-Type value is checked, and startsWith accepts values with
            // parameters such as a charset.
            if ((contentType != null) && (contentType.startsWith("text/html"))) {
                // HTML content: continue with the inspection below
            } else {
                if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
                    logger.logDebug("Response content type is not 'text/html' --> no SAML2 challenge. Content type: " +
                            contentType);
                }
                return false;
            }
        } else {
            if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
                logger.logDebug("Response content type is not present --> no SAML2 challenge.");
            }
            return false;
        }

        logger.logDebug("URL :" + ev.getResponseURL().toExternalForm());
        // Plain, case-sensitive substring search in the query; for example "a=1&SAMLRequest=xyz"
        // counts as a challenge.
        if ((ev.getResponseURL().getQuery() != null) && (ev.getResponseURL().getQuery().indexOf(SAMLREQUEST) != -1)) {
            if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
                logger.logDebug("Found " + SAMLREQUEST + " parameter in request query params. SAML2 challenge detected");
            }
            return true;
        }

        // Challenge check #3: response body is HTML form indicating SAML2 challenge
        final BoundedBufferedReader boundedReader = new BoundedBufferedReader(ev.getReader());
        StringBuilder responseBody = new StringBuilder();
        String line;
        try {
            while ((line = boundedReader.readLine()) != null) {
                responseBody.append(line).append("\n");
            }
        } catch (IOException e) {
            if (ClientLogLevel.ERROR.isEnabled(logger.getLogLevel())) {
                logger.logError("Error reading response body line-by-line. SAML2 challenge detection failed.",
                        e);
            }
            return false;
        }

        Matcher inputSearchMatcher = INPUT_PATTERN.matcher(responseBody);
        Matcher inputEndMatcher = INPUT_END_PATTERN.matcher(responseBody);
        Matcher samlChallengeMatcher = SAML_CHALLENGE_PATTERN.matcher(responseBody);

        boolean sapChallengeFound = false;

        // iterate over <input> elements
        while (inputSearchMatcher.find() && !sapChallengeFound) {
            int currentInputFrom = inputSearchMatcher.start();
            // find the end of the current <input>
            if (inputEndMatcher.find(currentInputFrom)) {
                // check whether the current input element is the SAML2 authentication request input
                samlChallengeMatcher.region(currentInputFrom, inputEndMatcher.start());
                if (samlChallengeMatcher.find()) {
                    sapChallengeFound = true;
                }
            }

        }

        if (sapChallengeFound) {
            logger.logDebug("SAML2 challenge was detected by inspection of the HTML response body.");
        } else {
            logger.logDebug("No SAML2 challenge was detected after inspecting the HTML response body.");
        }

        return sapChallengeFound;
    }

    static private final String SUCCESS_INDICATOR = "success_indicator";
    static private final String SAMLREQUEST = "SAMLRequest";
}
