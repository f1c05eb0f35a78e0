/*
 * Registers the app with a back end through one of three LogonChannel kinds and manages the RSA
 * client certificate used for mutual TLS. init must run first: it stores the Android context, app
 * id and logon context, creates the supportability logger that every logging branch uses when
 * supportability is on, and probes for the IMO classes. register picks a channel through
 * createChannel and starts it, and fallbacktoIMO can switch to IMO once per register call.
 * downloadCert gets a certificate through AfariaAccessHelper, wraps it in MyX509KeyManager,
 * publishes a signed ASN.1 blob as Base64 on the logon context, and packs the key and certificate
 * into PKCS12 bytes kept in keyStoreArray.
 */
package com.sap.maf.tools.logon.core.reg;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.sap.maf.tools.logon.core.GenericErrorOutcome;
import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.LogonCoreHelper;
import com.sap.maf.tools.logon.core.LogonCoreListener;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.tools.logon.core.URLValidationListener;
import com.sap.maf.tools.logon.core.util.AfariaAccessHelper;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.net.ssl.X509KeyManager;

/**
 * Instances keep mutable per-registration state (context, listeners, cached channel, key manager,
 * keystore bytes) that register, init and fallbacktoIMO overwrite, so one instance serves one
 * registration flow at a time.
 */
@Deprecated
public class RegistrationManager {

	private static final String LOG_TAG = "REGISTRATION_MANAGER";
	private static final String PKI_RSA = "RSA";
	/**
	 * Alias under which getAfariaCertificate stores the generated key and certificate;
	 * downloadCert looks both up by this same alias, so the two must stay equal.
	 */
	private static final String KEY_ALIAS_AFARIA = "MAF_LOGON";
	private static final String AFARIA_ERROR = "Afaria library access error!";
	private Context ctx;
	private String appId;
	private LogonCoreContext lgcCtx;
	private LogonCoreListener lcListener;
	private URLValidationListener urlValidationListener;
	/**
	 * Null until downloadCert or setCertificate fills it; init resets it to null so the next
	 * downloadCert asks for a new certificate.
	 */
	private X509KeyManager keyManager;
	/**
	 * PKCS12 bytes built by downloadCert, or set by setKeyStoreArray when the secure store is
	 * unavailable; getKeyStoreArray falls back to this when the store has no entry.
	 */
	private byte[] keyStoreArray;
	/**
	 * Checked for null by createChannel and fallbacktoIMO, so IMO is offered only after init has
	 * constructed an IMOChannelReflection.
	 */
	private IMOChannelReflection imoChannel;
	/**
	 * Set to true by each register call and to false after one fallback or when init finds the IMO
	 * classes missing, so fallbacktoIMO runs at most once per registration.
	 */
	private boolean fallbackEnabled;
	/**
	 * Handed to SMPChannel and GatewayChannel when they are created, so addRegistrationPreferences
	 * must be called before the channel is built.
	 */
	private Map<String, Object> regPrefs;
	/**
	 * Cached channel: created lazily by setAppSettings, deregister and getLogonChannel, and
	 * replaced by register and fallbacktoIMO.
	 */
	private LogonChannel logonChannel;
	private ClientLogger smpLogger;

	/**
	 * This is a helper class for managing the certificate/key pair used in a mutual TLS connection.
	 */
	public static class MyX509KeyManager implements X509KeyManager {
		/**
		 * Each map holds exactly one entry, keyed by the constructor's alias.
		 */
		private Map<String, PrivateKey> pKeys;
		private Map<String, X509Certificate[]> certChains;
		
		private String alias;
		
		/**
		 * The certificate becomes a one-element chain; downloadCert reads index 0 of it.
		 */
		public MyX509KeyManager(String alias, PrivateKey pk, X509Certificate certificate) {
			pKeys = new HashMap<String, PrivateKey>();
			certChains = new HashMap<String, X509Certificate[]>();
			
			this.alias = alias;
			pKeys.put(alias, pk);
			certChains.put(alias, new X509Certificate[] { certificate });
		}

		/**
		 * Returns the single alias whatever key types or issuers are requested, so this
		 * certificate is always offered.
		 */
		@Override
		public String chooseClientAlias(String[] keyType, Principal[] issuers,
				Socket socket) {
			return alias;
		}

		@Override
		public String chooseServerAlias(String keyType, Principal[] issuers,
				Socket socket) {
			return alias;
		}

		/**
		 * Returns null for any alias other than the one given to the constructor.
		 */
		@Override
		public X509Certificate[] getCertificateChain(String alias) {
			return certChains.get(alias);
		}

		/**
		 * Lists every key in pKeys; with this constructor that is always exactly one alias, which
		 * satisfies the single-alias check in downloadCert.
		 */
		@Override
		public String[] getClientAliases(String keyType, Principal[] issuers) {
			String[] aliases = new String[pKeys.size()];
			pKeys.keySet().toArray(aliases);
			
			return aliases;
		}

		@Override
		public PrivateKey getPrivateKey(String alias) {
			return pKeys.get(alias);
		}

		@Override
		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return new String[] { alias };
		}
	}
	
	/**
	 * Try to obtain client certificate from Afaria
	 * @param ctx
	 *            The Android context
	 * @param lgcContext
	 *            The logon core context
	 * @return The key manager holding the certificate, or null if none could be obtained
	 */
	private X509KeyManager getAfariaCertificate(Context ctx, LogonCoreContext lgcContext) {
		
		// Stays null on every failure path, so a null return means no certificate, whatever the
		// cause.
		X509KeyManager keyManager = null;
		
		SharedPreferences prefs = ctx.getSharedPreferences(
				"MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);
		// A missing preference counts as enabled, and a missing key size gives a 2048-bit key.
		boolean isAfariaEnabled = prefs.getBoolean(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_USEAFARIA.toString(), true);
		int keySize = prefs.getInt(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_KEYSIZE.toString(), 2048);
		KeyPairGenerator kpg;
		KeyPair keyPair = null;
		AfariaAccessHelper afariaHelper = AfariaAccessHelper.getInstance();

		// Both the helper must report the library and the preference must allow it; otherwise only
		// an info message is logged and null is returned.
		if (afariaHelper.isAfaria() && isAfariaEnabled) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG, "Afaria client library is accessible.");
			} else {
				smpLogger.logInfo("Afaria client library is accessible.");
			}
			try {
				kpg = KeyPairGenerator.getInstance(PKI_RSA);
				if (kpg != null) {
					// An unsupported size raises InvalidParameterException, which is caught below
					// and leads to a null return.
					kpg.initialize(keySize); 
					keyPair = kpg.generateKeyPair();

					// The casts hold because the generator was requested for RSA.
					RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
					RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();

					//get the requested X509 cert from Afaria
					afariaHelper.init(ctx);
					X509Certificate certificate;
					String user = null;
					String pass = null;
					char[] afariaUser = null;
					char[] afariaPass = null;
					// Credentials come from the lgcCtx field, not the lgcContext parameter; a
					// LogonCoreException is treated the same as having no credentials.
					try
					{
						afariaUser = lgcCtx.getAfariaUser();
						afariaPass = lgcCtx.getAfariaPassword();

					}catch (LogonCoreException exc) 
					{
						if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
							MAFLogger.w(LOG_TAG, "Empty Afaria credentials!");
						} else {
							smpLogger.logWarning("Empty Afaria credentials!");
						}
						afariaUser = null;
						afariaPass = null;
					}
					// Both values must be non-null and non-empty; for example, a user with an
					// empty password falls to the branch that sends a null credential.
					if( afariaUser != null && afariaPass != null && afariaUser.length > 0 && afariaPass.length > 0 ){
						user = String.valueOf(afariaUser);
						pass = String.valueOf(afariaPass);
						certificate = afariaHelper.getX509Certificate(publicKey,privateKey,afariaHelper.createAfariaCredential(user, pass));
					} else {
						certificate = afariaHelper.getX509Certificate(publicKey, privateKey, afariaHelper.createAfariaCredential(null, null));
					}
					// A null certificate from the helper leaves keyManager null, so the generated
					// key pair is discarded.
					if (certificate != null){
						keyManager = new MyX509KeyManager(KEY_ALIAS_AFARIA, privateKey,certificate);
					}
				}
			} catch (InvalidParameterException ipe) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, ipe.getMessage());
				} else {
					smpLogger.logError(ipe.getMessage(), ipe);
				}
			}catch (NoSuchAlgorithmException nsae) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, "Error in initializing KeyPairGenerator", nsae);
				} else {
					smpLogger.logError("Error in initializing KeyPairGenerator", nsae);
				}
			} catch (IllegalAccessException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, AFARIA_ERROR);
				} else {
					smpLogger.logError(AFARIA_ERROR);
				}
			} catch (IllegalArgumentException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, AFARIA_ERROR);
				} else {
					smpLogger.logError(AFARIA_ERROR);
				}
			} catch (InvocationTargetException e) {

				// Only a SeedDataAPIException cause marks the credentials as not provided and is
				// logged; any other cause is dropped without logging and null is returned.
				Throwable exception = e.getCause();
				if(exception.getClass().getName().equals("com.sybase.afaria.SeedDataAPI$SeedDataAPIException"))
				{
					lgcContext.getLogonState().setIsAfariaCredentialsProvided(false);
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, exception.getMessage(), exception);
					} else {
						smpLogger.logError(exception.getMessage(), exception);
					}
				}
			} catch (InstantiationException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, AFARIA_ERROR);
				} else {
					smpLogger.logError(AFARIA_ERROR);
				}
			}
		} else {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG, "Afaria client library isn't accessible!");
			} else {
				smpLogger.logInfo("Afaria client library isn't accessible!");
			}
		}
		return keyManager;
	}
	
	/**
	 * Builds the PFX blob with makeCertBlob and returns it Base64-encoded on one line; any
	 * encoding or signing failure is logged and yields null.
	 */
	public String encodeCertificate(X509Certificate cert, PrivateKey priv)
	{
		String base64Cert= null;
		try
		{
			byte[] encodedCert = cert.getEncoded();
			byte[] pfxCertByteArray;
			if(encodedCert!= null)
			{
				pfxCertByteArray = makeCertBlob(encodedCert, priv);
				if(pfxCertByteArray!= null)
				{
					// Base64.DEFAULT breaks the output into lines, so the line breaks are stripped
					// to give a single-line string.
					base64Cert = new String(
									  Base64.encode(pfxCertByteArray,
													Base64.DEFAULT),
									  Charset.forName("UTF-8")
									  ).replaceAll("[\n\r]", "");
				}
			}
		} catch (CertificateEncodingException cee)
		{
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, cee.getLocalizedMessage());
			} else {
				smpLogger.logError(cee.getLocalizedMessage());
			}
		}catch (IOException e) 
		{
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} else {
				smpLogger.logError(e.getLocalizedMessage());
			}
		}catch (GeneralSecurityException e) 
		{
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} else {
				smpLogger.logError(e.getLocalizedMessage());
			}
		}
		
		return base64Cert;
	}
	
	/**
	 * Construct the ASN.1 PFXBlob struct 
	 * <code>
	 * PFXBlob ::= SEQUENCE {
	 *   certificate OCTET STRING, -- binary DER X.509 certificate 
	 *   signature OCTET STRING,   -- RSA-SHA512 signature of the X.509 certificate 
	 *   version OCTET STRING}     -- integer 1 encoded as an octet
	 * </code>
	 * 
	 * @param input DER-encoded byte array (certificate)
	 * @param priv Private key 
	 * @return ASN.1 encoded object of the certificate data
	 * @throws IOException
	 * @throws GeneralSecurityException  
	 */
	private static byte[] makeCertBlob(byte[] input, PrivateKey priv) throws IOException,
			GeneralSecurityException {
		// Signing comes first because the signature length is needed to compute the enclosing
		// SEQUENCE length.
		byte[] sig = signBytes(priv, input);

		// Get 'Tag and length' for each field.
		byte[] atag = {0x04};
		// 0x04 is the ASN.1 OCTET STRING tag; example: a 900-byte certificate gives length bytes
		// 0x82 0x03 0x84.
		byte[] alen = getAsn1LengthBytes(input.length);
		byte[] atsig = {0x04};
		// Example: a 2048-bit key gives a 256-byte signature with length bytes 0x82 0x01 0x00.
		byte[] atslen = getAsn1LengthBytes(sig.length);
		//In order to get the total certificate length (clen),
		//all sub field lengths should be counted together.
		
		//certificate field: tag + length + value
		int plen = atag.length + alen.length + input.length; 
		
		//signature field: tag + length + value
		plen += atsig.length + atslen.length + sig.length;
			
		//version takes 3 bytes (tag:1 + length:1 + value:1), we add this before we get clen.
		plen += 1 + 1 + 1;
	
		// Example with the numbers above: plen = (1+3+900) + (1+3+256) + 3 = 1167, so clen is 0x82
		// 0x04 0x8F and the whole blob is 1 + 3 + 1167 = 1171 bytes.
		byte[] clen = getAsn1LengthBytes(plen);
		
		//Construct ASN.1 container.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 0x30 is the ASN.1 SEQUENCE tag; the fields are written in the order their lengths were
		// summed.
		final byte SEQTAG = 0x30;
		baos.write(SEQTAG);
		baos.write(clen);
		baos.write(atag);
		baos.write(alen);
		baos.write(input);
		baos.write(atsig);
		baos.write(atslen);
		baos.write(sig);
		// Version bytes: tag 0x02, length 1, value 1, which are the three bytes counted into plen
		// above.
		final byte[] ver = { 0x02, 0x01, 0x01 };
		baos.write(ver);

		return baos.toByteArray();
	}

	/**
	 * Returns data length converted to byte array according to ASN1 standard.
	 * 
	 * @param dataLen
	 *            The length to encode
	 * @return The ASN.1 length bytes
	 */
	private static byte[] getAsn1LengthBytes(int dataLen) {
		// Uses the DER short form below 128 and the long form otherwise: a lead byte 0x80 | n,
		// then n big-endian length bytes.
		byte[] lBytes;
		// Example: 0 gives 0x00 and 127 gives 0x7F, each as a single byte.
		if (dataLen < 128) {
			lBytes = new byte[1];
			lBytes[0] = (byte) dataLen;
		} else {
			int n = 0;
			int tmpLen = dataLen;
			// Counts how many bytes the length needs; for 300 (0x12C) this gives n = 2.
			while (tmpLen != 0) {
				n++;
				tmpLen >>= 8;
			}
			lBytes = new byte[n + 1];
			lBytes[0] = (byte) (0x80 | n);
			// Fills bytes from the end backwards; 300 becomes 0x82 0x01 0x2C, and 128 becomes 0x81
			// 0x80.
			while (dataLen != 0) {
				lBytes[n] = (byte) (dataLen & 0xff);
				n--;
				dataLen >>= 8;
			}
		}
		return lBytes;
	}

	/**
	 * Sign a byte array using the private key
	 * 
	 * @param priv
	 *            The {@link PrivateKey} to use
	 * @param input
	 *            The byte[] to sign
	 * @return The signed byte[]
	 * @throws GeneralSecurityException
	 */
	private static byte[] signBytes(PrivateKey priv, byte[] input)
			throws GeneralSecurityException {
		// Check if we have the right algorithm
		if (!priv.getAlgorithm().equals(PKI_RSA)) {
			// Non-RSA keys are refused; callers catch this as a GeneralSecurityException.
			throw new NoSuchAlgorithmException();
		}
		MessageDigest digest;
		String mdString = "SHA-512";

		// Get the digest object
		digest = MessageDigest.getInstance(mdString);

		// Calculate the hash
		digest.update(input, 0, input.length);
		// SHA-512 gives a 64-byte hash, which fits within the PKCS#1 padding of a 2048-bit key.
		byte[] hash = digest.digest();

		// Create cipher
		Cipher c = Cipher.getInstance(PKI_RSA + "/" + "ECB" + "/"
				+ "PKCS1Padding");

		// Encrypt the hash with the private key
		c.init(Cipher.ENCRYPT_MODE, priv);
		// The output is as long as the key modulus, for example 256 bytes for a 2048-bit key.
		byte[] finaldata = c.doFinal(hash);
		return finaldata;
	}
	
	/**
	 * Get the keystore byte[] from the LogonCore Secure Store if it is available. Otherwise get the
	 * one in the memory.
	 * 
	 * @return The keystore byte[]
	 * @throws LogonCoreException 
	 */
	public byte[] getKeyStoreArray() throws LogonCoreException {
		// The secure store wins when it is open and holds an entry; otherwise the in-memory copy
		// is returned, which may be null.
		byte[] ks = keyStoreArray;
		if (LogonCore.getInstance().isStoreAvailable()) {
			ks = LogonCore.getInstance().getByteObjectFromStore("VK_KEYSTORE");
			if (ks == null) ks = keyStoreArray;
		} else {
			if (ks == null) ks = keyStoreArray;
		}
		return ks;
	}
	
	/**
	 * Set the keystore byte[]. If the secure store is available, the keystore is put into it,
	 * otherwise it is kept in memory.
	 * 
	 * @param array
	 *            The keystore byte[] to set
	 * @throws LogonCoreException 
	 */
	public void setKeyStoreArray(byte[] array) throws LogonCoreException {
		// When the store is open, the in-memory copy is left untouched, so getKeyStoreArray can
		// still return an older in-memory value if the store entry is missing.
		if (LogonCore.getInstance().isStoreAvailable()) {
			LogonCore.getInstance().addObjectToStore("VK_KEYSTORE", array);
		} else {
			keyStoreArray = array;
		}
	}
	
	/**
	 * Zeroes the bytes before dropping the reference so the keystore contents do not linger in the
	 * array; any copy in the secure store is not touched.
	 */
	public void cleanKeyStoreArray() {
		if (null != keyStoreArray) {
			Arrays.fill(keyStoreArray, (byte) 0);
			keyStoreArray = null;
		}
	}
	/**
	 * Set the keyManager
	 * 
	 * @param kmp
	 *            The keyManager to set
	 */
	public void setCertificate(X509KeyManager kmp) {
		// A key manager set here makes downloadCert skip the Afaria path and only check that it
		// has a single alias.
		keyManager = kmp;
	}
	
	public X509KeyManager getCertificate()
	{
		return keyManager;
	}


	/**
	 * Add preferences needed for registration to RegistrationManager
	 * 
	 * @param prefs
	 * 			The preferences to add
	 */
	public void addRegistrationPreferences(Map<String, Object> prefs) {
		// The map is kept by reference and read only when a REST or GATEWAY channel is next
		// created.
		regPrefs = prefs;
	}
	
	/**
	 * Three cases: no key manager means one is fetched and the keystore is built; an existing one
	 * with exactly one alias is kept; any other alias count clears it.
	 */
	public void downloadCert(Context ctx, LogonCoreContext lcContext) {
		// If there is no keyManager yet, obtain one from Afaria and build the keystore from it.
		if (keyManager == null) {
			X509KeyManager km = getAfariaCertificate(ctx, lcContext);
			keyManager = km;
			if (keyManager != null) {
				// Index 0 relies on MyX509KeyManager holding a one-element chain under this alias.
				X509Certificate certificate = keyManager
						.getCertificateChain(KEY_ALIAS_AFARIA)[0];
				PrivateKey privateKey = keyManager.getPrivateKey(KEY_ALIAS_AFARIA);
				byte[] pfxCertByteArray;

				try {
					byte[] encodedCert = certificate.getEncoded();
					pfxCertByteArray = makeCertBlob(encodedCert, privateKey);
				} catch (CertificateEncodingException cee) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, cee.getLocalizedMessage());
					} else {
						smpLogger.logError(cee.getLocalizedMessage());
					}
					// On an encoding or signing failure, the key manager stays set but no
					// certificate string or keystore is produced.
					return;
				} catch (IOException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} else {
						smpLogger.logError(e.getLocalizedMessage());
					}
					return;
				} catch (GeneralSecurityException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} else {
						smpLogger.logError(e.getLocalizedMessage());
					}
					return;
				}

				String base64Cert = new String(
						Base64.encode(pfxCertByteArray, Base64.DEFAULT),
						Charset.forName("UTF-8")).replaceAll("[\n\r]", "");
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.i(LOG_TAG , "Certificate succesfully created.");
				} else {
					smpLogger.logInfo("Certificate succesfully created.");
				}
				try {
					// Publishes the Base64 blob on the lgcCtx field; a failure here is logged and
					// does not stop the keystore from being built.
					lgcCtx.setCertificate(base64Cert);
				} catch (LogonCoreException lce) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, lce.getLocalizedMessage());
					} else {
						smpLogger.logError(lce.getLocalizedMessage());
					}
				}
				try {
					KeyStore store = KeyStore.getInstance("PKCS12");
					// Loading with a null stream creates an empty PKCS12 keystore.
					store.load(null, lgcCtx.getBackendPassword().toCharArray());
					store.setCertificateEntry(lgcCtx.getBackendUser(), certificate);
					Certificate[] certChain = { certificate };
					// Uses the same alias as the certificate entry, so this key entry with its
					// chain replaces the plain certificate entry.
					store.setKeyEntry(lgcCtx.getBackendUser(), privateKey, lgcCtx
							.getBackendPassword().toCharArray(), certChain);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					store.store(baos, lcContext.getBackendPassword().toCharArray());
					// Written to the field directly, bypassing setKeyStoreArray and so never
					// reaching the secure store from here.
					keyStoreArray = baos.toByteArray();
				} catch (KeyStoreException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} else {
						smpLogger.logError(e.getLocalizedMessage());
					}
				} catch (NoSuchAlgorithmException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} else {
						smpLogger.logError(e.getLocalizedMessage());
					}
				} catch (CertificateException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} else {
						smpLogger.logError(e.getLocalizedMessage());
					}
				} catch (IOException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
					} else {
						smpLogger.logError(e.getLocalizedMessage());
					}
				} catch (LogonCoreException lce) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, lce.getLocalizedMessage());
					} else {
						smpLogger.logError(lce.getLocalizedMessage());
					}
				}
				return;
			}
		} else if ( keyManager.getClientAliases(PKI_RSA, null).length != 1 ) {
			// Check if storedAliases only contains one alias.
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, "Exactly a single alias should be present in the X509KeyManager!");
			} else {
				// Passing null issuers asks for every client alias regardless of issuer.
				smpLogger.logError("Exactly a single alias should be present in the X509KeyManager!");
			}
			// Clear the current X509KeyManager.
			keyManager = null;
			return;
		}
	}
	
	public void setAppSettings(AppSettings appSettings)
	{
		if (logonChannel == null) {
			// Needs lgcCtx from init or register; the cached channel is reused afterwards.
			logonChannel = createChannel(lgcCtx.getChannel());
		}
		logonChannel.setApplicationSettings(appSettings);
	}
	
	/**
     * Performs Client Registration
     * @param lgcContext The logon core context holding the selected channel
     * @param appId Application Id used in registration
     */
	public void register(LogonCoreContext lgcContext, String appId) {
		this.lgcCtx = lgcContext;
		this.appId = appId;
		// An unset channel or REST leaves the choice to ChannelSelector, which may change the
		// channel on lgcCtx before it is read again below.
		if (lgcCtx.getChannel() == null || LogonCore.Channel.REST.equals(lgcCtx.getChannel())) {
			ChannelSelector.selectChannel(ctx, lgcCtx);
		}
		fallbackEnabled = true;
		// Always builds a new channel, replacing any cached one, so settings applied to the old
		// channel do not carry over.
		logonChannel = createChannel(lgcCtx.getChannel());
		
		if (logonChannel != null) {
			logonChannel.register(lgcContext);
		} else {
			// createChannel returns null for IMO when no IMO instance is available and for
			// unhandled enum values; the listener is then told that registration finished with
			// this error outcome.
			GenericErrorOutcome errorOutcome = new GenericErrorOutcome("No IMO library!",
					-3,
					0);
			LogonCoreHelper.registrationFinished(lcListener, errorOutcome);
		}
	}

	/**
	 * Set the listener
	 * @param lclistener
	 */
	public void setLogonCoreListener(LogonCoreListener lclistener){
		lcListener = lclistener;
	}
	
	/**
	 * Sets the listener
	 * @param uvListener
	 */
	public void setUrlValidationListener(URLValidationListener uvListener){
		urlValidationListener = uvListener;
	}
	
	private LogonChannel createChannel(LogonCore.Channel channel)
	{
		LogonChannel logonChannel = null;
		// channel must not be null, because switching on a null enum throws NullPointerException.
		switch (channel) {
		case IMO:
			if (imoChannel != null) {
				logonChannel = imoChannel.getIMOChannelInstance(
						ctx, lgcCtx, appId, lcListener, this);
				MAFLogger.i(LOG_TAG, "IMO selected");
			}
			break;
		case REST:
			// SMPChannel does not receive the logon context, unlike the IMO and gateway channels.
			logonChannel = new SMPChannel(ctx, appId, lcListener, this, urlValidationListener, regPrefs);
			
			MAFLogger.i(LOG_TAG, "SMPChannel selected");
			break;
		case GATEWAY:
			logonChannel = new GatewayChannel(ctx, lgcCtx, appId, lcListener, this, urlValidationListener, regPrefs);
			MAFLogger.i(LOG_TAG, "Gateway selected");
			break;			
		default:
			MAFLogger.w(LOG_TAG, "Enum not handled in switch: " + channel);
			logonChannel = null;
			break;
		}
		
		return logonChannel;
	}

	public void deregister(LogonCoreContext lgcContext) {
		 try {
			// Any exception, including one from building the channel, is reported only as
			// deregistrationFinished(false).
			if (logonChannel == null) {
				logonChannel = createChannel(lgcContext.getChannel());
			}
			logonChannel.deregister(lgcContext);
	     } 
	     catch (Exception e) {
	    	 // No exception needs to get reported to user, just set the outcome to false.
	    	 lcListener.deregistrationFinished(false);
	     }
	}
	
	public boolean fallbacktoIMO() {
		if (fallbackEnabled && imoChannel != null) {
			// Sets the channel on the context first, so later lazy creation in getLogonChannel or
			// setAppSettings also yields IMO.
			lgcCtx.setChannel(LogonCore.Channel.IMO);
			logonChannel = imoChannel.getIMOChannelInstance(ctx, lgcCtx,
					appId, lcListener, this);
			MAFLogger.i(LOG_TAG, "Falling back from Rest to IMO");
			// Registration restarts right away on the new channel; the true return tells the
			// caller that a fallback was started.
			logonChannel.register(lgcCtx);
			fallbackEnabled = false;
			return true;
		}
		return false;
	}
	
	public LogonChannel getLogonChannel() {
		if (logonChannel == null) {
			logonChannel = createChannel(lgcCtx.getChannel());
		}
		return logonChannel;
	}
	
	public void init(Context context, String appId, LogonCoreContext lgcCtx) {
		// Keep the passed in context
		ctx = context;
		this.appId = appId;
		// Keep the passed in lgcCtx
		this.lgcCtx = lgcCtx;
		// Reset the keyManager
		keyManager = null;
		// Created before the IMO probe below, because its error branches may log through this
		// logger.
		smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logoncore");

		// Instantiate an IMOChannelReflection instance, which is used to manage a IMOChannel instance using reflection.
		try {
			imoChannel = new IMOChannelReflection();
			// Passes the listener set at this moment; channels built later by createChannel or
			// fallbacktoIMO get the listener current at their own creation.
			imoChannel.getIMOChannelInstance(ctx, lgcCtx, appId, lcListener,
					this); // Initialize IMO Channel
		} catch (ClassNotFoundException cnf) {
			// Missing IMO classes disable fallback and are logged only as info, since the REST and
			// GATEWAY channels still work.
			fallbackEnabled = false;
			StringBuffer sb = new StringBuffer();
			sb.append(cnf.getLocalizedMessage());
			sb.append(" library is missing.");
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG, sb.toString());
			} else {
				smpLogger.logInfo(sb.toString());
			}
		} catch (InstantiationException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} else {
				smpLogger.logError(e.getLocalizedMessage());
			}
		} catch (IllegalAccessException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} else {
				smpLogger.logError(e.getLocalizedMessage());
			}
		} catch (IllegalArgumentException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
			} else {
				smpLogger.logError(e.getLocalizedMessage());
			}
		}
	}
}
