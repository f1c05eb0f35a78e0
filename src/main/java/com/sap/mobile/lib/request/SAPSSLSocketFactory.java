/*
 * Apache SSLSocketFactory subclass that builds its own TLS SSLContext, using one HttpsTrustManager
 * built from the given trust managers as both the key manager and the trust manager. Layered
 * sockets come from this context and are then checked with the inherited hostname verifier. The
 * constructor reports success to the Android log or to the supportability logger, depending on
 * RequestSupportabilitySettings.
 */
package com.sap.mobile.lib.request;

import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket factory backed by an HttpsTrustManager.
 * 
 */
final class SAPSSLSocketFactory extends SSLSocketFactory {

	/**
	 * Static, so each new factory replaces the manager that the class holds; this factory's
	 * context keeps the one passed to it at init.
	 */
	private static HttpsTrustManager s_oInstance = null;
	/**
	 * @deprecated
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");
	private ILogger mLogger = new Logger();
	/**
	 * Field initializers run before the constructor body, so this logger is fetched with the
	 * settings' application context even when supportability is off.
	 */
	private ClientLogger clientLogger = Supportability.getInstance().getClientLogger(RequestSupportabilitySettings.getInstance().getApplicationContext(),"com.sap.smp.request");
	
	/**
	 * @deprecated
	 * @param truststore
	 * @param listeners
	 * @throws NoSuchAlgorithmException
	 * @throws KeyManagementException
	 * @throws KeyStoreException
	 * @throws UnrecoverableKeyException
	 */
	public SAPSSLSocketFactory(KeyStore truststore, TrustManager[] listeners) throws  NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		// The parent is set up from the truststore, but the sockets below are made from sslContext
		// instead.
		super( truststore); 
		try {
			s_oInstance = new HttpsTrustManager( listeners);
		} catch (GeneralSecurityException e) {

			// Wrapped so that the HttpsTrustManager setup failure fits the declared throws list.
			throw new KeyManagementException(e);
		}
		// The same object supplies client keys and validates server certificates; a new
		// SecureRandom seeds the context.
		sslContext.init(new X509KeyManager[]{s_oInstance}, new X509TrustManager[]{s_oInstance}, new SecureRandom());
		
		if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
		{
			mLogger.i("Connectivity", "SSL Contect initialized with HttpsTrustManager");
		}
		else
		{
			clientLogger.logInfo("SSL Contect initialized with HttpsTrustManager"); 
		}	
	}

	/**
	 * @deprecated
	 */
	@Override
	public Socket createSocket(final  Socket socket, final  String host, final  int port, final  boolean autoClose) throws IOException, UnknownHostException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// The hostname verifier throws an IOException when the host does not match the
		// certificate, so the socket is returned only after the check passes.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}
	/**
	 * @deprecated
	 */
	@Override
	public Socket createSocket() throws IOException {
		// Creates an unconnected socket, so no hostname check is possible here.
		return sslContext.getSocketFactory().createSocket();
	}
}
