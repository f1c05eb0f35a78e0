package com.sap.smp.client.httpc.authflows;

/**
 * User name and password of Basic authentication.
 */
public class UsernamePasswordToken {

	public final String username;

	public final String password;

	/**
	 * Both values are stored as given; neither is checked for null.
	 */
	public UsernamePasswordToken(String username, String password) {
		this.username = username;
		this.password = password;
	}
}
