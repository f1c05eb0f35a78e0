package com.sap.mobile.lib.request;

/**
 * The protocols a connection can use; {@link #toString()} gives the scheme name.
 */
@Deprecated
public enum ConnectionProtocolEnum {
	HTTP("http"), HTTPS("https");

	private final String scheme;

	private ConnectionProtocolEnum(String scheme) {
		this.scheme = scheme;
	}

	@Override
	public String toString() {
		// Gives the lowercase scheme, not the constant name: HTTPS gives "https".
		return scheme;
	}
}
