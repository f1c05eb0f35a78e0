package com.sap.smp.client.httpc.authflows.oauth2;

import com.sap.smp.client.httpc.IContext;

import java.util.Map;

/**
 * The OAuth2 state of a conversation: the server support that recognized the challenge and the tokens sent.
 */
final class OAuth2FlowState {

	/**
	 * Naming the map after the class keeps it apart from other state maps in the same context.
	 */
	private static final String STATE_MAP_ID = OAuth2FlowState.class.getName();

	private static final String STATE_KEY = "state";

	final OAuth2ServerSupport winningServerSupport;

	OAuth2TokenWrapper usedTokens;

	/**
	 * Whether the tokens come from a flow of this conversation rather than from the storage.
	 */
	boolean areTokensNew;

	OAuth2FlowState(OAuth2ServerSupport winningServerSupport) {
		this.winningServerSupport = winningServerSupport;
	}

	/**
	 * @return the state saved in the conversation context, or null.
	 */
	static OAuth2FlowState stateFromContext(IContext context) {
		// Passing false does not create the map, so a conversation without saved state gets null.
		Map<String, Object> map = context.getStateMap(STATE_MAP_ID, false);
		return map == null ? null : (OAuth2FlowState) map.get(STATE_KEY);
	}

	void saveToContext(IContext context) {
		// Passing true creates the map if needed; a second save replaces the earlier state.
		context.getStateMap(STATE_MAP_ID, true).put(STATE_KEY, this);
	}
}
