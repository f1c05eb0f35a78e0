/*
 * Defers each certificate check to the platform's default X509 trust manager, which it looks up
 * anew on every call. When a server chain is rejected, it also records an AuthProxyException with
 * code -109 through HttpsConnection before rethrowing the original CertificateException.
 */
package com.sap.mp.cordova.plugins.authProxy;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class HttpsTrustManager implements X509TrustManager {
	
	HttpsTrustManager() throws AuthProxyException {
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType)
	throws CertificateException {
		getSystemTrustManager().checkClientTrusted(chain, authType);
	}

	
	public void checkServerTrusted(X509Certificate[] chain, String authType)
	throws CertificateException {
		try {
			getSystemTrustManager().checkServerTrusted(chain, authType);
		} catch (CertificateException ce) {
			AuthProxy.clientLogger.logDebug("Server not trusted: " + ce.toString());
			HttpsConnection.suppressException(new AuthProxyException(-109,String.format("The server certificate failed validation on client side. Details :%s.", ce.getLocalizedMessage()),ce));
			throw ce;
		}
	}

	
	public X509Certificate[] getAcceptedIssuers() {
		return getSystemTrustManager().getAcceptedIssuers();
	}
	     
	
	private X509TrustManager getSystemTrustManager() {
		TrustManagerFactory tmFactory = null;
		
	    try {
	    	tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory
					.getDefaultAlgorithm());
	    	// A null KeyStore makes the factory use the platform's default trusted certificate
	    	// authorities.
	    	tmFactory.init((KeyStore) null);	    
	    } catch (GeneralSecurityException gse) {
	    	// The failure is only recorded here; tmFactory stays null, so the method ends in the
	    	// IllegalStateException below.
	    	HttpsConnection.suppressException(new AuthProxyException(-1,String.format("Unknown Error. Details : %s.",gse.getLocalizedMessage()), gse));
	    }
	    
		if (tmFactory != null) {
			for (TrustManager tm : tmFactory.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		}
	
		// Should never happen since we are not using a custom KeyStore
		throw new IllegalStateException("Cannot find the system trust manager.");
	}
}
