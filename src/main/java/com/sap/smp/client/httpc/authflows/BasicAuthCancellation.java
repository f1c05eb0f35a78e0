package com.sap.smp.client.httpc.authflows;

/**
 * Result of a conversation cancelled by Basic authentication because no valid credentials were provided.
 */
final class BasicAuthCancellation {

	/**
	 * <code>true</code> if the credentials were asked for a challenge, <code>false</code> if upfront.
	 */
	final boolean challenged;

	/**
	 * What the providers returned instead of a {@link UsernamePasswordToken}.
	 */
	final Object credentials;

	BasicAuthCancellation(boolean challenged, Object credentials) {
		this.challenged = challenged;
		this.credentials = credentials;
	}

	@Override
	public String toString() {
		// With challenged false and null credentials: "Basic authentication cancelled upfront,
		// credentials: null".
		return "Basic authentication cancelled " + (this.challenged ? "on a challenge" : "upfront") + ", credentials: " + this.credentials;
	}
}
