package com.sap.smp.client.httpc.authflows.oauth2;

import android.net.Uri;

import com.sap.smp.client.httpc.events.IReceiveEvent;

import java.util.concurrent.Future;

/**
 * An interface for an OAuth2 server support object
 */
public interface OAuth2ServerSupport {
	/**
	 * Determine whether the request URL belongs to an OAuth2 domain the server support supports.
	 * The URL that came out of the function will look like this:
	 * http://yourserver:1055/somePath
	 * @param url - url
	 * @return A future for a boolean that indicates whether the URL
	 * belongs to an OAuth2 domain the server support supports.
	 */
	Future<Boolean> isSupportedEndpoint(Uri url);

	/**
	 * The function is called every time a request is sent to the server
	 * that is supported by this class. The function checks whether the server
	 * has issued an OAuth2 challenge and hence, whether an OAuth2 flow should be started.
	 *
	 * @param response - The response from the server that is supported by this class.
	 * @return Returns true if the passed in response constitutes an OAuth2 challenge that
	 * can be recognized
	 */
	boolean canRecognizeChallengeInResponse(IReceiveEvent response);

	/**
	 * The function returns the configuration the SDK uses to engage in the OAuth2 flow.
	 * Typically this configuration is available some time after the SDK displays the corresponding
	 * UI to the user (for instance, after the user enters login/password), and would be retrieved from an
	 * endpoint on the server. Hence, the function returns a future.
	 * <p>
	 * For instance, in case of SAP Gateway, the developer will issue a GET request to
	 * the Gateway server with the URL of the protected resource that has prompted the server
	 * to return an OAuth2 challenge.
	 * <p>
	 * The server support should not perform network activity on the UI thread.
	 * @param response - The response from the server that is supported by this class.
	 * @return Returns A future for the OAuth2Config
	 */
	Future<OAuth2Config> configForChallenge(IReceiveEvent response);

	/**
	 * This function translates a URL into a URL that will be used as token storage key.
	 * This function is called by the request/response filters, but only after the function
	 * isSupportedEndpoint has returned true.
	 * <p>
	 * This way, if the actual URL of the server is different from a URL that is claimed to
	 * be stored on such server, a different URL can be put in the tokens' dictionary.
	 * <p>
	 * You MUST NOT return null from this method, or throw an exception.
	 * @param url - url
	 * @return A URL that will be used as the key to store and
	 * retrieve tokens, given the original request URL.
	 */
	Uri transformRequestUrlToStorageUrl(Uri url);
}
