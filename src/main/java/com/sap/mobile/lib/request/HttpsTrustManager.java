/*
 * Validates TLS servers and supplies client certificates for HTTPS, with one object acting as both
 * X509 trust manager and X509 key manager. The constructor picks a delegate trust manager (the
 * caller's first one or the platform default) plus the platform default key manager. Server checks
 * match the leaf certificate against the static connectionHost, then run the delegate; if that
 * fails and the chain ends in a self-signed certificate, the chain is rechecked against that
 * certificate alone and accepted only when the registered TrustManagerListener approves. Client
 * certificates come from the static ClientCertListener: getPrivateKey stores its answer in
 * s_oLastClientCertInfo, which getCertificateChain then reads.
 */
package com.sap.mobile.lib.request;

import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

/**
 * The listeners, the last client certificate info and connectionHost are static, so setting them
 * affects every instance in the process at once.
 */
@Deprecated
public class HttpsTrustManager implements X509TrustManager, X509KeyManager {

	//
	// The interface that needs to be implemented by the application in order to
	// receive certificate validation callbacks
	//
	public interface TrustManagerListener {
		/**
		 * Called only after default validation failed and the chain passed a temporary trust
		 * manager built from its self-signed last certificate; returning true makes
		 * checkServerTrusted accept the chain, false rethrows the original default-validation
		 * exception.
		 */
		boolean checkServerTrusted(X509Certificate[] oChain);
	}

	public interface ClientCertListener {
		/**
		 * Called from getPrivateKey with the alias the transport passes in, which for this class
		 * is the string built by chooseClientAlias; returning null gives the transport no key and
		 * leaves getCertificateChain with no certificate.
		 */
		HttpsClientCertInfo getClientCertificate(String certSemantics);
	}

	/**
	 * Pairs what the application returns: getPrivateKey hands out PrivateKey, and
	 * getCertificateChain wraps X509Certificate in a one-element chain.
	 */
	public static class HttpsClientCertInfo {
		public X509Certificate X509Certificate;
		public PrivateKey PrivateKey;

		public HttpsClientCertInfo(X509Certificate X509Certificate,
				PrivateKey PrivateKey) {
			this.X509Certificate = X509Certificate;
			this.PrivateKey = PrivateKey;
		}
	}

	//
	// Trust manager used to perform default validation against the device trust store
	//
	
	private X509TrustManager m_oDefaultTrustManager;
	/**
	 * Platform default key manager; it only answers server alias and getClientAliases queries,
	 * while client key and certificate selection go through the listener.
	 */
	private X509KeyManager m_oDefaultKeyManager;

	//
	// The application provided certificate validation listener
	//
	protected static TrustManagerListener s_oAppListener = null;
	/**
	 * When null, getPrivateKey logs a warning and returns null, so no client certificate is
	 * offered.
	 */
	protected static ClientCertListener c_oAppListener = null;

	//
	// Client certificate info last returned by the application
	//
	protected static HttpsClientCertInfo s_oLastClientCertInfo;

	//
	// Log tag
	//
	protected static final String TAG = "Connectivity";

	/**
	 * Host name the leaf certificate must match in checkServerTrusted; because it is static, it is
	 * one value for every instance and every connection.
	 */
	static protected String connectionHost = "sample";
	
	private final ILogger mLogger = new Logger();

	/**
	 * Set only when supportability is on at construction; every log call rechecks the same flag to
	 * choose between this and mLogger.
	 */
	private ClientLogger clientLogger;

	/**
	 * Trust store validator implementation
	 * 
	 * @throws GeneralSecurityException
	 * 
	 */
	public HttpsTrustManager(TrustManager[] trustManagers) throws GeneralSecurityException {

		if (RequestSupportabilitySettings.getInstance()
				.isUsingSupportability()) {
			clientLogger = Supportability.getInstance().getClientLogger(
					RequestSupportabilitySettings.getInstance()
							.getApplicationContext(), IRequestConstants.LOGGER_ID);
		}

		// Initialising with a null key store loads the platform's default trust store; this
		// factory is consulted only when no trust managers are passed in.
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);

		m_oDefaultTrustManager = null;

		if (trustManagers != null) {
			// Only the first supplied manager is used, and it must be an X509TrustManager or the
			// cast throws ClassCastException; a non-null empty array throws
			// ArrayIndexOutOfBoundsException.
			m_oDefaultTrustManager = (X509TrustManager) trustManagers[0];
		} else {

			// There is no break, so if the factory offers several X509 trust managers the last one
			// is kept and the load message is logged once per match.
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					m_oDefaultTrustManager = (X509TrustManager) tm;
					
					if (!RequestSupportabilitySettings.getInstance()
							.isUsingSupportability()) {
						mLogger.i(TAG, "Loaded default device trust store");
					} else {
						clientLogger.logInfo("Loaded default device trust store");
					}
				}
			}

			if (m_oDefaultTrustManager == null)
				throw new GeneralSecurityException("No default trust manager found");
		}

		// get the default X509KeyManager for the client certificate
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory
				.getDefaultAlgorithm());
		m_oDefaultKeyManager = null;
		// A null key store and null password give a default key manager without client keys of its
		// own; as in the trust loop, the last X509KeyManager found wins.
		kmf.init(null, null);
		KeyManager[] kms = kmf.getKeyManagers();
		for (KeyManager km : kms) {
			if (km instanceof X509KeyManager) {
				m_oDefaultKeyManager = (X509KeyManager) km;
			}
		}
		if (m_oDefaultKeyManager == null) {
			throw new GeneralSecurityException("No default key manager found");
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		try {
			// Client chain checks go to the delegate unchanged; a failure is rethrown with a
			// prefixed message and the original as its cause.
			m_oDefaultTrustManager.checkClientTrusted(chain, authType);
		} catch (CertificateException e) {
			throw new CertificateException(
					"Connection could not be extablished: Client certificate was not trusted\n"
							+ e.getMessage(), e);
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// verify the common name in the cert
		X509Certificate serverCert = null;
		BrowserCompatHostnameVerifier verifier = new BrowserCompatHostnameVerifier();
		try {
			// Only the leaf at index 0 is matched against connectionHost, and a mismatch becomes a
			// CertificateException before any chain validation runs.
			serverCert = chain[0];
			verifier.verify(HttpsTrustManager.connectionHost, serverCert);
		} catch (SSLException e) {
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability()) {
				mLogger.e(
						TAG,
						"Connection could not be extablished: Server certificate contained a different Hostname\n");
			} else {
				clientLogger
						.logError("Connection could not be extablished: Server certificate contained a different Hostname\n");
			}
			throw new CertificateException(
					"Connection could not be extablished: Server certificate contained a different Hostname\n",
					e);
		}

		// now check the cert chain
		int lastCert = chain.length - 1;
		// If the delegate accepts the chain the method returns here, without the self-signed
		// fallback or the listener.
		try {
			// check as usual with the default trust manager
			m_oDefaultTrustManager.checkServerTrusted(chain, authType);

		} catch (CertificateException e) {
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability()) {
				mLogger.e(TAG, "Default certificate chain validation failed");
			} else {
				clientLogger.logError("Default certificate chain validation failed");
			}
			// The original failure is kept in cee so the rejection paths below rethrow the
			// default-validation exception rather than their own.
			CertificateException cee = e;

			// check whether the last certificate in the chain is self-signed.
			X509Certificate lastCertInChain = chain[lastCert];
			// Self-signed means issuer equals subject on the last certificate; for example, a
			// chain [leaf, root] whose root has issuer and subject both CN=Root continues, while a
			// chain ending in a certificate issued by someone else is rejected with the original
			// exception.
			if (!lastCertInChain.getIssuerX500Principal().equals(
					lastCertInChain.getSubjectX500Principal())) {
				if (!RequestSupportabilitySettings.getInstance()
						.isUsingSupportability()) {
					mLogger.i(TAG, "the last cert is not self-signed");
				} else {
					clientLogger.logInfo("the last cert is not self-signed");

				}
				throw e;
			}
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability()) {
				mLogger.i(TAG, "the last cert is self-signed");
			} else {
				clientLogger.logInfo("the last cert is self-signed");
			}
			X509TrustManager lastExceptionTrustManager = null;
			try {
				// Create a temporary trust manager for the self signed
				// certificate
				TrustManagerFactory trustFactory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				KeyStore keyStore = KeyStore.getInstance(KeyStore
						.getDefaultType());

				// load(null) creates an empty in-memory key store, so the temporary trust manager
				// has exactly one anchor: the self-signed certificate stored under the alias
				// temporary CA.
				keyStore.load(null);
				keyStore.setEntry("temporary CA",
						new KeyStore.TrustedCertificateEntry(chain[lastCert]), null);

				trustFactory.init(keyStore);

				TrustManager[] trustManagers = trustFactory.getTrustManagers();
				for (TrustManager trustManager : trustManagers) {
					if (trustManager instanceof X509TrustManager) {
						lastExceptionTrustManager = (X509TrustManager) trustManager;
						break;
					}
				}
			} catch (Exception exc) {
				if (!RequestSupportabilitySettings.getInstance()
						.isUsingSupportability()) {
					mLogger.i(TAG, "Couldn't create a temporary X509TrustManager", exc);
				} else {
					clientLogger.logInfo("Couldn't create a temporary X509TrustManager", exc);
				}
				// Any failure while building the temporary manager falls back to the original
				// default-validation exception.
				throw cee;
			}
			if (lastExceptionTrustManager == null) {
				if (!RequestSupportabilitySettings.getInstance()
						.isUsingSupportability()) {
					mLogger.i(TAG, "Couldn't create a temporary X509TrustManager");
				} else {
					clientLogger.logInfo("Couldn't create a temporary X509TrustManager");
				}
				throw cee;
			}

			// Perform validation against the temporary trust manager 
			lastExceptionTrustManager.checkServerTrusted(chain, authType);

			// Call back to the TrustManagerListener from client
			// If this fails, throw the original exception
			// If it succeeds, consider the certificate trusted
			if (s_oAppListener == null) {
				// Without a registered listener a self-signed chain is always rejected, even when
				// it validated against its own root.
				throw cee;
			}
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability()) {
				mLogger.i(TAG, "Call back to TrustManagerListener from client");
			} else {
				clientLogger.logInfo("Call back to TrustManagerListener from client");
			}
			// The application receives the whole chain and decides last: false rethrows the
			// original exception, and true lets the method return normally so the chain is
			// accepted.
			if (!s_oAppListener.checkServerTrusted(chain)) {
				if (!RequestSupportabilitySettings.getInstance()
						.isUsingSupportability()) {
					mLogger.e(TAG,
							"Server certificate is refused by the TrustManagerListener from client");
				} else {
					clientLogger.logError("Server certificate is refused by the TrustManagerListener from client");
				}
				throw cee;
			}

			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability()) {
				mLogger.i(TAG,
						"Server certificate is accepted by the TrustManagerListener from client");
			} else {

				clientLogger
						.logInfo("Server certificate is accepted by the TrustManagerListener from client");
			}
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Reports only the delegate's issuers; the self-signed fallback adds nothing to this list.
		return m_oDefaultTrustManager.getAcceptedIssuers();
	}

	/**
	 * Replaces the process-wide listener for all instances; passing null turns off acceptance of
	 * self-signed chains.
	 */
	public static synchronized void setTrustManagerListener(
			TrustManagerListener listener) {
		s_oAppListener = listener;
	}

	/**
	 * Replaces the process-wide client certificate listener; with null, getPrivateKey returns
	 * null.
	 */
	public static synchronized void setClientCertificateListener(
			ClientCertListener listener) {
		c_oAppListener = listener;
	}

	@Override
	public String chooseClientAlias(String[] keyTypes, Principal[] issuers,
			Socket socket) {
		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability()) {
			mLogger.i(TAG, "Call back from transport layer for client certificate");
		} else {
			clientLogger.logInfo("Call back from transport layer for client certficate");
		}

		// The returned alias is an issuer description, not a key store entry: null issuers give
		// Unknown, issuers CN=A and CN=B give CN=A|CN=B| with a trailing separator, an empty array
		// gives the empty string, and non-X500 principals are skipped.
		if (issuers == null) {
			return "Unknown";
		} else {
			String issuersString = "";
			for (int i = 0; i < issuers.length; i++) {
				if (issuers[i] instanceof X500Principal) {
					String name = ((X500Principal) issuers[i]).getName();
					issuersString += name;
					issuersString += "|";
				}
			}
			return issuersString;
		}
	}

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers,
			Socket socket) {
		// Server aliases come straight from the default key manager.
		return m_oDefaultKeyManager.chooseServerAlias(keyType, issuers, socket);
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability()) {
			mLogger.i(TAG,
					"Call back to return client certificate to the transport layer");
		} else {
			clientLogger
					.logInfo("Call back to return client certificate to the transport layer");
		}
		X509Certificate[] certChain = null;
		// getClientX509Certificate reads s_oLastClientCertInfo, which only getPrivateKey fills, so
		// a chain exists only after getPrivateKey ran with a listener returning non-null info;
		// otherwise the null field raises an exception that the catch below turns into a null
		// chain.
		try {
			// receive the certificate from the application
			X509Certificate cert = getClientX509Certificate(alias);
			if (cert == null) {
				return null;
			}

			// Only the single client certificate is sent; no intermediates are added.
			certChain = new X509Certificate[1];
			certChain[0] = cert;

			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability()) {
				mLogger.i(TAG,
						"Received a client certificate from the application");
			} else {
				clientLogger.logInfo("Received a client certificate from the application");
			}

		} catch (Exception e) {
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability()) {
				mLogger.e(TAG,
						"ClientCertificates: Exception thrown retrieving client certificate:"
								+ e);
			} else {
				clientLogger
						.logError("ClientCertificates: Exception thrown retrieving client certificates:"
								+ e);
			}
			return null;
		}
		return certChain;
	}

	private X509Certificate getClientX509Certificate(String alias) {
		// The alias is ignored; the result is whatever the latest getPrivateKey call stored,
		// shared by all instances.
		return s_oLastClientCertInfo.X509Certificate;
	}

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return m_oDefaultKeyManager.getClientAliases(keyType, issuers);
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability()) {
			mLogger.i(TAG,
					"Call back to return client certificate to the transport layer");
		} else {
			clientLogger
					.logInfo("Call back to return client certificates to the transport layer");
		}
		PrivateKey privateKey = null;
		try {
			// Any exception from the listener is caught and printed, leaving privateKey null so
			// the transport gets no key.
			privateKey = getClientPrivatekey(alias);
		} catch (Exception e) {
			try {
				throw new Exception(
						"Client certificate error: No or invalid client certificate provided.");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return privateKey;
	}

	private PrivateKey getClientPrivatekey(String alias) {
		// Cleared first, so a null answer or a missing listener also leaves getCertificateChain
		// nothing from an earlier request.
		s_oLastClientCertInfo = null;
		if (c_oAppListener != null) {
			s_oLastClientCertInfo = c_oAppListener.getClientCertificate(alias);
			if (s_oLastClientCertInfo != null)
				return s_oLastClientCertInfo.PrivateKey;
			else {
				if (!RequestSupportabilitySettings.getInstance()
						.isUsingSupportability()) {
					mLogger.w(TAG,
							"Application callback returned null certificate info!");
				} else {
					clientLogger
							.logWarning("Application callback returned null certificate info!");
				}
				return null;
			}
		}

		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability()) {
			mLogger.w(TAG, "No certificate listener is registered!");
		} else {
			clientLogger.logWarning("No certificate listener is registered");
		}
		return null;
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return m_oDefaultKeyManager.getServerAliases(keyType, issuers);
	}

	private static class HttpsHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String host, SSLSession session) {
			// Defers entirely to the platform's default HttpsURLConnection hostname verifier for
			// the session.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(host,
					session);
		}
	}

}
