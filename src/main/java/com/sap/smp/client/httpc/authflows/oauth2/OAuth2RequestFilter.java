package com.sap.smp.client.httpc.authflows.oauth2;

import android.content.Context;
import android.net.Uri;

import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.filters.IRequestFilter;
import com.sap.smp.client.httpc.filters.IRequestFilterChain;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.util.List;

/**
 * An OAuth2 request interceptor
 */
public class OAuth2RequestFilter implements IRequestFilter {

	final List<OAuth2ServerSupport> serverSupports;
	OAuth2TokenStorage tokenStorage;
	private final ClientLogger logger;

	/**
	 * The basic constructor
	 * @param supports - List of supported OAuth2 servers
	 * @param applicationContext - applicationContext
	 * @param storage - An OAuth2 token storage
	 */
	public OAuth2RequestFilter(List<OAuth2ServerSupport> supports, Context applicationContext,
			OAuth2TokenStorage storage) {
		this.serverSupports = supports;
		this.tokenStorage = storage;
		this.logger = Supportability.getInstance().getClientLogger(applicationContext,
				"com.sap.smp.authflows");
	}

	/* (non-Javadoc)
	 * @see com.sap.smp.client.httpc.filters.IRequestFilter#filter(com.sap.smp.client.httpc.events.ISendEvent, com.sap.smp.client.httpc.filters.IRequestFilterChain)
	 */
	@Override
	public Object filter(final ISendEvent req, final IRequestFilterChain nextFilter) {

		// A state in the conversation context means the response filter already matched a server
		// support, so the tokens it chose are reused here instead of looking them up again.
		OAuth2FlowState state = OAuth2FlowState.stateFromContext(req.getConversationContext());
		if (state != null) {
			/////////////////////////////////////////////////////////////////////////////
			// READ AND ADD TOKENS AFTER OAUTH2 CHALLENGE WAS RECOGNIZED
			/////////////////////////////////////////////////////////////////////////////
			String tokenForRequest = state.usedTokens.accessToken;
			// The header value is the token as held in the state; the token is not checked for
			// emptiness here.
			addAccessToken(tokenForRequest, state.areTokensNew, req);
		} else {
			/////////////////////////////////////////////////////////////////////////////
			// READ AND ADD TOKENS WITHOUT OAUTH2 CHALLENGE
			/////////////////////////////////////////////////////////////////////////////

			// Convert to Android Uri
			Uri androidURI = Uri.parse(req.getRequestURL().toString());
			// Only URLs claimed by some server support get a stored token; other requests pass
			// through unchanged.
			OAuth2ServerSupport supportObject = OAuth2UserExitHelper.serverSupportForUrl(
					serverSupports, androidURI, logger);

			if (supportObject != null) {
				// The URL is in the supported domain
				OAuth2TokenWrapper tokens = OAuth2UserExitHelper.readTokenForUrl(
						androidURI, supportObject, tokenStorage, logger);
				if (tokens != null) {
					// Provisionally attempt to access the resource using the stored token
					// If it fails, the whole flow will be started

					if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
						String accessTokenValidity = (tokens.accessToken != null && tokens.accessToken
								.length() > 0) ? "valid"
								: "invalid";
								String refreshTokenValidity = (tokens.refreshToken != null && tokens.refreshToken
										.length() > 0) ? "valid"
												: "invalid";
												logger.logDebug("Token storage returned with an access token and a refresh token. Storage: "
														+ tokenStorage
														+ ". The access token is: "
														+ accessTokenValidity
														+ ". The refresh token is: "
														+ refreshTokenValidity);
					}

					// Stored tokens are marked as not new, so a challenge on this request makes
					// the response filter try a refresh or a new flow instead of giving up.
					addAccessToken(tokens.accessToken, false, req);
					// Save state to context (for cases when the tokens are refreshed or new ones acquired).
					state = new OAuth2FlowState(supportObject);
					state.usedTokens = tokens;
					state.areTokensNew = false;
					// Saving the state here lets the response filter see which support object and
					// tokens were used for this request.
					state.saveToContext(req.getConversationContext());
				}
			}
		}

		return nextFilter.filter();
	}

	private void addAccessToken(String tokenForRequest, boolean newToken, ISendEvent req) {
		// Yields "Bearer abc" for the token "abc"; a null token yields "Bearer null".
		String bearerSubstring = String.format("Bearer %s", tokenForRequest);

		if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
			logger.logDebug("Adding access token. URL: " + req.getRequestURL()
					+ "Token status: " + (newToken ? "new" : "stored"));
		}

		// Put replaces any Authorization header already present, so a retried request carries only
		// the latest token.
		req.getRequestHeaders().put("Authorization",
				bearerSubstring);
	}

	/* (non-Javadoc)
	 * @see com.sap.smp.client.httpc.filters.IRequestFilter#getDescriptor()
	 */
	@Override
	public Object getDescriptor() {
		return null;
	}

}
