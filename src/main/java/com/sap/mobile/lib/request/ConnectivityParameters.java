/*
 * Holds user name, password, base URL and language for requests, plus server certificates that it
 * turns into trust managers. Both certificate setters and getTrustManagers load the certificates
 * into a new in-memory BKS key store and initialize an X509 TrustManagerFactory from it. The
 * redirect and XSRF flags are static, so setting them on one instance changes them for all.
 */
package com.sap.mobile.lib.request;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Connectivity Parameters. The user sets the Username,Password & BaseURL and
 * language used for the Operation.
 */
@Deprecated
public class ConnectivityParameters implements IConnectivityParameters {

	private static final long serialVersionUID = 1L;

	private String language = "en";
	private String userName;
	private String userPassword;
	private String baseUrl;

	/**
	 * Last built trust managers. The field is transient, so Java serialization leaves it out.
	 */
	private transient TrustManager[] trustManagers = null;
	
	/**
	 * setCertificate stores certificates here without building trust managers, but
	 * getTrustManagers rebuilds from this field on every call.
	 */
	Certificate[] certificate = null;
	
	public Certificate[] getCertificate() {
		return certificate;
	}

	public void setCertificate(Certificate[] certificate) {
		this.certificate = certificate;
	}

	@Override
	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String getUserName() {

		return userName;
	}

	@Override
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	@Override
	public String getUserPassword() {

		return userPassword;
	}

	@Override
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	@Override
	public String getBaseUrl() {
		return baseUrl;
	}

	@Override
	public String getLanguage() {
		return language;
	}

	@Override
	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public void setServerCertificate(Certificate[] certificate)
			throws KeyStoreException {
		// A null array is ignored, keeping the previous certificates and trust managers.
		if (certificate != null) {
			this.certificate = certificate;
			try {
				char[] chars = new String("abcd1234").toCharArray();
				KeyStore ks = KeyStore.Builder.newInstance("BKS", null,
						new KeyStore.PasswordProtection(chars)).getKeyStore();
				for (int i = 0; i < certificate.length; i++) {
					// Entries are aliased serverc0, serverc1 and so on by array position.
					ks.setCertificateEntry("serverc" + String.valueOf(i),
							certificate[i]);
				}
				TrustManagerFactory oTrustManagerFactory = TrustManagerFactory
						.getInstance("X509");
				oTrustManagerFactory.init(ks);
				trustManagers = oTrustManagerFactory.getTrustManagers();
			} catch (NoSuchAlgorithmException e) {
				;
			}
		}
	}

	@Override
	public void setServerCertificate(Certificate certificate) {
		// Wraps one certificate in a one-element array. A KeyStoreException from the array form is
		// printed rather than thrown.
		Certificate[] certificates = { certificate };
		try {
			this.setServerCertificate(certificates);
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}

	}

	@Override
	final public TrustManager[] getTrustManagers() {
		// While certificates are set, each call rebuilds and returns fresh trust managers. Without
		// certificates, or when rebuilding fails, it returns the cached value, initially null.
		if (certificate != null) {
			try {
				char[] chars = new String("abcd1234").toCharArray();
				KeyStore ks = KeyStore.Builder.newInstance("BKS", null,
						new KeyStore.PasswordProtection(chars)).getKeyStore();
				for (int i = 0; i < certificate.length; i++) {

					ks.setCertificateEntry("serverc" + String.valueOf(i),
							certificate[i]);					
				}
				TrustManagerFactory oTrustManagerFactory = TrustManagerFactory
						.getInstance("X509");
				oTrustManagerFactory.init(ks);
				trustManagers = oTrustManagerFactory.getTrustManagers();
			} catch (NoSuchAlgorithmException e) {
				;
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
		}
		return trustManagers;
	}
	
	/**
	 * Static and shared by every instance; set through enableXsrf.
	 */
	public static Boolean isXcsrfEnabled = false;
	
	@Override
	public void enableXsrf(Boolean enabled) {
		isXcsrfEnabled = enabled;
		
	}
	
	/**
	 * Static, defaulting to true. ConnectionFactory disables redirect following when it reads
	 * false.
	 */
	public static boolean autoredirectenabled = true;

	@Override
	public boolean isAutoRedirectEnabled() {
		
		return autoredirectenabled;
	}

	@Override
	public void setAutoRedirectEnabled(boolean autoredirectenabled) {
		ConnectivityParameters.autoredirectenabled = autoredirectenabled;
		
	}
}
