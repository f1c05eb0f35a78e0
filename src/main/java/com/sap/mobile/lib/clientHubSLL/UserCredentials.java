/*
 * Holds one set of login data in mutable fields: user name, password, SSO token, certificate text,
 * credential type, and a certificate key store with its password.
 */
package com.sap.mobile.lib.clientHubSLL;

import java.security.KeyStore;

@Deprecated
public class UserCredentials {

	private String username;
	/**
	 * Backs getPassword and setPassword.
	 */
	private String passLabel;
	private String SSOToken;
	private String certificate;
	private String credentialType;
	private KeyStore keyStore;
	private String certificateKeystorePassword;

	/**
	 * Starts every string as empty and the key store as null, so getters return empty strings
	 * until a setter stores something else.
	 */
	public UserCredentials() {
		username = "";
		passLabel = "";
		SSOToken = "";
		certificate = "";
		credentialType = "";
		keyStore = null;
		certificateKeystorePassword = "";
	}

	/**
	 * Resets every field to the constructor's starting values; only subclasses and this package
	 * can call it.
	 */
	protected void clearCredentials() {
		username = "";
		passLabel = "";
		SSOToken = "";
		certificate = "";
		credentialType = "";
		keyStore = null;
		certificateKeystorePassword = "";
	}


	public  String getUsername() {
		return username;
	}

	public  void setUsername(String username) {
		this.username = username;
	}

	public  String getPassword() {
		return passLabel;
	}

	public  void setPassword(String password) {
		this.passLabel = password;
	}

	public  String getSSOToken() {
		return SSOToken;
	}

	public  void setSSOToken(String token) {
		this.SSOToken = token;
	}

	public  String getCertificate() {
		return certificate;
	}

	public  void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public  String getCredentialType() {
		return credentialType;
	}

	public  void setCredentialType(String type) {
		credentialType = type;
	}

	public  KeyStore getCertificateKeystore() {
		return keyStore;
	}

	/**
	 * Keeps the given reference, so later changes to that key store object show through the
	 * getter.
	 */
	public  void setCertificateKeystore(KeyStore certificateKeystore) {
		keyStore = certificateKeystore;
	}

	public  String getCertificateKeystorePassword() {
		return certificateKeystorePassword;
	}

	public  void setCertificateKeystorePassword(String certificateKeystorePassword) {
		this.certificateKeystorePassword = certificateKeystorePassword;
	}
}
