package com.sap.smp.client.httpc.authflows.oauth2;

import android.net.Uri;

import com.sap.smp.client.supportability.ClientLogger;

import java.util.List;
import java.util.concurrent.Future;

/**
 * This class offers an attached consumer a facility to work with the OAuth2 token storage facility.
 */
public final class OAuth2TokenManager {

	private final OAuth2TokenStorage tokenStorage;
	private final List<OAuth2ServerSupport> serverSupports;
	private final ClientLogger logger;

	/**
	 * The basic constructor
	 * @param tokenStorage OAuth2 tokens storage
	 * @param supportObjects - The call stack for searching OAuth2 server support object
	 * @param logger A client logger function
	 */
	public OAuth2TokenManager(OAuth2TokenStorage tokenStorage, List<OAuth2ServerSupport> supportObjects, ClientLogger logger) {
		this.tokenStorage = tokenStorage;
		this.serverSupports = supportObjects;
		this.logger = logger;
	}

	/**
	 * This function deletes the OAuth2 tokens associated with a URL, if there are any.
	 * Note that this function may return a future for true when the tokens are successfully
	 * saved into the token storage, however, it does not guarantee that the tokens will
	 * not be present in the token storage. The future will only indicate storage success.
	 * <p>
	 * If the URL belongs to no supported domain, a future for true is returned.
	 * @param url - URL whose tokens to delete
	 * @return Returns a future for the boolean indicating success of the storing operation.
	 */
	public Future<Boolean> deleteTokensForUrl(Uri url)
	{
		OAuth2ServerSupport supportObject = OAuth2UserExitHelper.serverSupportForUrl(
				this.serverSupports,
				url,
				this.logger);
		// An unsupported URL has no tokens, so deletion counts as success.
		if(supportObject == null){
			return new CompletedFuture<Boolean>(true);
		}
		String key = OAuth2UserExitHelper.composeTokenStorageKeyForUrl(url, supportObject);
		// Saving null clears the entry under that key, per the storage contract.
		return this.tokenStorage.saveTokens(key, null);
	}

	/**
	 * This function removes all tokens in a storage.
	 * @return Returns a future for the boolean indicating success of the remove all operation.
	 */
	public Future<Boolean> removeAllTokens()
	{
		return this.tokenStorage.removeAllTokens();
	}

	/**
	 * This function retrieves the OAuth2 tokens associated with a URL, if there are any.
	 * Note that this function may return a future for null when there are no tokens stored for
	 * the URL, or when the URL belongs to no supported domain.
	 * @param url - url
	 * @return Returns a future for a tokens
	 */
	public Future<OAuth2TokenWrapper> tokensForUrl(Uri url)
	{
		OAuth2ServerSupport supportObject = OAuth2UserExitHelper.serverSupportForUrl(
				this.serverSupports, url, this.logger);

		if(supportObject == null)
		{
			// A null tokens result also stands for an unsupported URL, the same as for a supported
			// URL with nothing stored.
			return new CompletedFuture<OAuth2TokenWrapper>(null);
		}
		String key = OAuth2UserExitHelper.composeTokenStorageKeyForUrl(
				url,
				supportObject);
		// The key is built the same way as in the filters, so this reads what they stored.
		return this.tokenStorage.tokensForKey(key);
	}
}
