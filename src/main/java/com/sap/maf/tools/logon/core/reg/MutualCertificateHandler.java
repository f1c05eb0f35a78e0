/*
 * Supplies one fixed client certificate and private key, wrapped as HttpsClientCertInfo at
 * construction, whenever a mutual SSL challenge asks for one.
 */
package com.sap.maf.tools.logon.core.reg;

import com.sap.mobile.lib.request.HttpChannelListeners;
import com.sap.mobile.lib.request.HttpsTrustManager;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

class MutualCertificateHandler implements HttpChannelListeners.IMutualSSLChallengeListener {

	private HttpsTrustManager.HttpsClientCertInfo cInfo;

	public MutualCertificateHandler(X509Certificate x509cert, PrivateKey pkey) {

		this.cInfo = new HttpsTrustManager.HttpsClientCertInfo(x509cert, pkey);

	}

	@Override
	public HttpsTrustManager.HttpsClientCertInfo getClientCertificate() {
		return this.cInfo;
	}

}
