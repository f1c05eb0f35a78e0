package com.sap.mobile.lib.clientHubSLL;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.sap.smp.client.version.clienthubsll.ComponentVersion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Properties;

/**
 * This class is an interface for all apps which want to share its user credentials using ClientHub.
 * 
 */
@Deprecated
public class ClientHub {

	private static final String LOG_TAG = "ClientHub";
	private static final String characterEncoding = "UTF-8";

	// ClientHub properties file name
	private static final String MCIM_PROPERTIES_FILE = "clienthub";
	private static final String MCIM_PROPERTIES_FILE_TYPE = "raw";
	private static final String MCIM_PACKAGE_NAME = "com.sap.mobile.clientHub";

	// ClientHub properties file field names
	private static final String SECCONFIG = "SecurityConfiguration";
	private static final String IS_SHAREABLE = "ShareCredentials";
	private static final String IS_AVAILABLE = "isAvailable";

	// Connection settings fields
	private static final String HOST = "Host";
	private static final String PORT = "Port";
	private static final String DOMAIN = "Domain"; // optional
	private static final String FARM = "FarmID"; // optional
	private static final String URLSUFFIX = "URLSuffix"; // optional
	private static final String ISSSL = "HTTPS";

	// ClientHub-McimService intent Extra names
	private static final String METHOD_TYPE = "methodType";
	private static final String METHOD_SET_CREDENTIALS = "setCredentials";
	private static final String METHOD_GET_CREDENTIALS = "getCredentials";
	private static final String METHOD_GET_CONNECTION_SETTINGS = "getConnectionSettings";
	private static final String METHOD_SET_CONNECTION_SETTINGS = "setConnectionSettings";
	private static final String METHOD_UPDATE_SECURITY_CONFIGURATION = "updataSecurityConfig";
	private static final String METHOD_IS_AVAILABLE = "isAvailable";
	private static final String METHOD_VALIDATE_PINCODE = "validatePincode";
	private static final String APPID = "appId";

	// Constants for User credentials fields
	private static final String PASS_LABEL = "Password";
	private static final String CERT = "Certificate";
	private static final String SSO = "SSO";
	private static final String BASIC = "Basic";
	private static final String CREDENTIAL_TYPE = "CredentialType";
	private static final String USERNAME = "UserName";
	private static final String SSOTOKEN = "SSOToken";
	private static final String CERTSTRING = "CertString";
	private static final String CERT_KEYSTORE = "certKeystore";
	private static final String CERT_KEYSTORE_PWD = "certKeystorePassword";

	// Constants for connection settings
	private static final String SETTINGS = "Settings";
	private static final String HEADERINFO = "Hdr";
	private static final String APPINFO = "Apps";

	// Constants required for getting SSOToken and sending/receiving response.
	private static final String SECPROFILE = "SecProfile";
	private static final String SECGRP = "SecGrp";
	private static final String PINCODE = "pincode";
	private static final String IS_VALID_PINCODE = "isValidPincode";

	private static final String DEFAULT = "default";
	private static final String USER_CREATION_POLICY = "UserCreationPolicy";
	private static final String DEFAULT_USER_CREATION_POLICY = "certificate";

	protected static final String MCIM_LIB_BROADCAST_URI = "com.sap.mobile.lib.clientHubSLL.MCIM_PROCESSED";

	/**
	 * All state is static and shared by every caller in the process; the singleton only exists to
	 * reach these fields through instance methods.
	 */
	private static Context context = null;
	private static String appId = "";
	private static String pincode = "";
	private static boolean isValidPincode = false;
	private static String securityConfig = "";
	/**
	 * Keeps the configuration exactly as given, without the "default" substitution, so
	 * getConnectionSettings can report what the properties file or caller supplied; null when
	 * neither supplied one.
	 */
	private static String securityConfigFromPropertiesOrUser = null;
	private static ClientHub singleInstance = new ClientHub();
	private static boolean isCredentialShareable = true;
	private static final String MCIM_SERVICE_NAME = "com.sap.mobile.clientHub.MCIMService";
	private static Properties mcimProperties = new Properties();
	
	static {
		Log.i(LOG_TAG, ComponentVersion.getAllInfo());
	}
	
	private ClientHub() {
		// Private constructor for Singleton class
	}

	/**
	 * The caller needs to initialize ClientHub with supplied appId and context, before calling ClientHub.getInstance() method.
	 * 
	 * @param appId
	 *            Unique application identifier used to share credential using Client Hub.
	 * @param context
	 *            Used by the ClientHub java class to get package information.
	 * @see ClientHub.getInstance()
	 */
	public static void initInstance(String appId, Context context) {
		// Both fields are stored before validation, so a bad call still overwrites an earlier good
		// initialisation and getInstance then returns null.
		ClientHub.context = context;
		ClientHub.appId = appId;
		if (context == null || appId == null || appId.equalsIgnoreCase("")) {
			Log.e(LOG_TAG, "ApplicationId or context is empty, no instance created");
		} else {
			// load properties
			try {
				// getIdentifier returns 0 when the raw resource is missing, and openRawResource(0)
				// then throws Resources.NotFoundException, which is logged below.
				int resourceId = context.getResources().getIdentifier(MCIM_PROPERTIES_FILE, MCIM_PROPERTIES_FILE_TYPE, context.getPackageName());
				mcimProperties.load(context.getResources().openRawResource(resourceId));

				if (mcimProperties.getProperty(SECCONFIG) != null) {
					securityConfig = mcimProperties.getProperty(SECCONFIG);
					securityConfigFromPropertiesOrUser = securityConfig;
					// An empty SecurityConfiguration entry selects the "default" configuration,
					// while securityConfigFromPropertiesOrUser keeps the empty value.
					if (securityConfig.equalsIgnoreCase("")) {
						securityConfig = DEFAULT;
					}
				}

				// Sharing stays enabled unless the entry is exactly "false", ignoring case; a
				// missing or unreadable file leaves it enabled.
				if (mcimProperties.getProperty(IS_SHAREABLE, "true").equalsIgnoreCase("false")) {
					isCredentialShareable = false;
				}
			} catch (Resources.NotFoundException e) {
				Log.e(LOG_TAG, "Properties file not configured.");
			} catch (IOException e) {
				Log.e(LOG_TAG, "Error reading property file.");
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception.");
			}
		}
	}

	/**
	 * Use this method to get the instance of initialized ClientHub object.
	 * 
	 * @return instance of initialized ClientHub object
	 */
	public static ClientHub getInstance() {
		// Null is returned instead of throwing, so callers must check the result before use.
		if (context == null || appId == null || appId.equalsIgnoreCase("")) {
			Log.e(LOG_TAG, "ClientHub not initialized. Use ClientHub.initInstance(appId, context) first.");
			return null;
		}
		return singleInstance;
	}

	/**
	 * Used to determine if the MCIM (ClientHub application) is installed on the device.
	 * 
	 * @return true if MCIM is installed
	 */
	public synchronized boolean isAvailable() {
		if (!isMcimConfigured()) {
			Log.i(LOG_TAG, "ClientHub application not installed on this device");
			return false;
		}

		boolean isAvailable = false;
		// The receiver is registered before the service is started so that a reply sent straight
		// away is not lost.
		ResponseReceiver resReceiver = new ResponseReceiver(METHOD_IS_AVAILABLE);

		resReceiver.registerForBroadcast();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra(METHOD_TYPE, METHOD_IS_AVAILABLE);

		try {
			sendCallToMcimService(intent);
			// Blocks the calling thread until the reply broadcast arrives; there is no timeout, so
			// it must not run on the main thread, whose looper may be needed to start the service.
			waitOn(resReceiver);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error contacting Client Hub Application");
			return false;
		} finally {
			resReceiver.unregisterForBroadcast();
		}
		if (resReceiver.isAvailable) {
			isAvailable = true;
		}

		return isAvailable;
	}

	/**
	 * Used to Authenticate a SSO pincode. A valid SSO pincode will be used for encrypting all Username/Password/OAuth2 credentials.
	 * 
	 * @param pincode
	 *            used for encrypting the data.
	 * @return true if validation is successful.
	 */
	public synchronized boolean validateSSOPasscode(String pincode) {
		if (!isMcimConfigured()) {
			Log.i(LOG_TAG, "Client Hub application not installed on this device");
			return false;
		}

		boolean isValidPincodeTemp = false;
		ResponseReceiver resReceiver = new ResponseReceiver(METHOD_VALIDATE_PINCODE);

		resReceiver.registerForBroadcast();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra(METHOD_TYPE, METHOD_VALIDATE_PINCODE);
		intent.putExtra(PINCODE, pincode);
		intent.putExtra(APPID, appId);
		intent.putExtra(SECCONFIG, securityConfig);

		try {
			sendCallToMcimService(intent);
			waitOn(resReceiver);
		} catch (Exception e) {
			return false;
		} finally {
			resReceiver.unregisterForBroadcast();
		}
		isValidPincodeTemp = resReceiver.isValidPincode;
		// A failed validation also clears an earlier successful one, but the stored pincode is
		// only replaced on success.
		isValidPincode = isValidPincodeTemp;
		if (isValidPincodeTemp) {
			ClientHub.pincode = pincode;
		}

		return isValidPincodeTemp;
	}

	/**
	 * Updates the security configuration used for sharing credentials through ClientHub. An empty value selects the default
	 * configuration. The SSO passcode has to be validated before calling this method.
	 * 
	 * @param securityConfig
	 *            Identifier of the security configuration whose Connection/Security settings are to be used.
	 * @throws ClientHubException
	 *             when SSO is not installed or SecurityConfiguration is not specified or Pin code has not validated yet.
	 */
	public synchronized void updateSecurityConfig(String securityConfig) throws ClientHubException {
		if (securityConfig == null) {
			throw new ClientHubException(ClientHubException.SECURITY_CONFIG_UNDEFINED);
		} else {
			// An empty value selects "default" without touching
			// securityConfigFromPropertiesOrUser, so the setting reported by getConnectionSettings
			// stays unchanged.
			if (securityConfig.equalsIgnoreCase("")) {
				ClientHub.securityConfig = DEFAULT;
			} else {
				ClientHub.securityConfig = securityConfig;
				securityConfigFromPropertiesOrUser = securityConfig;
			}
		}

		// The new configuration is stored before these checks, so it stays in effect even when an
		// exception is thrown below.
		if (!isMcimConfigured()) {
			Log.i(LOG_TAG, "SSO Client not installed on this device");
			throw new ClientHubException(ClientHubException.CLIENTHUB_NOT_INSTALLED);
		}
		if (!isCredentialShareable) {
			Log.i(LOG_TAG, "UserCredentials are not shared");
			throw new ClientHubException(ClientHubException.CREDENTIALS_NOT_SHAREABLE);
		}
		if (!isValidPincode) {
			Log.i(LOG_TAG, "Passcode not validated yet.");
			throw new ClientHubException(ClientHubException.PASSCODE_NOT_VALIDATED);
		}

		ResponseReceiver receiver = new ResponseReceiver(METHOD_UPDATE_SECURITY_CONFIGURATION);

		receiver.registerForBroadcast();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra(METHOD_TYPE, METHOD_UPDATE_SECURITY_CONFIGURATION);
		intent.putExtra(PINCODE, pincode);
		intent.putExtra(APPID, appId);
		intent.putExtra(SECCONFIG, ClientHub.securityConfig);

		try {
			sendCallToMcimService(intent);
			waitOn(receiver);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception in sendCallToMcimService method.");
		} finally {
			receiver.unregisterForBroadcast();
		}

	}

	/**
	 * Use this method to fetch the connection settings information. Host, Port, SecurityConfiguration are the mandatory parameters. Domain, FarmId,
	 * RelayServerURLSuffix and IsHTTPS are the optional parameters
	 * 
	 * @return ConnectionSettings object
	 * @throws ClientHubException
	 */
	public ConnectionSettings getConnectionSettings() throws ClientHubException {
		ConnectionSettings connectionSettings = new ConnectionSettings();

		try {
			// The properties are read again on every call and loaded into the shared object, so
			// keys from earlier loads remain unless replaced.
			int resourceId = context.getResources().getIdentifier(MCIM_PROPERTIES_FILE, MCIM_PROPERTIES_FILE_TYPE, context.getPackageName());
			mcimProperties.load(context.getResources().openRawResource(resourceId));
			connectionSettings.setHost(mcimProperties.getProperty(HOST));
			connectionSettings.setPort(mcimProperties.getProperty(PORT));
			connectionSettings.setDomain(mcimProperties.getProperty(DOMAIN));
			connectionSettings.setFarmId(mcimProperties.getProperty(FARM));
			connectionSettings.setRelayServerURLsuffix(mcimProperties.getProperty(URLSUFFIX));
			connectionSettings.setSecurityConfig(securityConfigFromPropertiesOrUser);
			// HTTPS is assumed unless the entry is present and is not "true", ignoring case.
			if (mcimProperties.getProperty(ISSSL, "true").equalsIgnoreCase("true")) {
				connectionSettings.setIsHttps(true);
			} else {
				connectionSettings.setIsHttps(false);
			}
			return connectionSettings;
		} catch (Resources.NotFoundException e) {
			throw new ClientHubException(ClientHubException.COULD_NOT_READ_PROPERTIES);
		} catch (IOException e) {
			throw new ClientHubException(ClientHubException.COULD_NOT_READ_PROPERTIES);
		}
	}

	/**
	 * Used to retrieve user credential information for the security configuration.
	 * 
	 * @return the UserCredentials stored for the security configuration.
	 * @throws ClientHubException
	 *             when SSO is not installed or SecurityConfiguration is not specified or Pin code has not validated yet.
	 */
	public synchronized UserCredentials getCredentials() throws ClientHubException {

		if (!isMcimConfigured()) {
			Log.i(LOG_TAG, "SSO Client not installed on this device");
			throw new ClientHubException(ClientHubException.CLIENTHUB_NOT_INSTALLED);
		}
		// securityConfig starts as "" and stays empty only when neither the properties file nor
		// updateSecurityConfig gave a value.
		if (securityConfig.equalsIgnoreCase("")) {
			Log.i(LOG_TAG, "Security configuration not defined");
			throw new ClientHubException(ClientHubException.SECURITY_CONFIG_UNDEFINED);
		}

		if (!isCredentialShareable) {
			Log.i(LOG_TAG, "UserCredentials are not shared");
			throw new ClientHubException(ClientHubException.CREDENTIALS_NOT_SHAREABLE);
		}

		if (!isValidPincode) {
			Log.i(LOG_TAG, "Pincode not validated yet.");
			throw new ClientHubException(ClientHubException.PASSCODE_NOT_VALIDATED);
		}

		boolean result = false;
		ResponseReceiver resReceiver = new ResponseReceiver(METHOD_GET_CREDENTIALS);

		resReceiver.registerForBroadcast();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra(METHOD_TYPE, METHOD_GET_CREDENTIALS);
		intent.putExtra(PINCODE, pincode);
		intent.putExtra(APPID, appId);
		intent.putExtra(SECCONFIG, securityConfig);

		try {
			sendCallToMcimService(intent);
			waitOn(resReceiver);
		} catch (Exception e) {
			// An error sending the request returns null rather than throwing, so null and an
			// exception both mean no credentials.
			return null;
		} finally {
			resReceiver.unregisterForBroadcast();
		}
		result = resReceiver.result;
		if (!result) {
			throw new ClientHubException(ClientHubException.CREDENTIALS_NOT_FOUND_FOR_SECURTITY_CONFIG);
		}
		return resReceiver.userCredentials;
	}

	/**
	 * Used to store user credential information in the security configuration for the application (identified by the preconfigured appId).
	 * The caller can clear the user credentials by setting empty user credentials.
	 * 
	 * @param userCredentials
	 * @throws ClientHubException
	 *             when SSO is not installed or SecurityConfiguration is not specified or Pin code has not validated yet.
	 */
	public synchronized void setCredentials(UserCredentials userCredentials) throws ClientHubException {

		if (!isMcimConfigured()) {
			Log.i(LOG_TAG, "SSO Client not installed on this device");
			throw new ClientHubException(ClientHubException.CLIENTHUB_NOT_INSTALLED);
		}
		if (securityConfig.equalsIgnoreCase("")) {
			Log.i(LOG_TAG, "Security configuration not defined");
			throw new ClientHubException(ClientHubException.SECURITY_CONFIG_UNDEFINED);
		}

		if (!isCredentialShareable) {
			Log.i(LOG_TAG, "UserCredentials are not shared");
			throw new ClientHubException(ClientHubException.CREDENTIALS_NOT_SHAREABLE);
		}

		if (!isValidPincode) {
			Log.i(LOG_TAG, "Pincode not validated yet.");
			throw new ClientHubException(ClientHubException.PASSCODE_NOT_VALIDATED);
		}

		ResponseReceiver receiver = new ResponseReceiver(METHOD_SET_CREDENTIALS);
		receiver.registerForBroadcast();

		// This runs after the receiver is registered; a null userCredentials throws here and
		// leaves the receiver registered.
		byte[] keystorebyte = keystoreToByte(userCredentials.getCertificateKeystore(), userCredentials.getCertificateKeystorePassword());

		Intent intent = new Intent(Intent.ACTION_MAIN);

		intent.putExtra(APPID, appId); // Used to identify the calling application.

		intent.putExtra(METHOD_TYPE, METHOD_SET_CREDENTIALS);
		intent.putExtra(PINCODE, pincode);
		intent.putExtra(SECCONFIG, securityConfig);

		// Populating the UserCredentials in an Intent.
		intent.putExtra(USERNAME, userCredentials.getUsername());
		intent.putExtra(PASS_LABEL, userCredentials.getPassword());
		intent.putExtra(SSOTOKEN, userCredentials.getSSOToken());
		intent.putExtra(CERTSTRING, userCredentials.getCertificate());
		intent.putExtra(CREDENTIAL_TYPE, userCredentials.getCredentialType());
		intent.putExtra(CERT_KEYSTORE, keystorebyte);
		intent.putExtra(CERT_KEYSTORE_PWD, userCredentials.getCertificateKeystorePassword());

		try {
			sendCallToMcimService(intent);
			waitOn(receiver);

		} catch (Exception e) {
			// general exceptions mean the credentials could not be sent
			throw new ClientHubException(ClientHubException.COULD_NOT_SET_CREDENTIALS);
		} finally {
			receiver.unregisterForBroadcast();
		}

		if (!receiver.result) {
			Log.i(LOG_TAG, "UserCredentials settings failed!");
			throw new ClientHubException(ClientHubException.COULD_NOT_SET_CREDENTIALS);
		}
	}

	/**
	 * Will clear out the user credentials
	 */
	public void clearUserCredentials() {
		try {
			// Empty credentials are sent to overwrite the stored ones; failures are only logged.
			setCredentials(new UserCredentials());
		} catch (ClientHubException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Used to get the user creation policy from clienthub.properties file.
	 * 
	 * @return user creation policy String
	 * @throws ClientHubException
	 */
	public String getUserCreationPolicy() throws ClientHubException {
		try {
			int resourceId = context.getResources().getIdentifier(MCIM_PROPERTIES_FILE, MCIM_PROPERTIES_FILE_TYPE, context.getPackageName());
			mcimProperties.load(context.getResources().openRawResource(resourceId));
			String policy = mcimProperties.getProperty(USER_CREATION_POLICY);
			// A missing or empty policy falls back to "certificate".
			if (policy == null || policy.equalsIgnoreCase("")) {
				policy = DEFAULT_USER_CREATION_POLICY;
			}
			return policy;
		} catch (Resources.NotFoundException e) {
			throw new ClientHubException(ClientHubException.COULD_NOT_READ_PROPERTIES);
		} catch (IOException e) {
			throw new ClientHubException(ClientHubException.COULD_NOT_READ_PROPERTIES);
		}
	}

	/**
	 * Utility method to store KeyStore object to byte array.
	 * 
	 * @param ks
	 *            KeyStore Object
	 * @param password
	 *            KeyStore password; this is required to load the KeyStore data before it can be accessed completely.
	 * @return KeyStore data in byte form.
	 */
	private byte[] keystoreToByte(KeyStore ks, String password) {

		if (ks == null) {
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// A null password throws NullPointerException here, which is not caught; on store
			// failures whatever bytes were written so far are still returned.
			ks.store(baos, password.toCharArray());
		} catch (KeyStoreException kse) {
			Log.e(LOG_TAG, kse.getMessage(), kse);
		} catch (IOException ioe) {
			Log.e(LOG_TAG, ioe.getMessage(), ioe);
		} catch (NoSuchAlgorithmException nsae) {
			Log.e(LOG_TAG, nsae.getMessage(), nsae);
		} catch (CertificateException ce) {
			Log.e(LOG_TAG, ce.getMessage(), ce);
		} finally {
			try {
				baos.flush();
			} catch (IOException ioe) {
				Log.e(LOG_TAG, ioe.getMessage(), ioe);
			}
		}

		return baos.toByteArray();
	}

	/**
	 * Method used to check if the corresponding MCIMService is available on the phone
	 * 
	 * @return true if its available otherwise false
	 */
	private Boolean isMcimConfigured() {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo currentAppPackageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			PackageInfo mcimPackageInfo = pm.getPackageInfo(MCIM_PACKAGE_NAME, PackageManager.GET_SIGNATURES);

			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			// Check all the signatures for this app
			for (Signature sig : currentAppPackageInfo.signatures) {
				// Compare the sig to the signatures used to sign ClientHub
				Certificate thisAppCert = cf.generateCertificate(new ByteArrayInputStream(sig.toByteArray()));

				for (Signature sig2 : mcimPackageInfo.signatures) {
					Certificate mcimCert = cf.generateCertificate(new ByteArrayInputStream(sig2.toByteArray()));
					if (mcimCert.equals(thisAppCert)) {
						// found a cert match
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException nnfe) {
			// MCIM is an optional app, if not credentials will be managed by the app, so return cleanly
		} catch (CertificateException ce) {

			// A failing signature check is treated as if no ClientHub is available.

			Log.w(LOG_TAG, "Unable to verify whether ClientHub is installed due to failure during signature check. Continuing assuming no ClientHub is "
					+ "installed.", ce);
		}
		return false;
	}

	/**
	 * Sends a call to MCIM Service with relevant info.
	 * 
	 * @param intent
	 * @throws Exception
	 */
	private static void sendCallToMcimService(Intent intent) throws Exception {

		// An explicit component makes the intent reach only the ClientHub service, not any app
		// that handles ACTION_MAIN.
		intent.setClassName(MCIM_PACKAGE_NAME, MCIM_SERVICE_NAME);
		context.startService(intent);
	}

	/**
	 * Utility method to wait on the ResponseReceiver.
	 * 
	 * @param receiver
	 *            Instance of ResponseReceiver
	 */
	private static void waitOn(ResponseReceiver receiver) {
		synchronized (receiver) {
			// The loop guards against spurious wakeups and against a reply that arrived before
			// wait was entered; interruption is logged, the interrupt status is restored and the
			// wait ends.
			while (receiver.shouldWait()) {
				try {
					receiver.wait();
				} catch (InterruptedException e) {
					Log.e(LOG_TAG, "InterruptedException was thrown.");
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/**
	 * BroadcastReceiver class instance, used to receive a callback for a method call.
	 * 
	 */
	private static class ResponseReceiver extends BroadcastReceiver {
		private UserCredentials userCredentials;
		private String methodType = null;
		private boolean isAvailable = false;
		private boolean isValidPincode = false;
		private boolean result = false;
		private boolean shouldWait = true;
		private HandlerThread handlerThread;

		private ResponseReceiver(String method) {
			this.methodType = method;
		}

		/**
		 * Utility method to determine the receiver state.
		 * 
		 * @return true if the receiver is waiting.
		 */
		private boolean shouldWait() {
			return this.shouldWait;
		}

		/**
		 * Registers the current receiver for MCIM call back.
		 */
		private void registerForBroadcast() {
			String action = MCIM_LIB_BROADCAST_URI;
			IntentFilter filter = new IntentFilter(action);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// Replies are handled on a dedicated thread, so onReceive can run while the caller
			// blocks in waitOn; otherwise a caller waiting on the thread that delivers the
			// broadcast would never be woken.
			handlerThread = new HandlerThread("MCIMServiceThread");
			handlerThread.start();
			Looper looper = handlerThread.getLooper();
			Handler handler = new Handler(looper);
			// Only senders holding the ClientHub access permission can deliver the reply.
			context.registerReceiver(this, filter, MCIM_PACKAGE_NAME + ".CLIENTHUB_ACCESS_PERMISSION", handler);
		}

		/**
		 * Unregisters the current receiver for MCIM call back.
		 */
		private void unregisterForBroadcast() {
			context.unregisterReceiver(this);
			// Stops the thread started in registerForBroadcast; each register must be followed by
			// exactly one unregister.
			handlerThread.quit();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the field that matches the request is filled; any reply on the shared action
			// ends the wait, so the calls that wait for one are synchronized on the single
			// instance and only one receiver is registered at a time.
			if (methodType.equalsIgnoreCase(METHOD_IS_AVAILABLE))
				this.isAvailable = intent.getBooleanExtra(IS_AVAILABLE, false);
			if (methodType.equalsIgnoreCase(METHOD_VALIDATE_PINCODE))
				this.isValidPincode = intent.getBooleanExtra(IS_VALID_PINCODE, false);
			if (methodType.equalsIgnoreCase(METHOD_SET_CREDENTIALS)) {
				this.result = intent.getBooleanExtra("result", false);
			}

			if (methodType.equalsIgnoreCase(METHOD_GET_CREDENTIALS)) {
				this.result = intent.getBooleanExtra("result", false);
				if (result) {
					String certkeystorepassword = intent.getStringExtra(CERT_KEYSTORE_PWD);
					userCredentials = new UserCredentials();

					userCredentials.setUsername(intent.getStringExtra(USERNAME));
					userCredentials.setPassword(intent.getStringExtra(PASS_LABEL));
					userCredentials.setCertificate(intent.getStringExtra(CERTSTRING));
					userCredentials.setSSOToken(intent.getStringExtra(SSOTOKEN));
					userCredentials.setCredentialType(intent.getStringExtra(CREDENTIAL_TYPE));
					userCredentials.setCertificateKeystorePassword(certkeystorepassword);
					// The keystore comes back as Base64 text holding PKCS12 data; when it is
					// missing or empty the keystore is set to null.
					String keystoreSerialized = intent.getStringExtra(CERT_KEYSTORE);

					KeyStore keyStore = null;
					if (keystoreSerialized != null && keystoreSerialized.length() != 0) {
						try {
							keyStore = KeyStore.getInstance("PKCS12");
							byte[] keystoreByte = Base64.decode(keystoreSerialized.getBytes(characterEncoding), Base64.DEFAULT);
							if (keystoreByte != null) {
								ByteArrayInputStream inputStream = new ByteArrayInputStream(keystoreByte);
								// With no password the keystore is created but never loaded, and
								// it is still handed to the caller.
								if (keyStore != null && certkeystorepassword != null) {
									keyStore.load(inputStream, certkeystorepassword.toCharArray());
								}
							}
						} catch (KeyStoreException keException) {
							Log.e(LOG_TAG, keException.getMessage(), keException);
						} catch (UnsupportedEncodingException uEE) {
							Log.e(LOG_TAG, uEE.getMessage(), uEE);
						} catch (CertificateException ce) {
							Log.e(LOG_TAG, ce.getMessage(), ce);
						} catch (NoSuchAlgorithmException nsae) {
							Log.e(LOG_TAG, nsae.getMessage(), nsae);
						} catch (IOException ioe) {
							Log.e(LOG_TAG, ioe.getMessage(), ioe);
						}

						// On a decode or load failure the partly created keystore is stored
						// anyway, after the error is logged.
						userCredentials.setCertificateKeystore(keyStore);
					} else {
						userCredentials.setCertificateKeystore(null);
					}

				}
			}

			// Setting the flag and calling notify under the same lock that waitOn holds stops the
			// wakeup from being lost between its check and its wait.
			synchronized (this) { // Called as a synchronize block to ensure that the members of ResponseReceiver class are exclusively processed with respect
									// @shouldWait method being called.
				this.shouldWait = false; // set to 'false' for all methods.
				notify();
			}

		}
	}
}
