package com.sap.smp.client.httpc.authflows;

import java.util.Locale;

/**
 * Utility functions for the authentication flows.
 */
public final class AuthFlowsUtils {

	private AuthFlowsUtils() {
		// prevent instantiation
	}

	/**
	 * HTTP URLs including port information are different according to URL comparison rules.
	 * For example, https://example.com:443/path is different from https://example.com/path, while
	 * http://example.com:80/path is different from http://example.com/path.
	 * 
	 * However, for authentication flows, these two URLs shall be considered equal.
	 * 
	 *  This method removes irrelevant port numbers (443 for HTTPS, 80 for HTTP) to obtain port-invariant URLs.
	 *  
	 * @param url A string representing a URL
	 * @return "port-invariant" representation of the URL for use with the authentication flows.
	 */
	public static String makePortInvariantUrl(final String url) {
		// Scheme detection ignores case, but the indices found in the lower-cased copy are used on
		// the original string, which has the same length.
		final String lowerCaseUrl = url.toLowerCase(Locale.ENGLISH);
		final boolean isHttp = lowerCaseUrl.startsWith("http://");
		final boolean isHttps = !isHttp && lowerCaseUrl.startsWith("https://");
		if (!isHttp && !isHttps) {
			return url;
		}
		final int start = isHttp ? 7 : 8;
		final int hostnameEnd = url.indexOf('/', start);
		final int end = hostnameEnd < 0 ? url.length() : hostnameEnd;
		final int portStart = url.indexOf(':', start);
		// The colon must lie before the first slash, so a colon in the path is not taken as a
		// port.
		if (portStart >= 0 && portStart < end) {
			final String portVal = url.substring(portStart + 1, end);
			try {
				final int port = Integer.parseInt(portVal);
				if (port == (isHttp ? 80 : 443)) {
					// irrelevant port, remove it
					return url.substring(0, portStart) + url.substring(end);
				}
			} catch(NumberFormatException nfe) {
				// cannot parse port number, leave URL as-is
			}
		}
		return url;
	}
}
