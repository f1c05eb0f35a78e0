package com.sap.smp.client.httpc;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The hosts a conversation may be redirected to. A redirect to any other host ends the conversation with an
 * {@link com.sap.smp.client.httpc.exceptions.InvalidRedirectUrlException}.
 *
 * @see HttpConversationManager#setRedirectWhitelist(RedirectWhitelist)
 */
public class RedirectWhitelist {

	private final List<String> hosts;

	/**
	 * @param hosts
	 *            the allowed host names, compared without regard to case.
	 */
	public RedirectWhitelist(String... hosts) {
		// Copied, so later changes to the caller's array do not affect the whitelist.
		this.hosts = new ArrayList<String>(Arrays.asList(hosts));
	}

	/**
	 * @param url
	 *            the redirect target.
	 * @return <code>true</code> if the host of the URL is in the whitelist.
	 */
	public boolean isValid(URL url) {
		for (String host : this.hosts) {
			// Only the host counts; scheme and port are ignored. An empty whitelist rejects every
			// redirect.
			if (host.equalsIgnoreCase(url.getHost())) {
				return true;
			}
		}
		return false;
	}
}
