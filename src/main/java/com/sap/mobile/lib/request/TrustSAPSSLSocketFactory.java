/*
 * TLS socket factory that builds its own SSLContext from an HttpsTrustManager wrapping the request
 * manager's connectivity trust managers, and delegates every socket and cipher-suite call to that
 * context's factory. The constructor must receive a RequestManager, because it reads the logger,
 * preferences and trust managers from it. The browser-compatible hostname verifier set at the end
 * is applied only in the layered createSocket overload.
 */
package com.sap.mobile.lib.request;

import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket factory that delegates to a socket factory built on an HttpsTrustManager.
 * 
 *
 */
final class TrustSAPSSLSocketFactory extends SSLSocketFactory {
	/**
	 * @deprecated
	 */
	public static final String TLS_SSL_CONTEXT = "TLS";
	/**
	 * @deprecated
	 */
	private javax.net.ssl.SSLSocketFactory factory;

	/**
	 * @deprecated
	 */
	ILogger mLogger = null;
	/**
	 * @deprecated
	 */
	ClientLogger clientLogger = null;
	
	/**
	 * Kept so that the context for the client logger can be read from it.
	 */
	IPreferences mPreferences = null;

	/**
	 * @deprecated
	 * @param truststore
	 * @param keyPassword
	 * @param reqmgr
	 * @throws GeneralSecurityException
	 */
	public TrustSAPSSLSocketFactory(final KeyStore truststore, final String keyPassword,final  IRequestManager reqmgr) throws GeneralSecurityException  {

		// The parent is configured with the truststore and password, but the sockets come from the
		// factory built below.
		super( truststore, keyPassword);
		

		// reqmgr must be a RequestManager; any other implementation fails this cast with
		// ClassCastException before the instanceof check below is reached.
		mLogger = ((RequestManager)reqmgr).getLogger();
		mPreferences = ((RequestManager)reqmgr).getPreferences();
		clientLogger = Supportability.getInstance().getClientLogger(mPreferences.getContext(),"com.sap.smp.request");
		
		SSLContext sslContext = SSLContext.getInstance(TrustSAPSSLSocketFactory.TLS_SSL_CONTEXT);
		TrustManager[] tm = null;

		if (reqmgr instanceof RequestManager)
		{
			tm = ((RequestManager)reqmgr).getConnectivityParameters().getTrustManagers();
		}
		 HttpsTrustManager oHttpsTrustManager = new HttpsTrustManager(tm);
		X509KeyManager[] km = null;

		// A key manager is supplied only when HttpsTrustManager.c_oAppListener is set; otherwise
		// km stays null and SSLContext.init falls back to the installed providers' key managers.
		if (HttpsTrustManager.c_oAppListener != null)
		km = new X509KeyManager[]{oHttpsTrustManager};
		// A null SecureRandom lets the context use its default source of randomness.
		sslContext.init(km, new X509TrustManager[]{oHttpsTrustManager}, null);
		factory = sslContext.getSocketFactory();
		
		// Under the Apache browser-compatible rules, a wildcard certificate such as *.example.com
		// also matches deeper names like a.b.example.com.
		super.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	}
	
	/**
	 * Returns null for a null keystore; a null password becomes a null char array, so init is
	 * tried with no key password.
	 */
	private static KeyManager[] createKeyManagers(final KeyStore keystore, final String password) throws GeneralSecurityException 
	{
		if (keystore == null)
		{
			return null;
		}

		KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmfactory.init(keystore, password != null ? password.toCharArray() : null);
		
		return kmfactory.getKeyManagers();
	}


	/**
	 * @deprecated
	 */
	@Override
	public Socket createSocket() throws IOException
	{	
		// Unconnected socket from the context factory, so no hostname check is made here.
		return factory.createSocket();
	}

	/**
	 * @deprecated
	 */
	@Override
	public Socket createSocket(final Socket ssocket,final String host,final int port,final boolean autoclose) throws IOException
	{
		// The verifier is called only when the factory returns an SSLSocket; any other socket is
		// returned unchecked.
		Socket socket = factory.createSocket(ssocket,host,port,autoclose);
		if (socket instanceof SSLSocket)
		{
			getHostnameVerifier().verify(host, (SSLSocket) socket);
		}
		return socket;
	}

	/**
	 * @deprecated
	 */
	public Socket createSocket(final InetAddress inetaddress,final  int i,final  InetAddress inetaddress1,final  int j) throws IOException
	{	
		// Delegates directly to the factory built in the constructor, without the verifier call
		// used in the layered overload.
		return factory.createSocket(inetaddress,i,inetaddress1,j);
	}

	/**
	 * @deprecated
	 */
	public Socket createSocket(final InetAddress inetaddress,final  int i) throws IOException
	{
		return factory.createSocket(inetaddress,i);
	}

	public Socket createSocket(final String host,final  int port,final  InetAddress inetaddress,final  int localport) throws IOException
	{
		return factory.createSocket(host,port,inetaddress,localport);
	}

	public Socket createSocket(final String host,final  int port) throws IOException
	{
		return factory.createSocket(host,port);
	}

	public String[] getDefaultCipherSuites()
	{
		// The cipher-suite lists come from the context's factory, not from the parent class.
		return factory.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites()
	{
		return factory.getSupportedCipherSuites();
	}
}
