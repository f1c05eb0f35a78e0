package com.sap.smp.client.httpc.authflows.oauth2;

import android.net.Uri;

import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/*package*/final class OAuth2UserExitHelper {
	private OAuth2UserExitHelper(){

	}
	/**
	 * This function iterates server support objects and determines whether an
	 * OAuth2ServerSupport object in the current provider stack supports the
	 * given URL.
	 * <p>
	 * Returns the server support object that will handle the URL, if one is
	 * present in the stack.
	 * <p>
	 * @param supportObjects this paremeter is a list of server support objects that will process the server requests
	 * @param url it is the url
	 * @param logger this parameter is a ClientLogger function
	 * @return OAuth2ServerSupport
	 */
	static OAuth2ServerSupport serverSupportForUrl(
			final List<OAuth2ServerSupport> supportObjects,
			final Uri url,
			final ClientLogger logger) {
		OAuth2ServerSupport supportObject = null;
		// Every support object is asked even after a match, and a later match replaces an earlier
		// one, so the last supporting entry in the list wins.
		for (final OAuth2ServerSupport castedSupportObject : supportObjects) {
			Future<Boolean> supportedFuture = castedSupportObject
					.isSupportedEndpoint(url);
			Boolean isSupported;
			try {
				isSupported = supportedFuture.get();

				// Unboxing throws a NullPointerException if a future yields null.
				if (isSupported) {
					supportObject = castedSupportObject;
				}
			} catch (InterruptedException e) {
				if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
					logger.logDebug(e.getMessage());
				}
				// Any interrupted or failed check makes the URL count as unsupported, even when an
				// earlier object matched.
				return null;
			} catch (ExecutionException e) {
				if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
					logger.logDebug(e.getMessage());
				}
				return null;
			}
		}
		return supportObject;
	}

	/**
	 * Finds and returns the OAuth2 tokens for the given URL.
	 * The support object must be taken from the stack as a result of asking each
	 * such object whether it supports the URL.
	 *
	 * @param url
	 *            this argument is the URL.
	 * @param supportObject
	 *            support object.
	 * @param storage
	 *            this is the token storage to read the tokens.
	 * @param logger
	 *            this is for logging operations.
	 * <p>
	 * Returns an OAuth2TokenWrapper, or null if there are no tokens present in storage.
	 * @return OAuth2TokenWrapper
	 */
	static OAuth2TokenWrapper readTokenForUrl(final Uri url,
			final OAuth2ServerSupport supportObject,
			final OAuth2TokenStorage storage,
			final ClientLogger logger) {
		// Starting to read tokens
		String key = composeTokenStorageKeyForUrl(url, supportObject);

		if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
			logger.logDebug("Attempting to read OAuth2 tokens from the storage." +
					"Storage:" + storage + "URL:" + url +
					"support object:" + supportObject);
		}

		Future<OAuth2TokenWrapper> tokensFuture = storage
				.tokensForKey(key);
		try {
			// Blocks the calling thread until storage answers; errors are logged and reported as
			// no tokens.
			return tokensFuture.get();
		} catch (InterruptedException e) {
			if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
				logger.logDebug(e.getMessage());
			}
		} catch (ExecutionException e) {
			if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
				logger.logDebug(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * This function composes a storage key to store OAuth2 tokens acquired for a URL, using the given OAuth2 server support object.
	 * <p>
	 * The URL must be in one of the supported domains that the server support object
	 * understands, as returned by isSupportedEndpoint.
	 * @param androidUri this is the Uri.
	 * @param supportObject this parameter is used to get the url, which is used as a key.
	 * <p>
	 * Returns the key (storage URL). Never returns null.
	 * @return String
	 */
	static String composeTokenStorageKeyForUrl(final Uri androidUri,
			final OAuth2ServerSupport supportObject) {
		Uri transformedURL = supportObject.transformRequestUrlToStorageUrl(androidUri);
		if (transformedURL == null) {
			throw new IllegalStateException("The '" + supportObject
					+ "' support object transformed the '" + androidUri
					+ "' URL to null in its '" + "transformRequestURLToStorageURL"
					+ "' method. This is a direct violation of the user exit"
					+ " contracts. Make sure the OAuth2 server support"
					+ " implementation adheres to the documented requirements.");
		}
		return supportObject.getClass().getName() + "|" + transformedURL;
	}

	/**
	 * This function calls the server support object to acquire the relevant OAuth2 configuration
	 * and waits for the result.
	 *
	 * @param supportObject this paramter is used in order to call the configForChallenge method.
	 * @param response this parameter is used in order to call the configForChallenge method.
	 * @param logger this is a ClientLogger function.
	 * @return the configuration, or null if it could not be acquired
	 */
	static OAuth2Config acquireConfig(final OAuth2ServerSupport supportObject,
			final IReceiveEvent response, final ClientLogger logger) {
		Future<OAuth2Config> futureConfig = supportObject.configForChallenge(response);
		OAuth2Config config = null;
		try {
			// Blocks until the support object delivers its config; on failure null is returned and
			// no executor is created from it.
			config = futureConfig.get();
		} catch (InterruptedException e) {
			if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
				logger.logDebug(e.getMessage());
			}
		} catch (ExecutionException e) {
			if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
				logger.logDebug(e.getMessage());
			}
		}
		return config;
	}
}
