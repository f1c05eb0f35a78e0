package com.sap.smp.client.httpc.authflows;

import android.content.Context;

import com.sap.smp.client.httpc.authflows.webstrategies.OTPAuthenticationCompleteCallback;
import com.sap.smp.client.httpc.authflows.webstrategies.WebStrategies;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.filters.IResponseFilter;
import com.sap.smp.client.httpc.filters.IResponseFilterChain;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

/**
 * IResponseFilter implementation for answering one-time password challenges.
 * <p>
 * A response whose header {@link OTPConfig#header} has the value {@link OTPConfig#headerValue} is a challenge. The
 * login then runs in the resolved {@link com.sap.smp.client.httpc.authflows.webstrategies.OTPWebStrategy} on the
 * URL of the response, while the conversation waits; on success the conversation is restarted.
 */
public class OTPResponseFilter implements IResponseFilter {

	/**
	 * Cancellation results of this filter.
	 */
	enum Cancellation {
		DOUBLE_CHALLENGE, UNSUCCESSFUL_AUTH
	}

	private static final String SUCCESS_INDICATOR = "success_indicator";

	/**
	 * Only one login runs at a time, process-wide.
	 */
	private static final ReentrantLock LOCK = new ReentrantLock();

	/**
	 * Counts successful logins, so a conversation that waited for another login restarts without a login of its own.
	 */
	private static volatile int successCount;

	private final List<OTPConfigProvider> providers;
	private final Context appContext;
	private final ClientLogger logger;

	public OTPResponseFilter(List<OTPConfigProvider> providers, Context appContext) {
		this.providers = providers;
		this.appContext = appContext;
		this.logger = Supportability.getInstance().getClientLogger(appContext, CommonAuthFlowsConfigurator.LOGGER_ID);
	}

	@Override
	public Object filter(IReceiveEvent ev, IResponseFilterChain chain) throws IOException {
		OTPConfig config = null;
		// The first provider with a configuration wins, so the order of the list matters.
		for (OTPConfigProvider provider : providers) {
			config = provider.onOTPChallenge(ev);
			if (config != null) {
				break;
			}
		}
		// Per conversation, so the marker survives the restart that follows a login.
		ConcurrentMap<String, Object> stateMap = ev.getConversationContext().getStateMap(OTPResponseFilter.class.getSimpleName(), true);
		if (config == null || !isChallenge(ev, config)) {
			// Any response that is no challenge clears the marker, so a later challenge gets a
			// fresh login.
			stateMap.remove(SUCCESS_INDICATOR);
			return chain.filter();
		}
		// A challenge right after a successful login would loop.
		if (stateMap.containsKey(SUCCESS_INDICATOR)) {
			return Cancellation.DOUBLE_CHALLENGE;
		}
		if (performOTPAuthentication(ev.getResponseURL().toExternalForm(), config)) {
			stateMap.put(SUCCESS_INDICATOR, true);
			return RESTART_SIGNAL;
		}
		return Cancellation.UNSUCCESSFUL_AUTH;
	}

	@Override
	public Object getDescriptor() {
		return FilterDescriptors.OTP_RESPF;
	}

	private boolean isChallenge(IReceiveEvent ev, OTPConfig config) {
		List<String> values = ev.getResponseHeaders().get(config.header);
		// Only the first value of the header is compared; a missing header means no challenge.
		return values != null && !values.isEmpty() && config.headerValue.equalsIgnoreCase(values.get(0));
	}

	/**
	 * Runs the login and blocks until the web strategy calls back.
	 */
	private boolean performOTPAuthentication(String finishEndpoint, OTPConfig config) {
		// Read before locking, so a login finishing while this thread waits shows up: 3 read, 4
		// once locked. Failed logins do not count, so waiters behind one run their own.
		int seenSuccesses = successCount;
		LOCK.lock();
		try {
			if (successCount != seenSuccesses) {
				// Another conversation logged in while this one waited for the lock.
				return true;
			}
			if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
				logger.logDebug("OTP challenge detected. Starting the login for: " + finishEndpoint);
			}
			final CountDownLatch latch = new CountDownLatch(1);
			// An array because the callback can only capture effectively final locals; await after
			// countDown makes the written value visible here.
			final boolean[] success = new boolean[1];
			WebStrategies.inst.resolve(finishEndpoint, config.finishEndpointParam, config.redirectToOriginalUrl)
					.startOTPAuthentication(appContext, finishEndpoint, config.finishEndpointParam, config.redirectToOriginalUrl,
							new OTPAuthenticationCompleteCallback() {
								@Override
								public void onComplete(boolean result) {
									success[0] = result;
									latch.countDown();
								}
							});
			try {
				// No timeout, and the lock stays held, so other challenged conversations wait
				// until the callback comes.
				latch.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException("Waiting for the OTP login was interrupted", e);
			}
			if (success[0]) {
				// Only changed under LOCK, so the non-atomic increment of the volatile loses no
				// count.
				successCount++;
			}
			return success[0];
		} finally {
			LOCK.unlock();
		}
	}
}
