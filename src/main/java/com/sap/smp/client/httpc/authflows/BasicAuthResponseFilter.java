package com.sap.smp.client.httpc.authflows;

import android.content.Context;

import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.filters.IResponseFilter;
import com.sap.smp.client.httpc.filters.IResponseFilterChain;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Response filter to redo requests with Basic-Authentication credentials.
 * <p>
 * This filter inspects incoming response messages for the <code>WWW-Authenticate</code>
 * header. If the response contains that header, and its value starts with the <code>"Basic"</code>
 * keyword, then an instance of {@link UsernamePasswordToken} is requested from
 * the {@link UsernamePasswordProvider} instances.
 * <p>
 * If an {@link UsernamePasswordToken} could be obtained, then it is stored in the conversation
 * context and the conversation is <em>restarted</em>. Otherwise the conversation is cancelled.
 */
class BasicAuthResponseFilter implements IResponseFilter {

	private static final String WWW_AUTH = "WWW-Authenticate";

	private final List<UsernamePasswordProvider> providers;
	private final ClientLogger logger;

	BasicAuthResponseFilter(final List<UsernamePasswordProvider> providers, final Context context) {
		this.providers = providers;
		this.logger = Supportability.getInstance().getClientLogger(context, 
				CommonAuthFlowsConfigurator.LOGGER_ID);
	}

	public Object filter(IReceiveEvent receiveEvent,
			IResponseFilterChain filterChain) throws IOException {
		// The header name is matched exactly as stored in the map, and only the first value of the
		// header is inspected.
		if(receiveEvent.getResponseHeaders().containsKey(WWW_AUTH)) {
			String value = receiveEvent.getResponseHeaders().get(WWW_AUTH).get(0);
			// The check is case-sensitive, so a challenge starting "basic" is passed on to the
			// next filter.
			if(value.startsWith("Basic")) {
				if(ClientLogLevel.DEBUG.isEnabled(this.logger.getLogLevel())) this.logger.logDebug("Asking for user credentials from provider.");
				Object credentials = null;
				for(UsernamePasswordProvider p : this.providers) {
					credentials = p.onCredentialsNeededForChallenge(receiveEvent);
					if(null != credentials) break;
				}
				// A null result from all providers, or an object of another type, fails this check
				// and cancels the conversation.
				if(credentials instanceof UsernamePasswordToken) {
					// Passing true creates the state map if absent, so the credentials survive
					// into the restarted conversation where the request filter reads them.
					Map<String, Object> ccMap = receiveEvent.getConversationContext().getStateMap(
							CommonAuthFlowsConfigurator.BASIC_AUTH_CREDENTIALS, true);
					ccMap.put(CommonAuthFlowsConfigurator.BASIC_AUTH_CREDENTIALS, credentials);
					if(ClientLogLevel.DEBUG.isEnabled(this.logger.getLogLevel())) this.logger.logDebug("User credentials has been successfully stored into conversation context. Restarting conversation.");
					// The restart resends the request; the request filter then adds the stored
					// credentials to it.
					return RESTART_SIGNAL;
				} else {
					if(ClientLogLevel.DEBUG.isEnabled(this.logger.getLogLevel())) this.logger.logDebug("No user credentials have been provided. Cancelling conversation.");
					return new BasicAuthCancellation(true, credentials);
				}
			} else {
				// WWW-Auth different from Basic
				return filterChain.filter();
			}
		} else {
			// no auth required
			return filterChain.filter();
		}
	}

	public Object getDescriptor() {
		return FilterDescriptors.BASIC_AUTH_RESPF;
	}

}
