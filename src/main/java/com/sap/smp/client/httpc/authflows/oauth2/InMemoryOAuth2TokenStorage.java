/*
 * Keeps OAuth2 tokens by key in a concurrent map held by this object and answers each call with an
 * already completed future, so callers never wait.
 */
package com.sap.smp.client.httpc.authflows.oauth2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * Keeps OAuth2 tokens in memory for the life of the process.
 */
public class InMemoryOAuth2TokenStorage implements OAuth2TokenStorage {

	private final Map<String, OAuth2TokenWrapper> tokens = new ConcurrentHashMap<String, OAuth2TokenWrapper>();

	@Override
	public Future<OAuth2TokenWrapper> tokensForKey(String key) {
		return new CompletedFuture<OAuth2TokenWrapper>(tokens.get(key));
	}

	@Override
	public Future<Boolean> saveTokens(String key, OAuth2TokenWrapper tokens) {
		// Saving null removes the key, since the map rejects null values; a later lookup then
		// yields a future of null.
		if (tokens == null) {
			this.tokens.remove(key);
		} else {
			this.tokens.put(key, tokens);
		}
		return new CompletedFuture<Boolean>(true);
	}

	@Override
	public Future<Boolean> removeAllTokens() {
		tokens.clear();
		return new CompletedFuture<Boolean>(true);
	}
}
