/*
 * Creates TLS sockets for the Apache HTTP client on Android API 14 and later, either directly to a
 * host or layered over an already connected socket. The constructor configures an
 * SSLCertificateSocketFactory with one HttpsTrustManager as trust and key manager, and by
 * reflection also plants that key manager in the delegate factory used for layered sockets. Each
 * socket from createSocket is limited to TLS protocols when forceTLS is set, gets SNI and a
 * handshake timeout, and is handshaken before it is returned. Reflective methods and the protocol
 * list are cached after first use.
 */
package com.sap.mobile.lib.request;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.util.AndroidRuntimeException;

import com.sap.mobile.lib.supportability.ILogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpParams;

/**
 * Internal implementation of {@link LayeredSocketFactory} optimized for TLS
 * sockets on devices with API Level >= 14.
 */
final class InternalTlsSocketFactory implements LayeredSocketFactory {

	/**
	 * Every constructor throws AndroidRuntimeException on devices below this API level.
	 */
	private static final int minApi = 14;
	private static final String className = InternalTlsSocketFactory.class
			.getSimpleName();

	private static final String TAG = className;

	private static final int buildApi = Build.VERSION.SDK_INT;

	private final SSLCertificateSocketFactory factory;
	private final boolean forceTLS;
	private String[] enabledTLSProtocols;
	private final boolean strictSNI;
	private Method sslSocketSetHostnameMethod;
	private boolean sslSocketSetHostnameDisabled;
	private Method sslSocketSetHandshakeTimeoutMethod;
	private boolean sslSocketSetHandshakeTimeoutDisabled;

	/**
	 * Passed to SSLCertificateSocketFactory.getDefault and set again on each socket; 0, the
	 * one-argument constructor's default, means no timeout for that factory.
	 */
	private final int handshakeTimeoutMillis;
	/**
	 * Factory for layered sockets: the reflective delegate when the key manager injection worked,
	 * otherwise the same factory used for direct sockets.
	 */
	private final SSLSocketFactory factoryWithReflection;
	private final ILogger mLogger;

	/**
	 * Static, so the latest constructor called without a logger sets it for every instance; it is
	 * used wherever mLogger is null.
	 */
	private static ClientLogger clientLogger = null;

	public InternalTlsSocketFactory(IRequestManager manager)
			throws AndroidRuntimeException, GeneralSecurityException {
		// Defaults are no handshake timeout, strict SNI and TLS-only protocols.
		this(manager, 0, true, true);
	}

	public InternalTlsSocketFactory(IRequestManager manager,
			int handshakeTimeoutMillis, boolean strictSNI, boolean forceTLS)
			throws AndroidRuntimeException, GeneralSecurityException {
		this(manager, handshakeTimeoutMillis, strictSNI, forceTLS, null);
	}

	public InternalTlsSocketFactory(IRequestManager manager,
			int handshakeTimeoutMillis, boolean strictSNI, boolean forceTLS,
			ILogger logger) throws AndroidRuntimeException,
			GeneralSecurityException {
		super();
		if (buildApi < minApi) {
			throw new AndroidRuntimeException(className
					+ "is not supported with API Level " + buildApi);
		}

		mLogger = logger;
		// An explicit logger takes over all logging; otherwise the supportability client logger is
		// fetched, which needs the manager's preferences context.
		if(logger == null)
		{
			clientLogger = Supportability.getInstance().getClientLogger(
				manager.getPreferences().getContext(), IRequestConstants.LOGGER_ID);
		}

		this.handshakeTimeoutMillis = handshakeTimeoutMillis;
		this.strictSNI = strictSNI;
		this.forceTLS = forceTLS;
		factory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory
				.getDefault(handshakeTimeoutMillis, null);
		// Caller-supplied trust managers, possibly null, go to HttpsTrustManager, which falls back
		// to the platform trust store when they are null.
		TrustManager[] trustManagers = manager.getConnectivityParameters()
				.getTrustManagers();

		HttpsTrustManager httpsTrustManager = new HttpsTrustManager(trustManagers);
		// The same HttpsTrustManager object serves as trust and key manager, so server checks and
		// client certificate callbacks share its static listeners.
		factory.setTrustManagers(new X509TrustManager[] { httpsTrustManager });
		factory.setKeyManagers(new X509KeyManager[] { httpsTrustManager });

		/* Fetch the delegate factory through reflection and inject our key manager
		 * into its SSL parameters; the delegate is used for tunneled sockets. */
		Method getDelegateMethod;
		SSLSocketFactory delegateFactory = null;
		// getDelegate, sslParameters and keyManager or x509KeyManager are private platform members
		// reached by reflection; if any lookup or access fails, the warning is logged and layered
		// sockets use factory itself.
		try {
			getDelegateMethod = factory.getClass().getDeclaredMethod("getDelegate");
			getDelegateMethod.setAccessible(true);
			delegateFactory = (SSLSocketFactory) getDelegateMethod.invoke(factory);

			Field sslParametersField = delegateFactory.getClass().getDeclaredField("sslParameters");
			sslParametersField.setAccessible(true);
			Object sslParameters = sslParametersField.get(delegateFactory);
			
			// the key manager field name differs between platform implementations
			Field keyManagerField = null;
			try {
				keyManagerField = sslParameters.getClass().getDeclaredField("keyManager");
			}
			catch (NoSuchFieldException ex2) {
				keyManagerField = sslParameters.getClass().getDeclaredField("x509KeyManager");
			}
			keyManagerField.setAccessible(true);
			keyManagerField.set(sslParameters, httpsTrustManager);
	 	} catch (Exception ex) {
			if(mLogger!=null)
				mLogger.w(TAG, ex);
			else
				clientLogger.logWarning(TAG, ex);
			delegateFactory = factory;
		}
		factoryWithReflection = delegateFactory;
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params) {
		// Only the layering createSocket is supported; this factory never connects or creates
		// plain sockets itself.
		throw new UnsupportedOperationException();
	}

	@Override
	public Socket createSocket() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isSecure(Socket socket) {
		// True only for a connected SSLSocket; null or non-SSL sockets give false.
		return ((socket != null) && (socket instanceof SSLSocket)) ? socket
				.isConnected() : false;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws SSLException {
		SSLSocket sslSocket = null;
		// A connected socket is wrapped as a tunnel through factoryWithReflection; a null or
		// unconnected one is ignored and a new direct socket is opened to host and port.
		if ((socket != null) && socket.isConnected()) {
			sslSocket = createSocketThroughTunnel(socket, host, port, autoClose);
		} else {
			sslSocket = createDirectSocket(host, port);
		}

		// Protocols, SNI and timeout are applied before startHandshake because they govern the
		// handshake itself.
		if (forceTLS) {
			sslSocketForceTls(sslSocket);
		}
		sslSocketSetHostname(sslSocket, host);
		sslSocketSetHandshakeTimeout(sslSocket, handshakeTimeoutMillis);

		try {
			// Trust and hostname failures from HttpsTrustManager surface here; other IOExceptions
			// are wrapped as SSLException to match the declared throws.
			sslSocket.startHandshake();
		} catch (SSLException ssle) {
			throw ssle;
		} catch (IOException ioe) {
			throw new SSLException("Unable to start handshake ", ioe);
		}
		return sslSocket;
	}

	private SSLSocket createDirectSocket(String host, int port)
			throws SSLException {
		try {
			// The host is resolved first and the socket created from the address; SSLExceptions
			// pass through, while other failures such as an unknown host are wrapped with host and
			// port.
			InetAddress ipAddress = InetAddress.getByName(host);
			SSLSocket directSocket = (SSLSocket) factory.createSocket(
					ipAddress, port);
			return directSocket;
		} catch (SSLException tlse0) {
			throw tlse0;
		} catch (Exception exc) {
			throw new SSLException("Unable to create direct TLS socket to "
					+ host + ":" + port, exc);
		}
	}

	private SSLSocket createSocketThroughTunnel(Socket socket, String host,
			int port, boolean autoClose) throws SSLException {
		try {
			SSLSocket tunneledSocket = (SSLSocket) factoryWithReflection
					.createSocket(socket, host, port, autoClose);
			return tunneledSocket;
		} catch (Exception exc) {
			throw new SSLException("Unable to create tunneled TLS socket to "
					+ host + ":" + port, exc);
		}
	}

	private void sslSocketSetHandshakeTimeout(SSLSocket sslSocket, int time)
			throws SSLException {
		try {
			// The method is looked up once and cached; a failure marks it disabled so the lookup
			// is not repeated, and this method then throws, whatever strictSNI is.
			if (!sslSocketSetHandshakeTimeoutDisabled
					&& (sslSocketSetHandshakeTimeoutMethod == null)) {
				sslSocketSetHandshakeTimeoutMethod = sslSocket.getClass()
						.getMethod("setHandshakeTimeout", int.class);
			}
			if (sslSocketSetHandshakeTimeoutMethod != null) {
				sslSocketSetHandshakeTimeoutMethod.invoke(sslSocket, time);
			}
		} catch (Exception exc) {
			if(mLogger!=null)
				mLogger.w(TAG, "sslSocketSetHandshakeTimeoutMethod is disabled",
					exc);
			else
				clientLogger.logWarning("sslSocketSetHandshakeTimeoutMethod is disabled",
						exc);
			sslSocketSetHandshakeTimeoutDisabled = true;
			throw new SSLException("Unable to set handshake timeout on socket",
					exc);
		}
	}

	private void sslSocketSetHostname(SSLSocket sslSocket, String host)
			throws SSLException {
		if(mLogger!=null)
			mLogger.i(TAG, "Hostname: " + host);
		else
			clientLogger.logInfo("Hostname: " + host);
		// From API 17 the factory's public setHostname is used; older levels look up a setHostname
		// method on the socket class by reflection.
		if (Build.VERSION.SDK_INT >= 17) {
			 if(mLogger!=null)
					mLogger.i(TAG, "Setting hostname on sslSocket for SNI");
				else
					clientLogger.logInfo("Setting hostname on sslSocket for SNI");
			factory.setHostname(sslSocket, host);
		} else {
			try {
				// With strictSNI, an earlier reflection failure rejects every later socket before
				// any attempt; without it, failures are only logged and the socket continues to
				// the handshake.
				if (sslSocketSetHostnameDisabled && strictSNI) {
					throw new SSLException("Unable to set hostname on socket");
				}

				if (!sslSocketSetHostnameDisabled
						&& (sslSocketSetHostnameMethod == null)) {
					sslSocketSetHostnameMethod = sslSocket.getClass()
							.getMethod("setHostname", String.class);
				}

				if (sslSocketSetHostnameMethod != null) {
					if(mLogger!=null)
						mLogger.i(TAG,
								"Trying to set hostname for SNI through reflection.");
					else
						clientLogger.logInfo("Trying to set hostname for SNI through reflection.");
					sslSocketSetHostnameMethod.invoke(sslSocket, host);
				}
			} catch (Exception exc) {
				if(mLogger!=null)
					mLogger.w(TAG, "sslSocketSetHostnameMethod disabled", exc);
				else
					clientLogger.logWarning("sslSocketSetHostnameMethod disabled", exc);
				sslSocketSetHostnameDisabled = true;
				if (strictSNI) {
					throw new SSLException("Unable to set hostname on socket",
							exc);
				}
			}
		}
	}

	private void sslSocketForceTls(SSLSocket sslSocket) {
		// The filter is computed from the first socket's supported protocols and reused for all
		// later sockets; names are compared upper-cased, so supported {SSLv3, TLSv1, TLSv1.2}
		// becomes {TLSv1, TLSv1.2}, and if none start with TLS the enabled set is empty.
		if (enabledTLSProtocols == null) {
			String[] supportedTLSProtocols = sslSocket
					.getSupportedProtocols();
			String upperCase;
			List<String> enabledTLSProtocolsTmp = new ArrayList<String>();
			for (int i = 0; i < supportedTLSProtocols.length; i++) {
				upperCase = supportedTLSProtocols[i].toUpperCase(Locale.ENGLISH);
				if ((upperCase.startsWith("TLS"))) {
					enabledTLSProtocolsTmp.add(supportedTLSProtocols[i]);
				} else {
					if(mLogger!=null)
						mLogger.i(TAG, upperCase
							+ " was disabled for secure sockets.");
					else
						clientLogger.logInfo(upperCase + " was disabled for secure sockets.");
				}
			}
			enabledTLSProtocols = enabledTLSProtocolsTmp
					.toArray(new String[enabledTLSProtocolsTmp.size()]);

			if(mLogger!=null)
				mLogger.i(TAG,
					"Enforced protocol set: "
							+ Arrays.toString(enabledTLSProtocols));
			else
				clientLogger.logInfo("Enforced protocol set: "
						+ Arrays.toString(enabledTLSProtocols));

		}
		sslSocket.setEnabledProtocols(enabledTLSProtocols);
	}

}
