package com.sap.smp.client.httpc.authflows;

import android.content.Context;
import android.util.Base64;

import com.sap.smp.client.httpc.authflows.observers.IBasicAuthCredentialsObserver;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.filters.IRequestFilter;
import com.sap.smp.client.httpc.filters.IRequestFilterChain;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * Request filter to enrich requests with Basic-Authentication credentials.
 * <p>
 * Upon a request passing through this filter, user credentials are extracted from the
 * conversation context. If no credentials were found, the 
 * {@link UsernamePasswordProvider} instances associated with this filter are invoked. If a provider
 * delivers a valid credentials object ({@link UsernamePasswordToken}), then this is 
 * serialized in Base64 format and added into the request's <code>Authorization</code> header.
 */
class BasicAuthRequestFilter implements IRequestFilter {

	private final List<UsernamePasswordProvider> providers;
	private final ClientLogger logger;

	BasicAuthRequestFilter(final List<UsernamePasswordProvider> providers, final Context context) {
		this.providers = providers;
		this.logger = Supportability.getInstance().getClientLogger(context, 
				CommonAuthFlowsConfigurator.LOGGER_ID);
	}

	public Object filter(ISendEvent sendEvent, IRequestFilterChain filterChain) {
		Object credentials = null;
		// Passing false means no state map is created when none exists yet; null then means no
		// stored credentials.
		Map<String, Object> ccMap = sendEvent.getConversationContext().getStateMap(
				CommonAuthFlowsConfigurator.BASIC_AUTH_CREDENTIALS, false);
		if(null != ccMap) {
			credentials = 
					ccMap.get(CommonAuthFlowsConfigurator.BASIC_AUTH_CREDENTIALS);
		}
		if(null != credentials) {
			// credential are there
		} else {
			if(ClientLogLevel.DEBUG.isEnabled(this.logger.getLogLevel())) this.logger.logDebug("No user credentials in context. Getting them from provider.");
			// Providers are asked in registration order and the first non-null answer is used,
			// even if it is not a UsernamePasswordToken.
			for(UsernamePasswordProvider p : this.providers) {
				credentials = p.onCredentialsNeededUpfront(sendEvent);
				if(null != credentials) break;
			}
		}
		if(null != credentials) {
			if(credentials instanceof UsernamePasswordToken) {
				if(ClientLogLevel.DEBUG.isEnabled(this.logger.getLogLevel())) this.logger.logDebug("Adding user credentials to request headers.");
				UsernamePasswordToken upt = (UsernamePasswordToken) credentials;
				StringBuilder sb = new StringBuilder();
				sb.append(upt.username);
				sb.append(':');
				sb.append(upt.password);
				// NO_WRAP keeps the Base64 value on one line; a line break would corrupt the
				// header. Example: user "a", password "b" gives "Basic YTpi".
				String encodedCredentials = Base64.encodeToString(sb.toString().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
				
				sendEvent.getRequestHeaders().put("Authorization", "Basic " + encodedCredentials );
				
				if(ClientLogLevel.DEBUG.isEnabled(this.logger.getLogLevel())) this.logger.logDebug("Invoking observers.");
				// An exception from one observer is logged and does not stop the other observers
				// or the request.
				for(IBasicAuthCredentialsObserver observer : sendEvent.getObserversByType(IBasicAuthCredentialsObserver.class)) {
					try {
						observer.observeCredentials(sendEvent.getManagerContext().getName(), sendEvent.getConversationContext().getName(), 
								sendEvent.getRequestURL(), upt);
					} catch (Exception e) {
						if(ClientLogLevel.ERROR.isEnabled(this.logger.getLogLevel())) this.logger.logError("Error invoking observers", e);
					}
				}
				
				return filterChain.filter();
			} else { // not a valid credential token object
				// A non-null object of another type cancels the request instead of sending it
				// without credentials.
				return new BasicAuthCancellation(false, credentials);
			}
		} else {
			if(ClientLogLevel.DEBUG.isEnabled(this.logger.getLogLevel())) this.logger.logDebug("No user credentials have been provided. Continuing with next filter.");
			return filterChain.filter();
		}
	}

	public Object getDescriptor() {
		return FilterDescriptors.BASIC_AUTH_REQF;
	}

}
