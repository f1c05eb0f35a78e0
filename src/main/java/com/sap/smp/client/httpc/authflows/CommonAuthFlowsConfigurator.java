package com.sap.smp.client.httpc.authflows;

import android.content.Context;
import android.util.Log;

import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.IManagerConfigurator;
import com.sap.smp.client.httpc.authflows.oauth2.InMemoryOAuth2TokenStorage;
import com.sap.smp.client.httpc.authflows.oauth2.OAuth2RequestFilter;
import com.sap.smp.client.httpc.authflows.oauth2.OAuth2ResponseFilter;
import com.sap.smp.client.httpc.authflows.oauth2.OAuth2ServerSupport;
import com.sap.smp.client.httpc.authflows.oauth2.OAuth2TokenManager;
import com.sap.smp.client.httpc.authflows.oauth2.OAuth2TokenStorage;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.version.httpconvauthflows.ComponentVersion;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Manager Configurator for the authentication flows.
 * <p>
 * Configure an instance of this class with configuration providers with the
 * <em>configurator module</em> to configure specific authentication flows.
 * 
 */
public final class CommonAuthFlowsConfigurator implements IManagerConfigurator {

	/**
	 * Key used both for the state map name and for the entry inside it, shared by the basic-auth
	 * request and response filters.
	 */
	static final String BASIC_AUTH_CREDENTIALS = "BASIC_AUTH_CREDENTIALS";

	public static final String LOGGER_ID = "com.sap.smp.authflows";

	private final List<UsernamePasswordProvider> upProviders = new ArrayList<UsernamePasswordProvider>();

	private final List<SAML2ConfigProvider> saml2ConfigProviders = new ArrayList<SAML2ConfigProvider>();
	
	private final List<OTPConfigProvider> otpConfigProviders = new ArrayList<OTPConfigProvider>();

	private final List<OAuth2ServerSupport> oauth2ServerSupports = new ArrayList<OAuth2ServerSupport>();

	private OAuth2TokenStorage tokenStorage = new InMemoryOAuth2TokenStorage();

	private OAuth2TokenManager tokenManager;

	private final Context appContext;

	private final ClientLogger logger;

	/**
	 * Creates an instance of CommonAuthFlowsConfigurator.
	 * 
	 * @param context the Android context, used for initializing the logger.
	 */
	public CommonAuthFlowsConfigurator(final Context context) {
		// Only the application context is kept, so filters do not hold on to an activity.
		this.appContext = context.getApplicationContext();
		boolean infoDone = false;
		try {
			this.logger = Supportability.getInstance().getClientLogger(context,
					CommonAuthFlowsConfigurator.LOGGER_ID);
			if(ClientLogLevel.INFO.isEnabled(this.logger.getLogLevel())) {
				this.logger.logInfo(ComponentVersion.getAllInfo());
				infoDone = true;
			}
		} finally {
			// The version info is written to the Android log whenever the client logger did not
			// log it, including when obtaining the logger throws.
			if(!infoDone) {
				Log.i(LOGGER_ID, ComponentVersion.getAllInfo());
			}
		}
	}

	public HttpConversationManager configure(
			HttpConversationManager httpConversationManager) {
		// Filters are added only for flows that have providers, and each filter receives the live
		// provider list, so providers added after configure still take part.
		if (!this.upProviders.isEmpty()) {
			httpConversationManager.addFilter(new BasicAuthRequestFilter(
					this.upProviders, this.appContext));
			httpConversationManager.addFilter(new BasicAuthResponseFilter(
					this.upProviders, this.appContext));
		}
		if (!this.saml2ConfigProviders.isEmpty()) {
			httpConversationManager.addFilter(new SAML2ResponseFilter(
					this.saml2ConfigProviders, this.appContext));
		}
		if (!this.otpConfigProviders.isEmpty()) {
			httpConversationManager.addFilter(new OTPResponseFilter(
					this.otpConfigProviders, this.appContext));
		}
		if (!this.oauth2ServerSupports.isEmpty()) {
			// Both OAuth2 filters share the configurator's current token storage; storage set
			// after configure is not seen by them.
			httpConversationManager.addFilter(new OAuth2ResponseFilter(this.oauth2ServerSupports, this.appContext, tokenStorage));
			httpConversationManager.addFilter(new OAuth2RequestFilter(this.oauth2ServerSupports, this.appContext, tokenStorage));
		}
		return httpConversationManager;
	}

	/**
	 * Configures basic-authentication support for the manager under
	 * configuration using the provided {@link UsernamePasswordProvider} instance.
	 * <p>
	 * Multiple invocations of this method register multiple providers.
	 * 
	 * @param provider
	 *            The {@link UsernamePasswordProvider} to configure for basic authentication support.
	 * @return this CommonAuthFlowsConfigurator instance.
	 */
	public CommonAuthFlowsConfigurator supportBasicAuthUsing(final UsernamePasswordProvider provider) {
		this.upProviders.add(provider);
		return this;
	}

	/**
	 * Configures SAML2 support for the manager under
	 * configuration using the provided {@link SAML2ConfigProvider} instance.
	 * <p>
	 * Multiple invocations of this method register multiple providers.
	 * 
	 * @param provider
	 *            The {@link SAML2ConfigProvider} to configure for SAML2 support.
	 * @return this CommonAuthFlowsConfigurator instance.
	 */
	public CommonAuthFlowsConfigurator supportSaml2AuthUsing(final SAML2ConfigProvider provider) {
		this.saml2ConfigProviders.add(provider);
		return this;
	}

	/**
	 * Configures OAuth2 support for the manager under
	 * configuration using the provided {@link OAuth2ServerSupport} instance.
	 * <p>
	 * Multiple invocations of this method register multiple server supports.
	 * 
	 * @param oauth2ServerSupport
	 *            The {@link OAuth2ServerSupport} to configure for OAuth2 support.
	 * @return this CommonAuthFlowsConfigurator instance.
	 */
	public CommonAuthFlowsConfigurator supportOAuth2Using(final OAuth2ServerSupport oauth2ServerSupport) {
		this.oauth2ServerSupports.add(oauth2ServerSupport);
		// The token manager is rebuilt on each call over a copy of the server supports, so it only
		// knows the supports registered so far.
		tokenManager = new OAuth2TokenManager(tokenStorage,
				new LinkedList<OAuth2ServerSupport>(oauth2ServerSupports),
				logger);
		return this;
	}

	/**
	 * Overrides the default implementation of {@link OAuth2TokenStorage}
	 * ({@link InMemoryOAuth2TokenStorage}) used to store tokens for all OAuth2
	 * flows.
	 * 
	 * @param tokenStorage the OAuth2TokenStorage used to store all OAuth2 tokens for OAuth2 flows
	 * @return this CommonAuthFlowsConfigurator instance.
	 */
	public CommonAuthFlowsConfigurator setTokenStorage(final OAuth2TokenStorage tokenStorage) {
		// Null restores a fresh in-memory storage; tokens held by the previous storage are not
		// carried over.
		if (null != tokenStorage) {
			this.tokenStorage = tokenStorage;
		} else {
			this.tokenStorage = new InMemoryOAuth2TokenStorage();
		}
		// The token manager is rebuilt only when OAuth2 is configured, so it stays null until
		// supportOAuth2Using is called.
		if (!oauth2ServerSupports.isEmpty()) {
			tokenManager = new OAuth2TokenManager(this.tokenStorage,
					new LinkedList<OAuth2ServerSupport>(oauth2ServerSupports),
					logger);
		}
		return this;
	}

	/**
	 * Retrieves the OAuth 2.0 token manager.
	 * 
	 * @return OAuth 2.0 token manager, or <code>null</code> if the manager is
	 *         not configured for OAuth 2.0
	 */
	public OAuth2TokenManager getTokenManager() {
		return tokenManager;
	}

	/**
	 * Configures support for OTP responses.
	 * 
	 * @param otpConfigProvider
	 *            the OTPConfigProvider used in the OTP flow.
	 * @return this CommonAuthFlowsConfigurator instance.
	 */
	public CommonAuthFlowsConfigurator supportOTPUsing(
			final OTPConfigProvider otpConfigProvider) {
		this.otpConfigProviders.add(otpConfigProvider);
		return this;
	}

}
