package com.sap.smp.client.httpc.authflows.oauth2;

import java.util.concurrent.Future;

/**
 * This interface is used internally in the SDK to work with the OAuth2 token storage.
 */
public interface OAuth2TokenStorage {
	/**
	 * This function retrieves the access token and (if present) the refresh token associated with the given storage key.
	 * @param key this parameter is the key
	 * @return The async op return Future for a OAuth2TokenWrapper. It is null if the tokens for the key are not found in storage.
	 */
	Future<OAuth2TokenWrapper> tokensForKey(String key);

	/**
	 * This function stores the access token and (if present) the refresh token for the given key.
	 * @param key this parameter is the key
	 * @param tokens this paramter is the OAuth2Tokens to save. Null indicates the storage under such key should be cleared.
	 * @return A future boolean method return value is true if the store completed successfully, and false otherwise.
	 */
	Future<Boolean> saveTokens(String key, OAuth2TokenWrapper tokens);

	/**
	 * This function removes all tokens from the storage.
	 *
	 * @return A future boolean method return value is true if the removal completed successfully, and false otherwise.
	 */
	Future<Boolean> removeAllTokens();
}
