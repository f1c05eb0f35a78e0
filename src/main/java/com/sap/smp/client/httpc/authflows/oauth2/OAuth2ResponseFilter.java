package com.sap.smp.client.httpc.authflows.oauth2;

import android.content.Context;
import android.net.Uri;

import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.filters.IResponseFilter;
import com.sap.smp.client.httpc.filters.IResponseFilterChain;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * An OAuth2 response filter
 */
public class OAuth2ResponseFilter implements IResponseFilter {

	private OAuth2TokenStorage tokenStorage;
	private final List<OAuth2ServerSupport> serverSupports;
	private final Context appContext;
	private final ClientLogger logger;

	/**
	 * The basic constructor
	 * @param supports - a list of OAuth2 supported servers
	 * @param appContext - An Android application context
	 * @param storage - An OAuth2 token storage
	 */
	public OAuth2ResponseFilter(List<OAuth2ServerSupport> supports, Context appContext,
			OAuth2TokenStorage storage) {
		this.tokenStorage = storage;
		this.serverSupports = supports;
		this.appContext = appContext;
		logger = Supportability.getInstance().getClientLogger(appContext,
				"com.sap.smp.authflows");
	}

	/* (non-Javadoc)
	 * @see com.sap.smp.client.httpc.filters.IResponseFilter#filter(com.sap.smp.client.httpc.events.IReceiveEvent, com.sap.smp.client.httpc.filters.IResponseFilterChain)
	 */
	@Override
	public Object filter(IReceiveEvent res, IResponseFilterChain nextFilter)
			throws IOException {

		Uri androidUri = Uri.parse(res.getResponseURL().toString());

		OAuth2FlowState state = OAuth2FlowState.stateFromContext(res.getConversationContext());

		/////////////////////////////////////////////////////////////////////////////
		// NON-OAUTH2 FLOW
		/////////////////////////////////////////////////////////////////////////////
		if (state == null) {
			// This block is executed if the OAuth2 flow is not in progress.

			if (!isInterestingResponse(res)) {
				if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
					logger.logDebug("HTTP response cannot be OAuth2-related. Response: "
							+ res.getResponseStatusCode());
				}
				// Codes outside 400 to 499 never start a flow, and the support objects are not
				// queried for them.
				return nextFilter.filter();
			}

			OAuth2ServerSupport supportObject = OAuth2UserExitHelper.serverSupportForUrl(
					serverSupports, androidUri, logger);

			if (supportObject != null) {
				// The URI is definitely supported, so we can check the response's status,
				// headers and body to find out whether the challenge has been sent.
				// DO NOT supply wrong/unsupported URIs to canRecognizeChallengeInResponse().

				if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
					logger.logDebug("The " + androidUri.toString()
							+ " endpoint is supported. Server support object: " + supportObject);
				}

				// Only called once the URL is known to be supported, as the support contract
				// requires.
				boolean isOAuth2Challenge = supportObject.canRecognizeChallengeInResponse(res);

				if (!isOAuth2Challenge) {
					if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
						logger.logDebug("Suspicious response turns out not to be an OAuth2 challenge. Response: "
								+ res.getResponseStatusCode());
					}
					return nextFilter.filter();// false challenge
				}

				/////////////////////////////////////////////////////////////////////////////
				// START OAUTH2
				/////////////////////////////////////////////////////////////////////////////

				if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
					logger.logDebug("A server support recognized an OAuth2 challenge. Server support: "
							+ supportObject
							+ " URL: "
							+ res.getResponseURL());
				}

				// A stored token is tried before any interactive flow, so the user is only
				// prompted when storage is empty or the token later fails.
				OAuth2TokenWrapper tokens = OAuth2UserExitHelper.readTokenForUrl(
						androidUri, supportObject, tokenStorage, logger);
				if (tokens != null) {
					if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
						String accessTokenValidity = (tokens.accessToken != null && tokens.accessToken
								.length() > 0) ? "valid"
								: "invalid";
								String refreshTokenValidity = (tokens.refreshToken != null && tokens.refreshToken
										.length() > 0) ? "valid"
												: "invalid";
												logger.logDebug("Token storage returned with an access token and a refresh token. Storage: "
														+ tokenStorage
														+ ". The access token is:"
														+ accessTokenValidity
														+ ". The refresh token is: "
														+ refreshTokenValidity);
					}
					// Provisionally attempt to access the resource using the stored token
					// If it fails, the whole flow will be started

					// The request was already sent, but since there was no OAuth2 token in it,
					// it can be re-sent.

					if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
						logger.logDebug("Retrying the request with the stored access token. URL: "
								+ res.getResponseURL());
					}

					// The state must be saved before restarting so the request filter adds the
					// stored token on the resent request.
					state = new OAuth2FlowState(supportObject);
					state.usedTokens = tokens;
					state.areTokensNew = false; // The tokens come from the storage

					state.saveToContext(res.getConversationContext());

					return RESTART_SIGNAL;

				} else {

					if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
						logger.logDebug("Token storage does not contain tokens for this request. Relaunching OAuth2 Authorization Code flow for the URL from scratch. Storage: "
								+ tokenStorage
								+ " URL: "
								+ res.getResponseURL());
					}

					// The flow writes a state with new tokens into the context, so the restarted
					// request uses them.
					boolean success = startAuthorizationFlow(supportObject, res);

					if (!success) {
						// Break the cycle of starting new OAuth2 flows.
						return OAuth2AuthCancellation.UNSUCCESSFUL_AUTH;
					} else {
						return RESTART_SIGNAL;
					}
				}

			} else {
				// Not a supported server
				if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
					logger.logDebug("The endpoint is not supported. The endpoint: " + androidUri);
				}
				// A 4xx response from an endpoint that no support object claims is no OAuth2
				// challenge, so it passes on down the chain.
				return nextFilter.filter();
			}

		} // End "OAuth2 is not in progress" branch of "if"

		/////////////////////////////////////////////////////////////////////////////
		// OAUTH2 FLOW IS IN PROGRESS
		/////////////////////////////////////////////////////////////////////////////
		else {

			OAuth2ServerSupport winningSupportObject = state.winningServerSupport;

			// The support object picked when the flow started decides here; the support list is
			// not searched again.
			if (!winningSupportObject.canRecognizeChallengeInResponse(res)) {
				// response is good, flow is complete, let it caller handle cases like 404

				if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
					logger.logDebug("Successful OAuth2 authorizationURL:"
							+ res.getResponseURL()
							+ "Token was:"
							+ (state.areTokensNew ? "new" : "stored"));
				}

				// Stored tokens are not saved again; only tokens from a flow that just succeeded
				// are persisted.
				if (state.areTokensNew) {
					String key = OAuth2UserExitHelper.composeTokenStorageKeyForUrl(
							androidUri, winningSupportObject);
					try {
						Future<Boolean> storeSuccess = tokenStorage.saveTokens(key,
								state.usedTokens);
						// get() blocks until the storage finishes; a failed or interrupted save is
						// only logged and the response still passes on.
						if (storeSuccess.get() && ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
							logger.logDebug("Storing newly acquired OAuth2 tokens in storage for the request was successful");
						}
					} catch (InterruptedException e) {
						if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
							logger.logDebug(e.getMessage());
						}
					} catch (ExecutionException e) {
						if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
							logger.logDebug(e.getMessage());
						}
					}
				}

				return nextFilter.filter();
			} else {

				// A challenge on a fresh token ends the flow, so a server that always challenges
				// cannot cause endless restarts.
				if (state.areTokensNew) {
					// new access token was already used and the response is still failure
					// There is nothing else we can do

					if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
						logger.logDebug("Unsuccessful OAuth2 authorization using new access token. Makes no sense to keep on trying. OAuth2 flow fails. URL:"
								+ res.getResponseURL());
					}
					return OAuth2AuthCancellation.UNSUCCESSFUL_AUTH;
				}

				if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
					logger.logDebug("Unsuccessful OAuth2 authorization using stored access token. URL"
							+ res.getResponseURL());
				}

				boolean success;
				// A missing refresh token goes straight to the authorization flow.
				if (state.usedTokens.refreshToken != null) {
					// Attempt refresh token flow
					if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
						logger.logDebug("Starting OAuth2 refresh token flow. URL: " + res.getResponseURL()
								+ " Support object: " + winningSupportObject);
					}
					success = startRefreshTokenFlow(winningSupportObject, res);

					if (!success) {
						// Attempt initial authentication
						if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
							logger.logDebug("Refresh token flow failed. Starting authorization flow. URL: "
									+ res.getResponseURL() + " Support object: " + winningSupportObject);
						}
						// A failed refresh falls back to a full authorization on the same winning
						// support object.
						success = startAuthorizationFlow(winningSupportObject, res);
					}
					else {
						if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
							logger.logDebug("Refresh token flow succeed. Restarting the conversation " + res.getResponseURL() + " Support object: " + winningSupportObject);
						}
					}

				} else {
					// Attempt initial authentication
					success = startAuthorizationFlow(winningSupportObject, res);
				}

				if (success) {
					return RESTART_SIGNAL;

				} else {
					return OAuth2AuthCancellation.UNSUCCESSFUL_AUTH;
				}
			}
		}
	}

	private BaseOAuth2FlowExecutor createOAuth2FlowForConfig(OAuth2Config config) {
		BaseOAuth2FlowExecutor executer = null;
		// Only authorization code configs get an executor; any other config, or null, returns
		// null.
		if (config instanceof OAuth2AuthCodeGrantConfig) {
			executer = new OAuth2AuthorizationCodeFlowExecutor(this.appContext, config);
		}
		return executer;
	}

	private boolean executeOAuth2Flow(BaseOAuth2FlowExecutor executer,
			OAuth2ServerSupport supportObject, IReceiveEvent res) {

		// Execute the flow
		OAuth2TokenWrapper tokens = null;
		try {
			// Blocks until the flow finishes; an interrupted or failed flow leaves tokens null and
			// is treated as failure.
			tokens = executer.executeFlow().get();
		} catch (InterruptedException e) {
			if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
				logger.logDebug(e.getMessage());
			}
		} catch (ExecutionException e) {
			if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
				logger.logDebug(e.getMessage());
			}
		}

		// Check if the flow executed successfully
		if (tokens != null) {
			if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
				String accessTokenValidity = (tokens.accessToken != null && tokens.accessToken
						.length() > 0) ? "valid"
						: "invalid";
						String refreshTokenValidity = (tokens.refreshToken != null && tokens.refreshToken
								.length() > 0) ? "valid"
										: "invalid Executer: " + String.valueOf(executer.getClass());
										logger.logDebug("Tokens have been successfully acquired. The access token is: "
												+ accessTokenValidity
												+ ". The refresh token is: "
												+
												refreshTokenValidity);
			}

			// check for null state

			OAuth2FlowState state = OAuth2FlowState.stateFromContext(res
					.getConversationContext());

			// When called from the non-OAuth2 branch there is no state yet, so one is created and
			// bound to the support object.
			if (state == null) {
				state = new OAuth2FlowState(supportObject);
				state.saveToContext(res.getConversationContext());
			}

			state.usedTokens = tokens;
			// Marking the tokens new means a further challenge ends the flow instead of retrying.
			state.areTokensNew = true;

			// Store tokens
			String key = OAuth2UserExitHelper.composeTokenStorageKeyForUrl(Uri.parse(res.getResponseURL().toString()),
					supportObject);
			// The save result is not awaited here; the response filter saves again after the
			// retried request succeeds.
			tokenStorage.saveTokens(key, tokens);
			return true;
		}
		if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
			logger.logDebug("Tokens could not have been acquired. Executer: " + String.valueOf(executer.getClass()));
		}
		return false;
	}

	private boolean startAuthorizationFlow(OAuth2ServerSupport supportObject,
			IReceiveEvent res) {
		OAuth2Config config = OAuth2UserExitHelper.acquireConfig(supportObject, res, this.logger);

		BaseOAuth2FlowExecutor executer = createOAuth2FlowForConfig(config);

		return executeOAuth2Flow(executer, supportObject, res);
	}

	private boolean startRefreshTokenFlow(OAuth2ServerSupport supportObject,
			IReceiveEvent res) {
		// Get refresh token from current flow state
		OAuth2FlowState state = OAuth2FlowState.stateFromContext(res.getConversationContext());
		String refreshToken = state.usedTokens.refreshToken;

		// Acquire valid oauth configuration
		OAuth2Config oAuthConfig = OAuth2UserExitHelper.acquireConfig(supportObject, res, this.logger);

		// Create new executer for given configuration
		BaseOAuth2FlowExecutor executer = new OAuth2RefreshTokenFlowExecutor(refreshToken, oAuthConfig, this.appContext);

		// Execute OAuth flow
		boolean refreshSuccessful = executeOAuth2Flow(executer, supportObject, res);
		if (!refreshSuccessful) {
			return false;
		}

		return true;
	}

	private boolean isInterestingResponse(IReceiveEvent res) {
		// This criterion is not strict enough to be
		// always right when recognizing OAuth challenges.
		// We can toss out definitely irrelevant codes,
		// but we cannot rely on this to do all the job.
		return res.getResponseStatusCode() < 500
				&& res.getResponseStatusCode() >= 400;
	}

	/* (non-Javadoc)
	 * @see com.sap.smp.client.httpc.filters.IResponseFilter#getDescriptor()
	 */
	@Override
	public Object getDescriptor() {
		return null;
	}

}
