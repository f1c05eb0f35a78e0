package com.sap.mobile.lib.request;

import java.io.Serializable;
import java.security.KeyStoreException;
import java.security.cert.Certificate;

import javax.net.ssl.TrustManager;

/**
 * Credentials, base URL, language and trust settings of a connection. Serialized with the requests
 * that are stored for offline replay.
 */
@Deprecated
public interface IConnectivityParameters extends Serializable {

	void setUserName(String userName);

	String getUserName();

	void setUserPassword(String userPassword);

	String getUserPassword();

	void setBaseUrl(String baseUrl);

	String getBaseUrl();

	String getLanguage();

	void setLanguage(String language);

	/**
	 * Only the array form declares KeyStoreException; the single-certificate form declares none.
	 */
	void setServerCertificate(Certificate[] certificate) throws KeyStoreException;

	void setServerCertificate(Certificate certificate);

	TrustManager[] getTrustManagers();

	/**
	 * Takes a Boolean, so callers can pass null.
	 */
	void enableXsrf(Boolean enable);

	boolean isAutoRedirectEnabled();

	void setAutoRedirectEnabled(boolean autoRedirectEnabled);
}
