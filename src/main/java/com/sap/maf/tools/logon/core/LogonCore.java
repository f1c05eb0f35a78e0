/*
 * LogonCore is a process-wide singleton that ties a secure store manager, a registration manager
 * and a configuration manager to one shared LogonCoreContext (lgcCtx). init must run first. It
 * stores the Android context and application id, sets up logging, opens the MAF preference file,
 * installs a lifecycle listener, rebuilds lgcCtx from SharedPreferences and then hands lgcCtx to
 * the registration manager. Flags such as registered, channel and vault policy live in
 * SharedPreferences, while connection data and credentials go to the data vault through
 * persistRegistration. Registration and deregistration results come back through this object's own
 * listener callbacks, which update both stores and then forward to the application's
 * LogonCoreListener.
 */
package com.sap.maf.tools.logon.core;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.sap.maf.tools.logon.core.config.ConfigurationManager;
import com.sap.maf.tools.logon.core.reg.AppSettings;
import com.sap.maf.tools.logon.core.reg.IRegistrationOutcome;
import com.sap.maf.tools.logon.core.reg.RegistrationManager;
import com.sap.maf.tools.logon.core.store.SecureStoreManager;
import com.sap.maf.tools.logon.core.util.ApplicationLifeCycleListener;
import com.sap.maf.tools.logon.core.util.ClientHubAccessHelper;
import com.sap.maf.tools.logon.core.util.EncryptionManagerReflection;
import com.sap.maf.uicontrols.settingscreen.MAFSecureStoreManager;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.clientHubSLL.ClientHub;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.request.HttpsTrustManager;
import com.sap.mobile.lib.request.HttpsTrustManager.HttpsClientCertInfo;
import com.sap.mobile.lib.request.RouteManager;
import com.sap.mobile.lib.request.SUPRoute;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator;
import com.sap.smp.client.httpc.authflows.OTPConfig;
import com.sap.smp.client.httpc.authflows.OTPConfigProvider;
import com.sap.smp.client.httpc.authflows.UsernamePasswordProvider;
import com.sap.smp.client.httpc.authflows.UsernamePasswordToken;
import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.httpc.utils.EmptyFlowListener;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.version.maflogoncore.ComponentVersion;
import com.sybase.persistence.DataVault.DVPasswordPolicy;
import com.sybase.persistence.DataVaultException;
import com.sybase.persistence.PrivateDataVault;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.X509KeyManager;

import org.apache.http.cookie.Cookie;

/**
 * Provides access to registration and credential management for registered applications in the secure store
 */
@Deprecated
public class LogonCore implements LogonCoreListener2 {

	/**
	 * Every getSharedPreferences call in this class opens this file in private mode, so all flags
	 * written here share one preference file.
	 */
	public static final String PREFERENCE_FILE_NAME = "MAF_PREFERENCE_FILE";

	/**
	 * Keys under which persistRegistration writes connection values to the secure store.
	 * getObjectFromStore reads them back, for example VAULT_KEY_TIMEOUT in
	 * hasPasscodePolicyChanged and setAppInForegroundState, and VAULT_KEY_SMP_KEY when the app
	 * returns to the foreground.
	 */
	public static final String VAULT_KEY_HOST_NAME = "VK_HOST_NAME";
	public static final String VAULT_KEY_HOST_PORT = "VK_HOST_PORT";
	public static final String VAULT_KEY_ISHTTPS = "VK_ISHTTPS";
	public static final String VAULT_KEY_ENDPOINT_URL = "VK_ENDPOINT_URL";
	public static final String VAULT_KEY_RESOURCEPATH = "VK_RESOURCEPATH";
	public static final String VAULT_KEY_FARMID = "VK_FARMID";
	public static final String VAULT_KEY_GATEWAYCLIENT = "VK_GATEWAYCLIENT";
	public static final String VAULT_KEY_CONNECTION_ID = "VK_CONNECTION_ID";
	public static final String VAULT_KEY_DOMAIN = "VK_DOMAIN";
	public static final String VAULT_KEY_CERTIFICATE = "VK_CERTIFICATE";
	public static final String VAULT_KEY_KEYSTORE = "VK_KEYSTORE";
	public static final String VAULT_KEY_SMP_KEY = "VK_SMP_KEY";
	public static final String VAULT_KEY_TIMEOUT = "VK_TIMEOUT";
	public static final String VAULT_KEY_PROVIDER_PARAMETERS = "VK_PROVIDER_PARAMETERS";
	public static final String VAULT_KEY_ENDPOINT_USER = "VK_ENDPOINT_USER";
	public static final String VAULT_KEY_ENDPOINT_PASSWORD = "VK_ENDPOINT_PASSWORD";
	public static final String VAULT_KEY_SEC_CONFIG = "VK_SEC_CONFIG";

	/**
	 * The three app settings keys are written together by persistAppSettings and read together by
	 * getAppSettings; the format and version entries hold UTF-8 enum names.
	 */
	public static final String VAULT_KEY_VERSION = "VK_VERSION";
	public static final String VAULT_KEY_AFARIA_USER = "VK_AFARIA_USER";
	public static final String VAULT_KEY_AFARIA_PASSWORD = "VK_AFARIA_PASSWORD";
	public static final String VAULT_KEY_MCIM_PASSOCDE = "VK_MCIM_PASSOCDE";
	public static final String VAULT_KEY_USER_IDENTITY = "VK_USER_IDENTITY";
	public static final String VAULT_KEY_APP_SETTINGS = "VK_APP_SETTINGS";
	public static final String VAULT_KEY_APP_SETTINGS_FORMAT = "VK_APP_SETTINGS_FORMAT";
	public static final String VAULT_KEY_APP_SETTINGS_VERSION = "VK_APP_SETTINGS_VERSION";

	/**
	 * The basic auto and basic manual names share the value "BASIC", so a stored security config
	 * string cannot tell the two apart.
	 */
	public static final String basicAutoSecurityConfigName = "BASIC";
	public static final String basicManualSecurityConfigName = "BASIC";
	public static final String certificateSecurityConfigName = "X509";
	public static final String ssoSecurityConfigName = "SSO";

	/**
	 * Created once in the private constructor and kept for the singleton's lifetime; init later
	 * binds them to the context and application id.
	 */
	private final SecureStoreManager storeMan;
	private final RegistrationManager regMan;
	private final ConfigurationManager confMan;

	/**
	 * Fallback passcode policy values, retry limit 3 and minimum length 8. They are used when the
	 * server sends no policy, the policy is disabled, or the passcode is turned off.
	 */
	private static final int DEFAULT_POLICY_RETRYLIMIT = 3;
	private static final int DEFAULT_POLICY_MIN_LENGTH = 8;

	/**
	 * appId and ctx stay null until init runs. Most methods below dereference ctx, prefs or
	 * lgcCtx, so init has to come before any other call.
	 */
	private String appId;
	/**
	 * Replaced by a fresh object on every initLogonContext call. getLogonContext and isRegistered
	 * create it lazily if it is still null.
	 */
	private LogonCoreContext lgcCtx;
	private LogonCoreListener lcListener;
	private URLValidationListener urlValidationListener;
	private Context ctx;
	/**
	 * Set only by a successful registrationFinished, either to the server policy or to a default
	 * policy; setSecureStorePasswordPolicy falls back to it when the vault policy is not writable.
	 */
	private DVPasswordPolicy policy;
	/**
	 * True only after a registration that produced no usable server policy; then callers may
	 * replace the default vault policy.
	 */
	private boolean isPolicyWritable = false;
	private SharedPreferences prefs;
	/**
	 * Stays null when the EncryptionKeyManager class cannot be loaded or instantiated, so every
	 * use below checks it first.
	 */
	private EncryptionManagerReflection cryptRef;
	private static final String LOG_TAG = "LOGON_CORE";
	private static final String SLASH = "/";
	private static final String EMPTY = "";
	/**
	 * Cached app settings; filled by a successful registrationFinished or lazily by
	 * getAppSettings, and required by persistAppSettings.
	 */
	private AppSettings appSettings = null;
	/**
	 * Kept so the next init can unregister the previous listener before registering its
	 * replacement.
	 */
	private ApplicationLifeCycleListener lifeCycleListener;

	/**
	 * Key type passed to getClientAliases when reading a client certificate from an
	 * X509KeyManager.
	 */
	private static final String PKI_RSA = "RSA";

	/**
	 * Map key for the {@link X509Certificate} in the client certificate info map
	 */
	public static final String X509_KEY = "x509";
	/**
	 * Map key for the {@link PrivateKey} in the client certificate info map
	 */
	public static final String PK_KEY = "pkey";
	
	/**
	 * Created lazily by getLogonCoreConversationManager. When the setter has supplied a manager,
	 * the flag below tells changeBackendPassword not to add its own basic-auth and OTP flows.
	 */
	private HttpConversationManager lgCoreConvManager = null;
	private boolean isConvMngrConfiguredFromOutside = false;

	/**
	 * This enum represents the possible channels for registration.
	 */
	public enum Channel {
		/**
		 * Stored by name in PREFERENCE_ID_CHANNEL and parsed back with valueOf, so renaming a
		 * constant makes stored values fail to parse with IllegalArgumentException.
		 */
		IMO, REST, GATEWAY
	}

	/**
	 * This enum represents the possible DataVault policy types.<br>
	 * defaultoff means default is off and user can turn it on<br>
	 * defaulton means default is on and user can turn it off<br>
	 * alwaysoff means defaulted off and can't turn it on.<br>
	 * alwayson means defaulted on and can't turn it off.
	 */
	public enum DVType {
		/**
		 * Stored by name under PREFERENCE_ID_VAULTPOLICY and restored with valueOf in
		 * initLogonContext; setPasscodeStatus also matches these names case-insensitively.
		 */
		defaultoff, defaulton, alwaysoff, alwayson
	}

	/**
	 * This enum represents the Afaria status. There are possible preconfigured states that are caused by Afaria, and there are backend specific states
	 */
	public static enum AfariaStatus {
		/**
		 * Preferences store the constant name, not the position number, so both the names and the
		 * positions 0 to 10 must stay stable.
		 */
		kAfariaStatusProvisionComplete(0), kAfariaStatusProvisionedPartially(1), kAfariaStatusProvisionDataNotAvailable(2), kAfariaStatusProvisionRequestedFromAfaria(
				3), kAfariaStatusProvisionAfariaNotInstalled(4), kAfariaStatusProvisionUrlNotFromAfaria(5), kAfariaStatusProvisionDataVaultLocked(
				6), kAfariaStatusProvisionUnexpectedError(7), kAfariaStatusProvisionFormatError(8), kAfariaStatusSettingsProvisioningNotImplemented(
				9), kAfariaStatusCredentialsNeeded(10);

		private int position;

		private AfariaStatus(int position) {
			this.position = position;
		}

		/**
		 * Returns the position of the enum value.
		 * 
		 * @return the position of this enum value
		 */
		public int getPosition() {
			return position;
		}
	}

	/**
	 * This enum represents the MobileClientInstanceManager status. There are possible preconfigured states that are caused by MCIM, and there are backend specific states
	 */
	public enum MCIMStatus {
		/**
		 * Stored by name under PREFERENCE_ID_MCIMSTATUS; initLogonContext, deregister and
		 * unlockStore move between these states.
		 */
		mcimSkipped, mcimInvalidPin, mcimValidPin, mcimNoPin, // MCIM is present, but provisioning data can not be read because no SSO pin has been provided by end user
		mcimProvisionComplete, mcimProvisionedCredentials, mcimProvisionedLogonData, mcimNotInstalled, // Used to cache MCIM not installed state in SharedPreference
		mcimProvisionUnexpectedError, mcimNoInformation; // MCIM is present and SSO pin is provided by end user, but provisioning data can not be read because as result of a ClientHub
															// error
	}

	/**
	 * This enum represents the possible SharedPreferences keys defined inside MAF framework.
	 */
	public enum SharedPreferenceKeys {
		/**
		 * Each constant's toString, which is its name, is used directly as the SharedPreferences
		 * key string.
		 */
		PREFERENCE_ID_CHALLENGECODE, PREFERENCE_ID_USEAFARIA, PREFERENCE_ID_KEYSIZE, PREFERENCE_ID_CERT_PROVIDER, PREFERENCE_ID_MCIMSTATUS, PREFERENCE_ID_APPID, PREFERENCE_ID_URLSUFFIX, PREFERENCE_ID_SUPSERVERURL, PREFERENCE_ID_SUPSERVERPORT, PREFERENCE_ID_SUPSERVERFARMID, PREFERENCE_ID_LOGONPROCESS, PREFERENCE_ID_SECCONFIG, PREFERENCE_ID_VAULTPOLICY, PREFERENCE_ID_USERCREATIONPOLICY, PREFERENCE_ID_AFARIASTATUS, PREFERENCE_ID_HTTPSSTATUS, PREFERENCE_ID_PASSCODESTATUS, PREFERENCE_ID_ISUSERREGISTERED, PREFERENCE_ID_PREFERRED_CHANNEL, PREFERENCE_ID_CHANNEL, PREFERENCE_ID_SUPSERVERDOMAIN, PREFERENCE_ID_MOBILEUSER, PREFERENCE_ID_ACTIVATIONCODE, PREFERENCE_ID_USERNAME, PREFERENCE_ID_PASSWORD, PREFERENCE_ID_GATEWAYCLIENT, PREFERENCE_ID_PINGPATH, PREFERENCE_ID_MOBILEPLACE, PREFERENCE_CLIENT_VERSION, PREFERENCE_ID_GWONLY, PREFERENCE_ID_REGISTRATIONSERVICEVERSION,
		/*
		 * Boolean which contains value true if passcode is disabled, otherwise false
		 */
		PREFERENCE_ID_DISABLEPASSCODE
	}

	/**
	 * This enum represents the user creation policy. Note: The user creation policy is not strictly required and may be null.
	 */
	public enum UserCreationPolicy {
		/**
		 * Stored by name; initLogonContext defaults to automatic, and deregistrationFinished
		 * resets to automatic.
		 */
		manual, automatic, certificate
	}

	/**
	 * This enum represents the result from passcode policy update download.
	 */
	public enum PasscodePolicyState {
		/**
		 * The passcode policy has not been downloaded and the state is unknown.
		 */
		UNKNOWN,
		/**
		 * The passcode policy is the same as what was downloaded previously.
		 */
		UNCHANGED,
		/**
		 * The passcode policy is changed from what was downloaded previously.
		 */
		UPDATED;
	}

	/**
	 * Registers this instance as listener on both managers so their results arrive at
	 * registrationFinished, deregistrationFinished and the other callbacks below.
	 */
	private LogonCore() {
		storeMan = new SecureStoreManager();
		regMan = new RegistrationManager();
		confMan = new ConfigurationManager();
		regMan.setLogonCoreListener(this);
		storeMan.setLogonCoreListener(this);
	}

	/**
	 * Returns the singleton instance of logon manager.
	 * 
	 * @return An instance of logon manager.
	 */
	public static LogonCore getInstance() {
		// The holder class is loaded on the first call, and the JVM's class initialization builds
		// INSTANCE exactly once without explicit locking.
		return SingletonHolder.INSTANCE;
	}

	public boolean isPolicyWritable() {
		return isPolicyWritable;
	}

	private static class SingletonHolder {
		private static final LogonCore INSTANCE = new LogonCore();
	}

	/**
	 * Initializes the logon manager.
	 * 
	 * @param ctx
	 *            : Current context. E.g. the context of the current activity.
	 * @param applicationId
	 *            : Id of the application.
	 */
	public void init(Context ctx, String applicationId) {
		// Overwrites any previous context and id; calling init again re-reads preferences and
		// rebuilds lgcCtx.
		this.ctx = ctx;
		this.appId = applicationId;

		// if supportability is not already initialized - initialize it
		if (MAFLogonCoreSupportabilitySettings.getInstance().getApplicationContext() == null) {
			MAFLogonCoreSupportabilitySettings.getInstance().useSupportability(true, ctx);
		}

		// The finally block writes the version info to android.util.Log whenever neither logger
		// wrote it, including when obtaining the logger throws.
		boolean wasLogged = false;
		try {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				if (MAFLogger.getLogger().canLog() && MAFLogger.getLogLevel() <= Log.INFO) {
					String logStr = ComponentVersion.getAllInfo();
					MAFLogger.i(LOG_TAG, logStr);
					wasLogged = true;
				}
			} else {
				// smpLogger is assigned only on this branch; with supportability off it stays null
				// and logWithSmpLogger prints a fixed error line instead.
				smpLogger = Supportability.getInstance().getClientLogger(ctx, LOGGER_ID);
				if (ClientLogLevel.INFO.isEnabled(smpLogger.getLogLevel()) == true) {
					String logStr = ComponentVersion.getAllInfo();
					smpLogger.logInfo(logStr);
					wasLogged = true;
				}
			}
		} finally {
			if (wasLogged == false) {
				String logStr = ComponentVersion.getAllInfo();
				Log.i(LOGGER_ID, logStr);
			}
		}

		prefs = ctx.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		try {
			// Reflection lets the encryption key manager be optional; when its class is absent
			// only an info message is logged and cryptRef stays null.
			cryptRef = new EncryptionManagerReflection();
		} catch (ClassNotFoundException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG, "EncryptionKeyManager not found, offline caching disabled");
			} else {
				logWithSmpLogger(ClientLogLevel.INFO, "EncryptionKeyManager not found, offline caching disabled");
			}
		} catch (InstantiationException IEx) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, IEx.getLocalizedMessage());
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, IEx.getLocalizedMessage());
			}
		} catch (IllegalAccessException IAEx) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, IAEx.getLocalizedMessage());
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, IAEx.getLocalizedMessage());
			}
		}
		// The store and configuration managers must be initialized before initLogonContext, which
		// calls isStoreAvailable, isStoreOpen and confMan.isMCIM.
		storeMan.init(ctx, appId);
		confMan.init(ctx, appId);
		// The store locks when the application goes to the background.
		Application application = (Application) ctx.getApplicationContext();
		// Removing the previous listener first keeps repeated init calls from stacking several
		// lifecycle listeners; on the first call the field is still null.
		application.unregisterActivityLifecycleCallbacks(lifeCycleListener);
		lifeCycleListener = new ApplicationLifeCycleListener(ctx);
		application.registerActivityLifecycleCallbacks(lifeCycleListener);

		// lgcCtx must exist before regMan.init, which receives it.
		initLogonContext(ctx);

		regMan.init(ctx, appId, lgcCtx);
	}

	/**
	 * Forwards the map unchanged to the registration manager for use during registration.
	 */
	public void addRegistrationPreferences(Map<String, Object> registrationPreferences) {
		regMan.addRegistrationPreferences(registrationPreferences);
	}

	/**
	 * Rebuilds lgcCtx from preferences. It reconciles the registration flag with whether the data
	 * vault exists, migrates installs that have no flag yet, normalizes the MCIM state and writes
	 * it back. If the user is unregistered, it also runs provisioning.
	 */
	private void initLogonContext(Context ctx) {

		boolean isUserReg = false;

		if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
			MAFLogger.i(LOG_TAG, "Core logon context is initialized.");
		} else {
			logWithSmpLogger(ClientLogLevel.INFO, "Core logon context is initialized.");
		}

		// Any values set on the previous context object are discarded here, including credentials
		// held only in memory.
		lgcCtx = new LogonCoreContext(smpLogger);

		// Three cases: flag present and vault exists, so the flag is read; flag present but vault
		// gone, so the flag is forced to false; flag absent but vault exists, so the install
		// counts as registered over IMO and the flag is written.
		if (prefs.contains(SharedPreferenceKeys.PREFERENCE_ID_ISUSERREGISTERED.toString())) {
			// Check, whether additionally to a CL registration, the data vault is also existing.
			if (PrivateDataVault.vaultExists(appId)) {
				isUserReg = prefs.getBoolean(SharedPreferenceKeys.PREFERENCE_ID_ISUSERREGISTERED.toString(), false);
			} else {
				// The datavault is no longer existing => Client Log can only be in an unregistered state!
				Editor prefsEd = prefs.edit();
				prefsEd.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_ISUSERREGISTERED.toString(), false);
				prefsEd.commit();
			}
		} else {
			// If an old version of MAF was used, where is no registration flag in the CL, a existing
			// data vault indicates a registration.
			if (PrivateDataVault.vaultExists(appId)) {
				isUserReg = true;
				Editor prefsEd = prefs.edit();
				prefsEd.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_ISUSERREGISTERED.toString(), isUserReg);
				prefsEd.putString(SharedPreferenceKeys.PREFERENCE_ID_CHANNEL.toString(), Channel.IMO.toString());
				prefsEd.putString(SharedPreferenceKeys.PREFERENCE_ID_APPID.toString(), appId);
				// This code block is to ensure that AfariaStatus gets set properly for already registered older applications too.
				String afariaStateStr = prefs.getString("PREFERENCE_ID_AFARIAPROVISION", AfariaStatus.kAfariaStatusProvisionAfariaNotInstalled.toString());
				prefsEd.putString(SharedPreferenceKeys.PREFERENCE_ID_AFARIASTATUS.toString(), afariaStateStr);
				prefsEd.remove("PREFERENCE_ID_AFARIAPROVISION");
				prefsEd.commit();
			}
		}

		Editor prefsEd = prefs.edit();

		// Defaults for missing keys: channel REST, vault policy defaulton, farm id "0", port "0",
		// HTTPS true, creation policy automatic. The port string is parsed with Integer.valueOf
		// below, so a stored non-numeric port throws NumberFormatException.
		String channelStr = prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_CHANNEL.toString(), LogonCore.Channel.REST.toString());
		String vaultPolicy = prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_VAULTPOLICY.toString(), LogonCore.DVType.defaulton.toString());
		String farmId = prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID.toString(), "0");
		String host = prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL.toString(), "");
		String port = prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT.toString(), "0");
		String resPath = prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_URLSUFFIX.toString(), "");
		String secConfig = prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_SECCONFIG.toString(), "");
		String gw = prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_GATEWAYCLIENT.toString(), "");
		String domain = prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERDOMAIN.toString(), "");
		boolean isHttps = prefs.getBoolean(SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS.toString(), true);
		String afariaState = prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_AFARIASTATUS.toString(), AfariaStatus.kAfariaStatusProvisionAfariaNotInstalled.toString());
		String creationPolicy = prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY.toString(), UserCreationPolicy.automatic.toString());

		boolean disablePasscode = prefs.getBoolean(SharedPreferenceKeys.PREFERENCE_ID_DISABLEPASSCODE.toString(), false);
		// With MCIM in use, a cached mcimNotInstalled becomes mcimNoPin. Any of the three
		// provisioned states also becomes mcimNoPin when the store is not available. Without MCIM
		// the state is always mcimNotInstalled.
		boolean mcimUsed = confMan.isMCIM(ctx);
		String mcimState;
		if (mcimUsed) {
			mcimState = prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_MCIMSTATUS.toString(), MCIMStatus.mcimNoPin.toString());

			if (mcimState.equals(MCIMStatus.mcimNotInstalled.toString())) {
				mcimState = MCIMStatus.mcimNoPin.toString();
			} else if (!isStoreAvailable() && (mcimState.equals(MCIMStatus.mcimProvisionComplete.toString()) || mcimState.equals(MCIMStatus.mcimProvisionedCredentials.toString()) || mcimState
					.equals(MCIMStatus.mcimProvisionedLogonData.toString()))) {
				mcimState = MCIMStatus.mcimNoPin.toString();
			}
		} else {
			mcimState = MCIMStatus.mcimNotInstalled.toString();
		}

		// The normalized MCIM state is committed so later reads of the preference agree with
		// lgcCtx.
		prefsEd.putString(SharedPreferenceKeys.PREFERENCE_ID_MCIMSTATUS.toString(), mcimState);

		prefsEd.commit();

		// Each valueOf throws IllegalArgumentException if the stored string is not an exact
		// constant name.
		lgcCtx.setRegistered(isUserReg);
		lgcCtx.setChannel(Channel.valueOf(channelStr));
		lgcCtx.setDVType(DVType.valueOf(vaultPolicy));
		lgcCtx.setFarmId(farmId);
		lgcCtx.setUserCreationPolicy(UserCreationPolicy.valueOf(creationPolicy));
		// The Afaria flag always starts false here, whatever was stored.
		lgcCtx.setAfaria(false);
		lgcCtx.setHttps(isHttps);
		lgcCtx.setHost(host);
		lgcCtx.setPort(Integer.valueOf(port));
		lgcCtx.setResourcePath(resPath);
		lgcCtx.setAppId(appId);
		lgcCtx.setGatewayClient(gw);
		lgcCtx.setDomain(domain);
		lgcCtx.setSecurtityConfig(secConfig);
		lgcCtx.setAfariaState(AfariaStatus.valueOf(afariaState));
		lgcCtx.setMCIMState(MCIMStatus.valueOf(mcimState));
		// isStoreOpen returns false when the store throws, so an unreadable store shows as closed.
		lgcCtx.setSecureStoreOpen(isStoreOpen());

		// Set the disabled passcode state in the LogonCoreContext
		lgcCtx.setDisablePasscode(disablePasscode);

		String logStr = "isRegistered: " + isUserReg + " --- channel: " + channelStr;
		if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
			MAFLogger.i(LOG_TAG, logStr);
		} else {
			logWithSmpLogger(ClientLogLevel.INFO, logStr);
		}

		// Provisioning runs only for unregistered users and is skipped entirely when MCIM is used.
		// A status other than provision complete runs provisionFromAfaria; provision complete
		// reads the already provisioned data.
		if (!isUserReg) {
			if (!mcimUsed) {
				if (!afariaState.equals(AfariaStatus.kAfariaStatusProvisionComplete.toString())) {
					// Provision from settings.ini
					confMan.provisionFromAfaria(ctx, lgcCtx);
				} else {
					// Provision from logon configuration
					confMan.readProvisionedData(ctx, lgcCtx);
				}
			}
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG, "Setting Afaria state");
			} else {
				logWithSmpLogger(ClientLogLevel.INFO, "Setting Afaria state");
			}

			// Re-read after provisioning so lgcCtx holds whatever Afaria status is stored in
			// preferences now.
			afariaState = prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_AFARIASTATUS.toString(), AfariaStatus.kAfariaStatusProvisionAfariaNotInstalled.toString());
			lgcCtx.setAfariaState(AfariaStatus.valueOf(afariaState));
		}

	}

	/**
	 * Method to register application with the support platform. Upon completion, registrationFinished method of the LogoncoreListener will be called.
	 * 
	 * @param context
	 *            : To hold the necessary information that determine the registration channel.
	 */
	public void register(LogonCoreContext context) {

		// The caller's values are copied into the internal lgcCtx before the check. The
		// already-registered test reads the passed context, not the internal one.
		updateLogonContext(context);

		if (context.isRegistered()) {
			// An already registered context yields a generic error outcome and regMan.register is
			// not called.
			IRegistrationOutcome outcome = new GenericErrorOutcome("Already registered!", 0, 0);
			LogonCoreHelper.registrationFinished(this, outcome);
			return;
		}

		regMan.register(lgcCtx, appId);
	}

	/**
	 * Copies connection, credential and passcode settings from the caller's context into lgcCtx.
	 * The backend credentials need an open data vault; if reading or writing them throws, only an
	 * error is logged and the remaining fields are still copied.
	 */
	private void updateLogonContext(LogonCoreContext context) {

		try {
			lgcCtx.setBackendUser(context.getBackendUser());
			lgcCtx.setBackendPassword(context.getBackendPassword());
		} catch (LogonCoreException lcE) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, "Datavault is closed, sensitive data isn't available!");
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, "Datavault is closed, sensitive data isn't available!");
			}
		}

		lgcCtx.setDomain(context.getDomain());
		lgcCtx.setSecurtityConfig(context.getSecurtityConfig());

		lgcCtx.setHost(context.getHost());
		lgcCtx.setPort(context.getPort());
		lgcCtx.setFarmId(context.getFarmId());
		lgcCtx.setResourcePath(context.getResourcePath());
		lgcCtx.setGatewayClient(context.getGatewayClient());
		lgcCtx.setDomain(context.getDomain());

		lgcCtx.setHttps(context.isHttps());

		lgcCtx.setSupUserName(context.getSupUserName());
		lgcCtx.setSupPassword(context.getSupPassword());

		lgcCtx.setServiceVersionForRegistration(context.getServiceVersionForRegistration());

		// A null creation policy keeps the value restored from preferences instead of clearing it.
		if (context.getUserCreationPolicy() != null) {
			lgcCtx.setUserCreationPolicy(context.getUserCreationPolicy());
		}
		lgcCtx.setChannel(context.getChannel());

		lgcCtx.setUserIdentity(context.getUserIdentity());

		// Set the disabled passcode state in the LogonCoreContext
		lgcCtx.setDisablePasscode(context.isDisablePasscode());
	}

	/**
	 * Lazily builds the context; this relies on ctx and prefs from init.
	 */
	public boolean isRegistered() {
		if (lgcCtx == null) {
			initLogonContext(ctx);
		}

		return lgcCtx.isRegistered();
	}

	/**
	 * This method is used for deregistration. If user is deregistered for the app at the SAP server, a deregistrationFinished call from the LogonCoreListener is called.
	 */
	public void deregister() {
		// Does nothing when not registered. The MCIM reset below runs as soon as regMan.deregister
		// returns, independent of the result later passed to deregistrationFinished.
		if (!isRegistered()) {
			return;
		}
		regMan.deregister(lgcCtx);

		MCIMStatus mcimState = lgcCtx.getMCIMState();
		// mcimNotInstalled and mcimSkipped are kept. Every other state returns to mcimNoPin in
		// both lgcCtx and the configuration manager, so a PIN has to be entered again.
		switch (mcimState) {
		case mcimNotInstalled:
		case mcimSkipped:
			break;
		default:
			lgcCtx.setMCIMState(MCIMStatus.mcimNoPin);
			confMan.setMCIMState(MCIMStatus.mcimNoPin);
			break;
		}
	}

	/**
	 * Cancels the registration of an application. This removes the Data Vault and disables any registration for the application. Should a deregistration fail, this vault must be destroyed
	 * to be able to initiate a new registration.
	 * 
	 * @param ctx
	 *            , the application logon context
	 * @throws LogonCoreException
	 */
	public void cancelRegistration(LogonCoreContext ctx) throws LogonCoreException {
		// The parameter shadows the ctx field. The store is removed only if the passed context
		// reports not registered once deregister has returned.
		deregister();
		if (!ctx.isRegistered()) {
			// removes mobile app data, requires the datavault is open
			removeStore();
		}
	}

	/**
	 * Returns a LogonState object, which represents the current Logon Status.
	 * 
	 * @return LogonState
	 * @see LogonState
	 */

	public LogonState getLogonState() {
		// Refreshes the store-open flag before returning, so the state reflects the vault at the
		// time of the call.
		lgcCtx.setSecureStoreOpen(isStoreOpen());
		return lgcCtx.getLogonState();
	}

	/**
	 * Creates the vault, then aligns the DVType with whether a password was given. A null password
	 * turns defaulton into defaultoff; a non-null one turns defaultoff into defaulton; alwayson
	 * and alwaysoff never change. For example, defaultoff with password "x" becomes defaulton and
	 * is persisted.
	 */
	public void createStore(String appPwd, boolean disablePasscode) throws LogonCoreException {
		try {
			storeMan.createStore(appPwd, appId);
		} catch (DataVaultException dvE) {
			String logStr = "Data vault exception: " + dvE.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, logStr);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, logStr);
			}
			throw new LogonCoreException(String.valueOf(dvE.getErrorCode()), dvE.getMessage(), dvE);
		}

		DVType pwdState = lgcCtx.getDVType();

		if (appPwd == null) {
			if (pwdState == DVType.defaulton) {
				pwdState = DVType.defaultoff;
			}
		} else {
			if (pwdState == DVType.defaultoff) {
				pwdState = DVType.defaulton;
			}
		}

		lgcCtx.setDVType(pwdState);

		persistDVType();
	}

	/**
	 * After a successful unlock of a registered app, the app settings and user identity are loaded
	 * from the vault; failures there are only logged. It then checks whether the stored SSO PIN is
	 * still accepted.
	 */
	public void unlockStore(String appPwd) throws LogonCoreException {
		try {
			storeMan.unlockStore(appPwd);

			if (lgcCtx.isRegistered()) {
				try {
					regMan.setAppSettings(LogonCore.getInstance().getAppSettings());
					lgcCtx.setUserIdentity(regMan.getLogonChannel().getApplicationSettings().getUserName());
				} catch (LogonCoreException e) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.w(LOG_TAG, e.getLocalizedMessage());
					} else {
						logWithSmpLogger(ClientLogLevel.WARNING, e.getLocalizedMessage());
					}
				}
			}

			if (ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable()) {

				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.i(LOG_TAG, "ClientHub is accessible.");
				} else {
					logWithSmpLogger(ClientLogLevel.INFO, "ClientHub is accessible.");
				}
				// Built with short-circuiting &&, so validateSSOPasscode runs only when MCIM is
				// active, a PIN is stored and the state is not skipped. removeData ends true only
				// when the client hub rejects that PIN.
				boolean removeData = lgcCtx.getLogonState().isMCIM();
				removeData = removeData && (lgcCtx.getSSOPin() != null);
				removeData = removeData && (!MCIMStatus.mcimSkipped.equals(lgcCtx.getLogonState().getMcimState()));
				removeData = removeData && !ClientHub.getInstance().validateSSOPasscode(lgcCtx.getSSOPin());

				// A rejected PIN is recorded as mcimInvalidPin in the state and in preferences;
				// otherwise synchronizeMCIM refreshes provisioning with the current PIN.
				if (removeData) {
					lgcCtx.getLogonState().setMcimState(MCIMStatus.mcimInvalidPin);
					prefs = ctx.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
					Editor prefsEd = prefs.edit();
					prefsEd.putString(SharedPreferenceKeys.PREFERENCE_ID_MCIMSTATUS.toString(), MCIMStatus.mcimInvalidPin.toString());
					prefsEd.commit();
				} else {
					synchronizeMCIM();
				}
			} else {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.i(LOG_TAG, "ClientHub isn't accessible!");
				} else {
					logWithSmpLogger(ClientLogLevel.INFO, "ClientHub isn't accessible!");
				}
			}
		} catch (DataVaultException dvE) {
			String logStr = "Data vault exception: " + dvE.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, logStr);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, logStr);
			}

			// If the vault is no longer available after an unlock failure, the registration is
			// dropped through deregister before the wrapped exception is thrown.
			if (!isStoreAvailable()) {
				deregister();
			}

			throw new LogonCoreException(String.valueOf(dvE.getErrorCode()), dvE.getMessage(), dvE);
		}
	}

	/**
	 * Like the other store wrappers, logs the vault error code and rethrows it as a
	 * LogonCoreException that carries the code as a string.
	 */
	public void lockStore() throws LogonCoreException {
		try {
			storeMan.lockStore();
		} catch (DataVaultException dvE) {
			String logStr = "Data vault exception: " + dvE.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, logStr);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, logStr);
			}
			throw new LogonCoreException(String.valueOf(dvE.getErrorCode()), dvE.getMessage(), dvE);
		}
	}

	/**
	 * Reports false instead of throwing when the vault raises an error; initLogonContext and
	 * unlockStore rely on this.
	 */
	public boolean isStoreAvailable() {
		boolean isAvailable = false;
		try {
			isAvailable = storeMan.isStoreAvailable();
		} catch (DataVaultException dvE) {
			String logStr = "Data vault exception: " + dvE.getErrorCode();

			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, logStr);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, logStr);
			}
		}

		return isAvailable;
	}

	/**
	 * Same contract as isStoreAvailable: a vault error is logged and read as closed.
	 */
	public boolean isStoreOpen() {
		boolean isOpen = false;
		try {
			isOpen = storeMan.isStoreOpen();
		} catch (DataVaultException dvE) {
			String logStr = "Data vault exception: " + dvE.getErrorCode();

			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, logStr);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, logStr);
			}
		}

		return isOpen;
	}

	/**
	 * After the change, DVType follows whether the store now has a password: password off turns
	 * defaulton into defaultoff, password on turns defaultoff into defaulton, and alwayson and
	 * alwaysoff stay. The result is persisted.
	 */
	public void changeApplicationPassword(String oldPwd, String newPwd, boolean isDefaultAllowed) throws LogonCoreException {

		try {
			storeMan.changeApplicationPassword(oldPwd, newPwd);

			if (!storeMan.getPwdOn() && DVType.defaulton.equals(lgcCtx.getDVType())) {
				lgcCtx.setDVType(DVType.defaultoff);
			} else if (storeMan.getPwdOn() && DVType.defaultoff.equals(lgcCtx.getDVType())) {
				lgcCtx.setDVType(DVType.defaulton);
			}
			persistDVType();
		} catch (DataVaultException dvE) {
			String logStr = "Data vault exception: " + dvE.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, logStr);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, logStr);
			}
			throw new LogonCoreException(String.valueOf(dvE.getErrorCode()), dvE.getMessage(), dvE);
		}
	}

	/**
	 * Method to change the SAP server login password. The password/credentials here are the ones used by your application to authenticate with your back end and/or log on screen.
	 * 
	 * @param newPwd
	 *            : String with the new password which have to be set.
	 * @throws PreferencesException
	 */
	public void changeBackendPassword(final String newPwd) throws PreferencesException {
		// Snapshots the connection data, prepares a copied conversation manager, builds the target
		// URL for the channel and sends one request. The outcome reaches
		// lcListener.backendPasswordChanged, with true only on a 200 response.
		String urlSuffix;
		String host;
		String farmId;
		String appId;
		String connIdSuffix;
		HttpConversationManager convManager;
		Channel channel = this.getLogonContext().getChannel();
		boolean isHttps = this.getLogonContext().isHttps();
		host = this.getLogonContext().getHost();
		int port = this.getLogonContext().getPort();
		urlSuffix = this.getLogonContext().getResourcePath();
		farmId = this.getLogonContext().getFarmId();
		// A farm id of null, "" or "0" adds no connection segment to the REST URL.
		if ((farmId != null) && (!"0".equals(farmId)) && (!"".equals(farmId)))
			connIdSuffix = farmId;
		else
			connIdSuffix = "";
		appId = this.getLogonContext().getAppId();

		// Working on a copy keeps the auth flows added below out of the shared manager.
		convManager = getLogonCoreConversationManager().copy();

		if (!isConvMngrConfiguredFromOutside) {
			CommonAuthFlowsConfigurator configurator = new CommonAuthFlowsConfigurator(ctx);
			// Answers a basic-auth challenge with the stored backend user and the new password. It
			// returns null when the user cannot be read, and sends nothing upfront, so credentials
			// go out only after a challenge.
			configurator.supportBasicAuthUsing(new UsernamePasswordProvider() {

				@Override
				public Object onCredentialsNeededForChallenge(IReceiveEvent event) {
					Object returnObj = null;
					UsernamePasswordToken token;
					try {
						token = new UsernamePasswordToken(getLogonContext().getBackendUser(), newPwd);
						returnObj = token;
					} catch (LogonCoreException e) {
						if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
							MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
						} else {
							logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
						}
					}
					return returnObj;
				}

				@Override
				public Object onCredentialsNeededUpfront(ISendEvent event) {
					return null;
				}
			});
			configurator.supportOTPUsing(new LogonCoreOTPProvider());

			configurator.configure(convManager);
		}

		IHttpConversation conv = null;

		// REST builds the URL from host, port and path. GATEWAY and IMO use the endpoint URL held
		// in lgcCtx, whose getter may throw LogonCoreException.
		if (channel == LogonCore.Channel.REST) {

			String address = buildAddress(isHttps, host, urlSuffix, port, connIdSuffix, appId);

			String logStr = "REST changeBackendPassword request sent to: " + address;
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG, logStr);
			} else {
				logWithSmpLogger(ClientLogLevel.INFO, logStr);
			}

			// Allow registration and password change only for validated URL
			if (urlValidationListener != null && !urlValidationListener.isValidURL(address)) {
				if (lcListener == null) {
					MAFLogger.d(LOG_TAG, "BackendPasswordChange failed but LogonCoreListener is null.");
				} else {
					lcListener.backendPasswordChanged(false);
				}
			} else {
				try {
					conv = convManager.create(new URL(address));
				} catch (MalformedURLException mue) {
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, mue.getLocalizedMessage());
					} else {
						logWithSmpLogger(ClientLogLevel.ERROR, mue.getLocalizedMessage());
					}
					lcListener.backendPasswordChanged(false);
				}
			}

		} else if (channel == LogonCore.Channel.GATEWAY) {

			try {
				// Allow registration and password change only for validated URL
				if (urlValidationListener != null && !urlValidationListener.isValidURL(lgcCtx.getAppEndPointUrl())) {
					if (lcListener == null) {
						MAFLogger.d(LOG_TAG, "BackendPasswordChange failed but LogonCoreListener is null.");
					} else {
						lcListener.backendPasswordChanged(false);
					}
				} else {
					try {
						// A malformed endpoint URL leaves conv null after the failure is reported.
						conv = convManager.create(new URL(lgcCtx.getAppEndPointUrl()));
					} catch (MalformedURLException e) {
						if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
							MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
						} else {
							logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
						}
						lcListener.backendPasswordChanged(false);
					}

					String logStr = "GATEWAY changeBackendPassword request sent to: " + lgcCtx.getAppEndPointUrl();
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.i(LOG_TAG, logStr);
					} else {
						logWithSmpLogger(ClientLogLevel.INFO, logStr);
					}
				}
			} catch (LogonCoreException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
				} else {
					logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
				}
				lcListener.backendPasswordChanged(false);
			}
		} else if (channel == LogonCore.Channel.IMO) {

			try {
				// Allow registration and password change only for validated URL
				if (urlValidationListener != null && !urlValidationListener.isValidURL(lgcCtx.getAppEndPointUrl())) {
					if (lcListener == null) {
						MAFLogger.d(LOG_TAG, "BackendPasswordChange failed but LogonCoreListener is null.");
					} else {
						lcListener.backendPasswordChanged(false);
					}
				} else {
					try {
						conv = convManager.create(new URL(lgcCtx.getAppEndPointUrl()));
					} catch (MalformedURLException e) {
						if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
							MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
						} else {
							logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
						}
						lcListener.backendPasswordChanged(false);
					}

					String logStr = "GATEWAY changeBackendPassword request sent to: " + lgcCtx.getAppEndPointUrl();
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.i(LOG_TAG, logStr);
					} else {
						logWithSmpLogger(ClientLogLevel.INFO, logStr);
					}
				}
			} catch (LogonCoreException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, e.getLocalizedMessage());
				} else {
					logWithSmpLogger(ClientLogLevel.ERROR, e.getLocalizedMessage());
				}
				lcListener.backendPasswordChanged(false);
			}
		}

		// A request is sent only when a conversation was created; otherwise failure is reported in
		// the else branch.
		if (conv != null) {

			// A plain GET; success is judged only by the response status.
			conv.setMethod(HttpMethod.GET);

			IRequestListener requestListener = new IRequestListener() {

				@Override
				public Object onRequestHeaderSending(ISendEvent event) {
					Map<String, String> headers = event.getRequestHeaders();

					// The domain header is added only for a non-empty domain.
					String domain = lgcCtx.getDomain();
					if (domain != null && !domain.isEmpty()) {
						headers.put("X-SUP-Domain", domain);
					}
					return null;
				}

				@Override
				public Object onRequestBodySending(ITransmitEvent event) throws IOException {
					return null;
				}

			};

			conv.setRequestListener(requestListener);

			IResponseListener responseListener = new IResponseListener() {

				@Override
				public void onResponseReceived(IReceiveEvent responseEvent) throws IOException {

					int statusCode = responseEvent.getResponseStatusCode();

					String logStr = "Response status code:" + statusCode;
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.i(LOG_TAG, logStr);
					} else {
						logWithSmpLogger(ClientLogLevel.INFO, logStr);
					}

					// On 200 the new password is stored in lgcCtx and pushed to the configuration
					// manager as Basic credentials before the listener is told of success.
					if (statusCode == 200) {
						if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
							MAFLogger.i(LOG_TAG, "Change backend password succeeded.");
						} else {
							logWithSmpLogger(ClientLogLevel.INFO, "Change backend password succeeded.");
						}
						try {
							lgcCtx.setBackendPassword(newPwd);
						} catch (LogonCoreException lcE) {
							if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
								MAFLogger.e(LOG_TAG, lcE.getLocalizedMessage());
							} else {
								logWithSmpLogger(ClientLogLevel.ERROR, lcE.getLocalizedMessage());
							}
						}
						confMan.updateMCIM(ctx, lgcCtx, ConfigurationManager.CredentialType.Basic);

						if (lcListener == null) {
							if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
								MAFLogger.d(LOG_TAG, "Backend password changed but LogonCoreListener is null.");
							} else {
								logWithSmpLogger(ClientLogLevel.DEBUG, "Backend password changed but LogonCoreListener is null.");
							}
							return;
						}
						lcListener.backendPasswordChanged(true);

					} else {
						if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
							MAFLogger.e(LOG_TAG, "Failed to change backend password");
						} else {
							logWithSmpLogger(ClientLogLevel.ERROR, "Failed to change backend password");
						}

						if (lcListener == null) {
							MAFLogger.d(LOG_TAG, "BackendPasswordChange failed but LogonCoreListener is null.");
							return;
						}
						lcListener.backendPasswordChanged(false);
					}
				}
			};

			conv.setResponseListener(responseListener);

			// Reaching the restart limit or a communication error both count as a failed password
			// change.
			EmptyFlowListener flowListener = new EmptyFlowListener() {
				@Override
				public void onMaximumRestartsReached(ICancellationEvent event) {
					lcListener.backendPasswordChanged(false);
				}

				@Override
				public void onCommunicationError(IOException exception) {
					lcListener.backendPasswordChanged(false);
				}
			};

			conv.setFlowListener(flowListener);

			conv.start();
		} else {
			if (lcListener == null) {
				MAFLogger.d(LOG_TAG, "BackendPasswordChange failed but LogonCoreListener is null.");
				return;
			}
			lcListener.backendPasswordChanged(false);
		}

	}

	private String buildAddress(boolean isHttps, String host, String urlSuffix, int port, String connIdSuffix, String appId) {

		StringBuilder address = new StringBuilder();

		if (isHttps)
			address.append("https://");
		else
			address.append("http://");

		address.append(host);
		address.append(":");
		address.append(port);
		address.append(SLASH);

		if ((urlSuffix != null) && (!urlSuffix.isEmpty())) {

			// The regex strips every leading slash, so "//a/b" becomes "a/b" and the slash after
			// the port is not doubled.
			String trimmedUrlPath = urlSuffix.replaceFirst("^\\/*", EMPTY);

			address.append(trimmedUrlPath);

			if (!trimmedUrlPath.endsWith(SLASH)) {
				address.append(SLASH);
			}
		}

		if (!EMPTY.equals(connIdSuffix)) {
			address.append(connIdSuffix);
			address.append(SLASH);
		}

		address.append(appId);
		address.append(SLASH);

		return address.toString();
	}

	/**
	 * Writes the app settings and every connection value from lgcCtx into the vault, then updates
	 * MCIM and clears the temporary key store and sensitive context data. The vault must be open.
	 * appSettings must already be set, by a successful registrationFinished or by getAppSettings.
	 */
	public void persistRegistration() throws LogonCoreException {
		String certStr;
		String ssoPin;
		int timeout;
		ssoPin = this.lgcCtx.getSSOPin();
		// The PIN and timeout are read before clearSensitiveData runs further down.
		timeout = this.lgcCtx.getVaultTimeout();

		persistAppSettings();

		// The String overload skips null values, so a null field leaves any earlier vault entry in
		// place.
		addObjectToStore(VAULT_KEY_HOST_NAME, lgcCtx.getHost());
		addObjectToStore(VAULT_KEY_HOST_PORT, Integer.toString(lgcCtx.getPort()));
		addObjectToStore(VAULT_KEY_ISHTTPS, String.valueOf(lgcCtx.isHttps()));
		addObjectToStore(VAULT_KEY_ENDPOINT_URL, lgcCtx.getAppEndPointUrl());
		addObjectToStore(VAULT_KEY_CONNECTION_ID, lgcCtx.getConnId());
		addObjectToStore(VAULT_KEY_ENDPOINT_USER, lgcCtx.getBackendUser());
		addObjectToStore(VAULT_KEY_ENDPOINT_PASSWORD, lgcCtx.getBackendPassword());

		// The Afaria char arrays are written only when non-empty; String.valueOf turns the chars
		// into a string.
		if ((null != lgcCtx.getAfariaUser()) && (lgcCtx.getAfariaUser().length > 0))
			addObjectToStore(VAULT_KEY_AFARIA_USER, String.valueOf(lgcCtx.getAfariaUser()));

		if ((null != lgcCtx.getAfariaPassword()) && (lgcCtx.getAfariaPassword().length > 0))
			addObjectToStore(VAULT_KEY_AFARIA_PASSWORD, String.valueOf(lgcCtx.getAfariaPassword()));

		addObjectToStore(VAULT_KEY_RESOURCEPATH, lgcCtx.getResourcePath());
		addObjectToStore(VAULT_KEY_GATEWAYCLIENT, lgcCtx.getGatewayClient());
		addObjectToStore(VAULT_KEY_DOMAIN, lgcCtx.getDomain());
		addObjectToStore(VAULT_KEY_SEC_CONFIG, lgcCtx.getSecurtityConfig());
		addObjectToStore(VAULT_KEY_FARMID, lgcCtx.getFarmId());

		addObjectToStore(VAULT_KEY_CERTIFICATE, lgcCtx.getCertificate());
		addObjectToStore(VAULT_KEY_KEYSTORE, regMan.getKeyStoreArray());
		addObjectToStore(VAULT_KEY_MCIM_PASSOCDE, ssoPin);
		addObjectToStore(VAULT_KEY_TIMEOUT, String.valueOf(timeout));
		addObjectToStore(VAULT_KEY_PROVIDER_PARAMETERS, lgcCtx.getProvParametersAsBytes());
		addObjectToStore(VAULT_KEY_USER_IDENTITY, lgcCtx.getUserIdentity());

		this.lgcCtx.setPersisted(true);

		// MCIM credentials are pushed only when a PIN exists and the state is one of five listed
		// states. A certificate creation policy sends the Afaria credential type; any other policy
		// sends Basic.
		if (ssoPin != null) {
			MCIMStatus mState;
			mState = this.lgcCtx.getMCIMState();

			if ((mState == MCIMStatus.mcimProvisionedLogonData) || (mState == MCIMStatus.mcimProvisionUnexpectedError) || (mState == MCIMStatus.mcimNoInformation)
					|| (mState == MCIMStatus.mcimValidPin) || (mState == MCIMStatus.mcimProvisionComplete)) {
				if (UserCreationPolicy.certificate.equals(this.lgcCtx.getUserCreationPolicy())) {
					confMan.updateMCIM(ctx, lgcCtx, ConfigurationManager.CredentialType.Afaria);
				} else {
					confMan.updateMCIM(ctx, lgcCtx, ConfigurationManager.CredentialType.Basic);
				}
			}
		}

		// we don't need this any more. Clean up
		regMan.cleanKeyStoreArray();
		this.lgcCtx.clearSensitiveData();

		// cryptRef is null when the EncryptionKeyManager isn't available
		if (cryptRef != null) {
			certStr = cryptRef.getEncryptionKey(ctx);
			if (certStr != null) {
				addObjectToStore(VAULT_KEY_SMP_KEY, certStr);
			}
		}

		// Class.forName checks first whether the settings screen class is present; if it is not,
		// only a warning is logged and registration persistence still completes.
		try {
			Class.forName("com.sap.maf.uicontrols.settingscreen.MAFSecureStoreManager");
			MAFSecureStoreManager.getInstance().setSecureStore(new SecureStoreProxy());
		} catch (ClassNotFoundException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.w(LOG_TAG, "Setting screen isn't found!");
			} else {
				logWithSmpLogger(ClientLogLevel.WARNING, "Setting screen isn't found!");
			}
		}
	}

	/**
	 * Gets the client certificate from one of two sources. An X509KeyManager set through
	 * setCertificate must hold exactly one RSA alias. Otherwise the application id must match
	 * case-insensitively, and a PKCS12 key store from regMan is opened with the backend password,
	 * using the backend user as alias. It returns null when there is no key store data.
	 */
	private Map<String, Object> getInnerClientCertInfoMap(String applicationId) throws LogonCoreException {
		Map<String, Object> clientCertMap = null;

		X509KeyManager xkm = regMan.getCertificate();
		PrivateKey privateKey = null;
		X509Certificate certificate = null;
		int nrOfAliases = 0;

		if (xkm != null) {
			String[] aliases = xkm.getClientAliases(PKI_RSA, null);
			nrOfAliases = aliases.length;

			if (1 != nrOfAliases) {
				MAFLogger.e(LOG_TAG, "Exactly a single alias should be present in the X509KeyManager!");
				logWithSmpLogger(ClientLogLevel.ERROR, "Exactly a single alias should be present in the X509KeyManager!");
				throw new LogonCoreException("INVALID_X509KEYMANAGER", "Exactly a single alias should be present in the X509KeyManager!");
			}

			// The first certificate in the chain is taken as the client certificate and paired
			// with that alias's private key.
			X509Certificate[] certs = xkm.getCertificateChain(aliases[0]);
			certificate = certs[0];
			privateKey = xkm.getPrivateKey(aliases[0]);
		} else {
			// The application id is compared only on the key store path; the X509KeyManager path
			// ignores applicationId.
			if (!applicationId.equalsIgnoreCase(appId)) {
				throw new LogonCoreException("", "Given application ID does not match the stored one.");
			}
			byte[] keyStoreData = regMan.getKeyStoreArray();
			String logStr = null;

			if (null == keyStoreData) {
				return null;
			} else {

				ByteArrayInputStream bais = new ByteArrayInputStream(keyStoreData);
				KeyStore keyStore;

				try {
					keyStore = KeyStore.getInstance("PKCS12");
					keyStore.load(bais, lgcCtx.getBackendPassword().toCharArray());
					certificate = (X509Certificate) keyStore.getCertificate(lgcCtx.getBackendUser());
					privateKey = (PrivateKey) keyStore.getKey(lgcCtx.getBackendUser(), lgcCtx.getBackendPassword().toCharArray());
				} catch (NoSuchAlgorithmException e) {
					logStr = e.getLocalizedMessage();
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, logStr);
					} else {
						logWithSmpLogger(ClientLogLevel.ERROR, logStr);
					}
				} catch (CertificateException e) {
					logStr = e.getLocalizedMessage();
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, logStr);
					} else {
						logWithSmpLogger(ClientLogLevel.ERROR, logStr);
					}
				} catch (IOException e) {
					logStr = e.getLocalizedMessage();
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, logStr);
					} else {
						logWithSmpLogger(ClientLogLevel.ERROR, logStr);
					}
				} catch (LogonCoreException e) {
					logStr = e.getLocalizedMessage();
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, logStr);
					} else {
						logWithSmpLogger(ClientLogLevel.ERROR, logStr);
					}
				} catch (KeyStoreException kse) {
					logStr = kse.getLocalizedMessage();
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, logStr);
					} else {
						logWithSmpLogger(ClientLogLevel.ERROR, logStr);
					}
				} catch (UnrecoverableKeyException ukE) {
					logStr = ukE.getLocalizedMessage();
					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, logStr);
					} else {
						logWithSmpLogger(ClientLogLevel.ERROR, logStr);
					}
				}
			}
		}

		// Both keys are always present; when loading the key store failed and was logged, the
		// values are null.
		clientCertMap = new HashMap<String, Object>();

		clientCertMap.put(X509_KEY, certificate);
		clientCertMap.put(PK_KEY, privateKey);

		return clientCertMap;
	}

	/**
	 * Returns a {@link HttpsClientCertInfo} which contains the stored client certificate and the corresponding private key. The {@link HttpsClientCertInfo} is required to prepare a HTTPS
	 * conversation.
	 * 
	 * @param applicationId
	 *            The application id
	 * @return {@link HttpsClientCertInfo} with the client certificate and corresponding private key or null if no client certificate and corresponding private key are stored
	 * @throws LogonCoreException
	 *             Thrown if the given applicationId does not match the stored one
	 */
	public static HttpsClientCertInfo getClientCertInfo(String applicationId) throws LogonCoreException {
		// Returns null only when the inner map is null; otherwise it wraps the certificate and key
		// even if they are null.
		Map<String, Object> clientCertMap = getInstance().getInnerClientCertInfoMap(applicationId);
		HttpsClientCertInfo httpsClientCertInfo = null;
		if (clientCertMap == null) {
			return httpsClientCertInfo;
		}
		X509Certificate certificate = (X509Certificate) clientCertMap.get(X509_KEY);
		PrivateKey privateKey = (PrivateKey) clientCertMap.get(PK_KEY);
		httpsClientCertInfo = new HttpsTrustManager.HttpsClientCertInfo(certificate, privateKey);

		return httpsClientCertInfo;
	}

	/**
	 * Returns a {@link Map} of Strings and Objects which contains the stored client certificate and the corresponding private key. In the Map, the Object for {@value LogonCore#X509_KEY} is a
	 * {@link X509Certificate} and for {@value LogonCore#PK_KEY} a {@link PrivateKey}. The values must be cast by the caller.
	 * 
	 * @param applicationId
	 *            The application id
	 * @return {@link Map} of Strings and Objects with the client certificate and corresponding private key or null if no client certificate and corresponding private key are stored
	 * @throws LogonCoreException
	 *             Thrown if the given applicationId does not match the stored one
	 */
	public static Map<String, Object> getClientCertInfoMap(String applicationId) throws LogonCoreException {
		return getInstance().getInnerClientCertInfoMap(applicationId);
	}

	/**
	 * Returns the logon context
	 * 
	 * @return the logon context
	 */
	public LogonCoreContext getLogonContext() {
		if (lgcCtx == null) {
			initLogonContext(ctx);
		}
		return lgcCtx;
	}

	/**
	 * Causes LogonCore to update the current set of application settings.
	 */
	@Deprecated
	public void updateApplicationSettings() {
		// If the user is not registered, getAppSettings throws and only a warning is logged, so no
		// download starts.
		try {
			getAppSettings().downloadAppSettings();
		} catch (LogonCoreException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.w(LOG_TAG, e.getLocalizedMessage());
			} else {
				logWithSmpLogger(ClientLogLevel.WARNING, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Causes LogonCore to check if the passcode policy has changed and also to retrieve the current passcode policy settings.
	 * 
	 * @param passcodePolicyChangedListener
	 *            The listener which handles the result.
	 * @throws IllegalArgumentException
	 *             Thrown if null passcodePolicyChangedListener passed in.
	 */
	public void hasPasscodePolicyChanged(final PasscodePolicyChangedListener passcodePolicyChangedListener) throws LogonCoreException {
		// Compares the vault's current passcode policy with a freshly downloaded one. The answer
		// arrives asynchronously through the listener after downloadAppSettings. The stored
		// VAULT_KEY_TIMEOUT replaces the vault's lock timeout for the comparison, because the
		// vault itself keeps a timeout of 0 (see below); a missing entry makes parseInt throw
		// NumberFormatException.
		if (passcodePolicyChangedListener == null) {
			throw new IllegalArgumentException("passcodePolicyChangedListener argument cannot be null");
		}
		// Get the current DVPasswordPolicy.
		final DVPasswordPolicy currentPasscodePolicy = getSecureStorePasswordPolicy();

		// Use the stored lock timeout for the comparison.
		currentPasscodePolicy.setLockTimeout(Integer.parseInt(getObjectFromStore(VAULT_KEY_TIMEOUT)));

		// Get the AppSettings object from LogonCore and set the passcode policy change listener.
		getAppSettings().setPasscodePolicyDownloadListener(new AppSettings.IPasscodePolicyDownloadListener() {

			@Override
			public void passcodePolicySettingsDownloadFinished() {
				// Create the passcode policy with LogonCore class.
				HashMap<String, String> confPropMap = (HashMap<String, String>) getLogonContext().getConfPropMap();

				// Boolean.parseBoolean returns false for a missing key, so an absent
				// PasswordPolicyEnabled produces the default policy.
				boolean isPasswordPolicyEnabled = Boolean.parseBoolean(confPropMap.get("PasswordPolicyEnabled"));

				DVPasswordPolicy newPasscodePolicy = new DVPasswordPolicy();

				// Server values apply only when the policy is enabled and the passcode is not
				// disabled. Each numeric key is parsed with Integer.parseInt, which throws inside
				// this callback if a key is missing.
				if (isPasswordPolicyEnabled && !lgcCtx.isDisablePasscode()) {
					newPasscodePolicy.setIsDefaultPasswordAllowed(Boolean.parseBoolean(confPropMap.get("PasswordPolicyDefaultPasswordAllowed")));
					newPasscodePolicy.setMinLength(Integer.parseInt(confPropMap.get("PasswordPolicyMinLength")));
					newPasscodePolicy.setHasDigits(Boolean.parseBoolean(confPropMap.get("PasswordPolicyDigitRequired")));
					newPasscodePolicy.setHasUpper(Boolean.parseBoolean(confPropMap.get("PasswordPolicyUpperRequired")));
					newPasscodePolicy.setHasLower(Boolean.parseBoolean(confPropMap.get("PasswordPolicyLowerRequired")));
					newPasscodePolicy.setHasSpecial(Boolean.parseBoolean(confPropMap.get("PasswordPolicySpecialRequired")));
					newPasscodePolicy.setExpirationDays(Integer.parseInt(confPropMap.get("PasswordPolicyExpiresInNDays")));
					newPasscodePolicy.setMinUniqueChars(Integer.parseInt(confPropMap.get("PasswordPolicyMinUniqueChars")));
					newPasscodePolicy.setLockTimeout(Integer.parseInt(confPropMap.get("PasswordPolicyLockTimeout")));
					newPasscodePolicy.setRetryLimit(Integer.parseInt(confPropMap.get("PasswordPolicyRetryLimit")));

					if (confPropMap.get("PasswordPolicyFingerprintEnabled") == null) {
						// Default fingerprint enabled to true.
						newPasscodePolicy.setFingerprintEnabled(true);
					} else {
						newPasscodePolicy.setFingerprintEnabled(Boolean.parseBoolean(confPropMap.get("PasswordPolicyFingerprintEnabled")));
					}
				} else {
					// Set the minimum and retry limit to default values.
					newPasscodePolicy.setMinLength(DEFAULT_POLICY_MIN_LENGTH);
					newPasscodePolicy.setRetryLimit(DEFAULT_POLICY_RETRYLIMIT);
				}

				PasscodePolicyState passcodePolicyState = null;
				DVPasswordPolicy newPolicy = newPasscodePolicy;

				// When equal, the state is UNCHANGED and the downloaded policy is still passed to
				// the listener.
				if (newPasscodePolicy.compares(currentPasscodePolicy)) {
					passcodePolicyState = PasscodePolicyState.UNCHANGED;
				} else {
					// Store the downloaded lock timeout and turn off the data vault lock timeout.
					try {
						// Order matters: the downloaded timeout goes to VAULT_KEY_TIMEOUT first,
						// and only after that succeeds is the policy written with timeout 0.
						// setAppInForegroundState later applies the stored timeout itself.
						addObjectToStore(VAULT_KEY_TIMEOUT, String.valueOf(newPasscodePolicy.getLockTimeout()));

						// Turn off the data vault lock timeout.
						newPasscodePolicy.setLockTimeout(0);

						// When the lock timeout has successfully been added to the data vault, commit the password policy to the data vault.
						storeMan.setSecureStorePasswordPolicy(newPasscodePolicy);

						passcodePolicyState = PasscodePolicyState.UPDATED;
					} catch (LogonCoreException lcE) {
						passcodePolicyState = PasscodePolicyState.UNKNOWN;
						newPolicy = null;

						MAFLogger.w(LOG_TAG, "Password policy lock timeout update could not be added to DataVault.", lcE);
					}
				}
				passcodePolicyChangedListener.passcodePolicyUpdated(passcodePolicyState, newPolicy);
			}

			@Override
			public void passcodePolicyDownloadFailed() {
				passcodePolicyChangedListener.passcodePolicyDownloadFailed();
			}
		});

		getAppSettings().downloadAppSettings();
	}

	/**
	 * Null data is ignored silently, so callers can pass optional fields without checking them.
	 */
	public void addObjectToStore(String key, String data) throws LogonCoreException {
		if (data == null) {
			return;
		}
		try {
			storeMan.addDataToStore(key, data);
		} catch (DataVaultException dvE) {
			String logStr = "Data vault exception: " + dvE.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, logStr);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, logStr);
			}
			throw new LogonCoreException(String.valueOf(dvE.getErrorCode()), dvE.getMessage(), dvE);
		}
	}

	public String getObjectFromStore(String key) throws LogonCoreException {
		String data = null;

		try {
			data = storeMan.getDataFromStore(key);
		} catch (DataVaultException dvE) {
			String logStr = "Data vault exception: " + dvE.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, logStr);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, logStr);
			}
			throw new LogonCoreException(String.valueOf(dvE.getErrorCode()), dvE.getMessage(), dvE);
		}

		return data;
	}

	/**
	 * Unlike the String overload there is no null check here; null is passed straight to the store
	 * manager.
	 */
	public void addObjectToStore(String key, byte[] data) throws LogonCoreException {
		try {
			storeMan.addDataToStore(key, data);
		} catch (DataVaultException dvE) {
			String logStr = "Data vault exception: " + dvE.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, logStr);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, logStr);
			}
			throw new LogonCoreException(String.valueOf(dvE.getErrorCode()), dvE.getMessage(), dvE);
		}
	}

	public byte[] getByteObjectFromStore(String key) throws LogonCoreException {
		byte[] data = null;

		try {
			data = storeMan.getByteDataFromStore(key);
		} catch (DataVaultException dvE) {
			String logStr = "Data vault exception: " + dvE.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, logStr);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, logStr);
			}
			throw new LogonCoreException(String.valueOf(dvE.getErrorCode()), dvE.getMessage(), dvE);
		}

		return data;
	}

	/**
	 * Returns the Maf application Id as String.
	 * 
	 * @return the application id
	 */
	public String getApplicationId() {
		return appId;
	}

	public void setLogonCoreListener(LogonCoreListener listener) {
		lcListener = listener;
	}

	/**
	 * The same validator goes to regMan, so registration and changeBackendPassword check URLs the
	 * same way.
	 */
	public void setUrlValidationListener(URLValidationListener listener) {
		urlValidationListener = listener;
		regMan.setUrlValidationListener(listener);
	}

	/**
	 * The caller's policy is applied only when the policy is writable and the argument is
	 * non-null. Otherwise the policy remembered from registrationFinished is written, which is
	 * null until a registration has succeeded.
	 */
	public void setSecureStorePasswordPolicy(DVPasswordPolicy policy) throws LogonCoreException {

		try {
			if (isPolicyWritable && policy != null) {
				storeMan.setSecureStorePasswordPolicy(policy);
			} else {
				storeMan.setSecureStorePasswordPolicy(this.policy);
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.w(LOG_TAG, "Vault policy isn't writable, default was set!");
				} else {
					logWithSmpLogger(ClientLogLevel.WARNING, "Vault policy isn't writable, default was set!");
				}
			}
		} catch (DataVaultException dvE) {
			String logStr = "Data vault exception: " + dvE.getErrorCode();

			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, logStr);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, logStr);
			}

			throw new LogonCoreException(String.valueOf(dvE.getErrorCode()), dvE.getMessage(), dvE);
		}
	}

	public DVPasswordPolicy getSecureStorePasswordPolicy() throws LogonCoreException {
		DVPasswordPolicy newPolicy = null;

		try {
			newPolicy = storeMan.getSecureStorePasswordPolicy();
		} catch (DataVaultException dvE) {
			String logStr = "Data vault exception: " + dvE.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, logStr);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, logStr);
			}

			throw new LogonCoreException(String.valueOf(dvE.getErrorCode()), dvE.getMessage(), dvE);
		}

		return newPolicy;
	}

	public void removeStore() throws LogonCoreException {
		try {
			storeMan.removeStore();
		} catch (DataVaultException dvE) {
			String logStr = "Data vault exception: " + dvE.getErrorCode();
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, logStr);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, logStr);
			}
			throw new LogonCoreException(String.valueOf(dvE.getErrorCode()), dvE.getMessage(), dvE);
		}
	}

	/**
	 * Copies the cookies that RouteManager holds for the endpoint into the JVM default java.net
	 * CookieManager, so java.net HTTP clients send them. A null endpoint, route, route map or
	 * cookie list ends the copy quietly.
	 */
	private void copyCookies(String appEndPoint) throws URISyntaxException, MalformedURLException {
		if (appEndPoint == null) {
			return;
		}

		URL appEndPointUrl = new URL(appEndPoint);

		// get the route
		SUPRoute route = RouteManager.getRoute(appEndPointUrl.toString());
		if (route == null) {
			return;
		}

		Map<String, Object> supRoute = route.supRoute;
		if (supRoute == null) {
			return;
		}

		@SuppressWarnings("unchecked")
		List<Cookie> cookies = (List<Cookie>) supRoute.get("Cookie");

		if (cookies == null) {
			return;
		}

		// A default cookie manager that accepts all cookies is installed only when none exists; an
		// existing handler is cast to CookieManager.
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		}

		CookieStore cookieStore = ((CookieManager) CookieHandler.getDefault()).getCookieStore();

		for (Cookie cookie : cookies) {
			HttpCookie httpCookie = new HttpCookie(cookie.getName(), cookie.getValue());
			httpCookie.setPath(cookie.getPath());
			httpCookie.setDomain(cookie.getDomain());
			httpCookie.setVersion(cookie.getVersion());

			// The max age is the remaining lifetime in whole seconds: an expiry 90,500 ms ahead
			// gives 90. Without an expiry date no max age is set.
			Date expirationDate = cookie.getExpiryDate();
			if (expirationDate != null) {
				Date now = new Date();
				httpCookie.setMaxAge((expirationDate.getTime() - now.getTime()) / 1000);
			}

			cookieStore.add(appEndPointUrl.toURI(), httpCookie);
		}
	}

	/**
	 * Copies cookies, records the registration flag and, on success, works out the passcode
	 * policy. It stores the vault policy, channel, path, app id, domain and passcode flag in
	 * preferences, then forwards an outcome carrying the effective policy to lcListener.
	 */
	@Override
	public void registrationFinished(IRegistrationOutcome outcome) {
		boolean successfulRegistration = outcome.isSuccessful();
		String connectionId = outcome.getMessage();

		// register cookies to java.net
		try {
			copyCookies(lgcCtx.getAppEndPointUrl());
		} catch (MalformedURLException | URISyntaxException | LogonCoreException malURLE) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, "Can not copy to java.net.CookieManager.", malURLE);
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, "Can not copy to java.net.CookieManager.", malURLE);
			}
		}
		
		lgcCtx.setRegistered(successfulRegistration);

		if (successfulRegistration) {

			DVPasswordPolicy policy = null;
			// Successful outcomes are expected to be RegistrationSuccessOutcome; any other type
			// makes this cast throw ClassCastException.
			policy = ((RegistrationSuccessOutcome) outcome).getPolicy();
			appSettings = regMan.getLogonChannel().getApplicationSettings();

			Map<String, String> userConfPropMap = lgcCtx.getConfPropMap();

			// The server policy is dropped when PasswordPolicyEnabled equals "false" in any letter
			// case, or when the passcode is disabled for this app.
			if (userConfPropMap != null && userConfPropMap.get("PasswordPolicyEnabled") != null) {

				String isPolicyEnableStr = userConfPropMap.get("PasswordPolicyEnabled");

				if (isPolicyEnableStr.equalsIgnoreCase("false")) {
					policy = null;
				}
			}

			// Now check, if the passcode was disabled for this application.
			if (lgcCtx.isDisablePasscode()) {
				policy = null;
			}

			SharedPreferences prefs = ctx.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
			// "defvalue" marks a missing vault policy preference; setPasscodeStatus treats it like
			// defaulton.
			String vaultPolicy = prefs.getString(SharedPreferenceKeys.PREFERENCE_ID_VAULTPOLICY.toString(), "defvalue");
			setPasscodeStatus(policy, vaultPolicy);
			Editor prefsEd = prefs.edit();
			prefsEd.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_ISUSERREGISTERED.toString(), true);
			// The channel saved is the one the registration manager used, which can differ from
			// the channel requested.
			prefsEd.putString(SharedPreferenceKeys.PREFERENCE_ID_CHANNEL.toString(), regMan.getLogonChannel().getChannelId().toString());
			prefsEd.putString(SharedPreferenceKeys.PREFERENCE_ID_URLSUFFIX.toString(), lgcCtx.getResourcePath());
			prefsEd.putString(SharedPreferenceKeys.PREFERENCE_ID_APPID.toString(), lgcCtx.getAppId());
			String domain = lgcCtx.getDomain();
			if ((domain != null) && (domain.length() > 0)) {
				prefsEd.putString(SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERDOMAIN.toString(), lgcCtx.getDomain());
			}
			prefsEd.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_DISABLEPASSCODE.toString(), lgcCtx.isDisablePasscode());
			prefsEd.commit();

			// A server policy fixes the vault policy, so isPolicyWritable is false. Without one, a
			// default policy is kept with retry limit 3 and minimum length 8, and callers may
			// replace it.
			if (policy != null) {
				this.policy = policy;
				// A password has been set => don't change the vault policy here!
				isPolicyWritable = false;
				int timeout = policy.getLockTimeout();
				lgcCtx.setVaultTimeout(timeout);
			} else {
				// no password or is OFF
				// Use default policy for vault creation as there is no password!
				this.policy = new DVPasswordPolicy();
				this.policy.setRetryLimit(DEFAULT_POLICY_RETRYLIMIT);
				this.policy.setMinLength(DEFAULT_POLICY_MIN_LENGTH);
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.i(LOG_TAG, "No password policy has been retrieved from server, setting default policy.");
				} else {
					logWithSmpLogger(ClientLogLevel.INFO, "No password policy has been retrieved from server, setting default policy.");
				}

				// Allow change the vault policy!
				isPolicyWritable = true;

			}

		}

		if (lcListener == null) {
			MAFLogger.d(LOG_TAG, "RegistrationFinished:" + successfulRegistration + " but LogonCoreListener is null.");
			return;
		}
		if (successfulRegistration) {
			// The outcome is rebuilt so the listener sees this.policy, which is the default policy
			// when the server policy was dropped, instead of the raw server policy.
			outcome = new RegistrationSuccessOutcome(connectionId, this.policy);
		}
		LogonCoreHelper.registrationFinished(lcListener, outcome);

	}

	@Override
	public void registrationFinished(boolean status, String msg, int errorCode, DVPasswordPolicy policy) {
		// Only the outcome-based registrationFinished is served; this older form always throws.
		throw new UnsupportedOperationException("registrationFinished() method of LogonCoreListener2 interface must be used.");
	}

	@Override
	public void deregistrationFinished(boolean success) {
		// On success the preferences return to the same defaults initLogonContext uses for missing
		// keys: not registered, Afaria not installed, automatic creation, defaulton vault policy,
		// passcode not disabled.
		if (success) {

			lgcCtx.setRegistered(false);

			Editor prefsEd = prefs.edit();
			prefsEd.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_ISUSERREGISTERED.toString(), false);
			prefsEd.putString(SharedPreferenceKeys.PREFERENCE_ID_AFARIASTATUS.toString(), AfariaStatus.kAfariaStatusProvisionAfariaNotInstalled.toString());
			prefsEd.putString(SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY.toString(), UserCreationPolicy.automatic.toString());
			prefsEd.putString(SharedPreferenceKeys.PREFERENCE_ID_VAULTPOLICY.toString(), DVType.defaulton.toString());

			// Reset also the disabled passcode state as there is no registration anymore!
			prefsEd.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_DISABLEPASSCODE.toString(), false);

			prefsEd.commit();

			lgcCtx.setAfaria(false);
			lgcCtx.getLogonState().setIsAfariaCredentialsProvided(false);
			try {
				Class.forName("com.sap.maf.uicontrols.settingscreen.MAFSecureStoreManager");
				MAFSecureStoreManager.getInstance().setSecureStore(null);
			} catch (ClassNotFoundException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.w(LOG_TAG, "Setting screen isn't found!");
				} else {
					logWithSmpLogger(ClientLogLevel.WARNING, "Setting screen isn't found!");
				}
			}
		}

		// Clear the routes store by NHTTPC Library
		RouteManager.getAllRoutes().clear();

		// Remove the cookies from java.net.CookieManager
		CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();

		if (cookieManager != null) {
			CookieStore cookieStore = cookieManager.getCookieStore();

			if (cookieStore != null) {
				cookieStore.removeAll();
			}
		}

		if (lcListener == null) {
			MAFLogger.d(LOG_TAG, "DeregistrationFinished" + success + " but LogonCoreListener is null.");
			return;
		}
		lcListener.deregistrationFinished(success);
	}

	@Override
	public void backendPasswordChanged(boolean success) {
		if (lcListener == null) {
			MAFLogger.d(LOG_TAG, "BackendPasswordChanged:" + success + " but LogonCoreListener is null.");
			return;
		}
		lcListener.backendPasswordChanged(success);
	}

	@Override
	public void applicationSettingsUpdated() {
		if (lcListener == null) {
			MAFLogger.d(LOG_TAG, "ApplicationSettingsUpdated but LogonCoreListener is null.");
			return;
		}
		lcListener.applicationSettingsUpdated();
	}

	@Override
	public void traceUploaded() {
		if (lcListener == null) {
			MAFLogger.d(LOG_TAG, "TraceUploaded but LogonCoreListener is null.");
			return;
		}
		lcListener.traceUploaded();
	}

	/**
	 * Maps the server policy and stored vault policy string to a DVType and persists it. A policy
	 * that forbids the default password always gives alwayson with passcode status true. Otherwise
	 * the string decides: alwayson, alwaysoff, defaultoff, or defaulton for "defaulton" and
	 * "defvalue". Example: a policy forbidding the default password with "defaultoff" stays
	 * alwayson.
	 */
	private void setPasscodeStatus(DVPasswordPolicy policy, String vPolicy) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		Editor prefsEd = prefs.edit();

		DVType pwdState = null;

		if (policy != null) {
			if (policy.getIsDefaultPasswordAllowed()) {
				if ("alwayson".equalsIgnoreCase(vPolicy)) {
					pwdState = DVType.alwayson;
					prefsEd.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_PASSCODESTATUS.toString(), true);
				}
			} else {
				pwdState = DVType.alwayson;
				prefsEd.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_PASSCODESTATUS.toString(), true);
			}
		} else {
			if ("alwayson".equalsIgnoreCase(vPolicy)) {
				pwdState = DVType.alwayson;
				prefsEd.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_PASSCODESTATUS.toString(), true);
			}
		}

		// Reached only when there is no policy or the policy allows a default password, so it
		// cannot override the forced alwayson case above.
		if ("alwaysoff".equalsIgnoreCase(vPolicy)) {
			if (policy == null) {
				pwdState = DVType.alwaysoff;
				prefsEd.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_PASSCODESTATUS.toString(), false);
			} else if (policy.getIsDefaultPasswordAllowed()) {
				pwdState = DVType.alwaysoff;
				prefsEd.putBoolean(SharedPreferenceKeys.PREFERENCE_ID_PASSCODESTATUS.toString(), false);
			}

		}

		if ("defvalue".equalsIgnoreCase(vPolicy) || "defaulton".equalsIgnoreCase(vPolicy)) {
			if (policy == null) {
				pwdState = DVType.defaulton;
			} else if (policy.getIsDefaultPasswordAllowed()) {
				pwdState = DVType.defaulton;
			}
		}

		if ("defaultoff".equalsIgnoreCase(vPolicy)) {
			if (policy == null) {
				pwdState = DVType.defaultoff;
			} else if (policy.getIsDefaultPasswordAllowed()) {
				pwdState = DVType.defaultoff;
			}
		}

		prefsEd.commit();

		lgcCtx.setDVType(pwdState);

		persistDVType();
	}

	/**
	 * Writes the current DVType name to the vault policy preference; lgcCtx.getDVType must be
	 * non-null.
	 */
	public void persistDVType() {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		Editor prefsEd = prefs.edit();
		prefsEd.putString(SharedPreferenceKeys.PREFERENCE_ID_VAULTPOLICY.toString(), lgcCtx.getDVType().toString());
		prefsEd.commit();
	}

	/**
	 * A failure storing the PIN is only logged. Provisioning then runs with the given PIN, and
	 * synchronizeMCIM repeats it with the PIN held in lgcCtx.
	 */
	public void setSSOPasscode(String pin) throws LogonCoreException {

		try {
			lgcCtx.setSSOPin(pin);
		} catch (LogonCoreException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, "Unexpected error setting SSO passcode", e);
			} else {
				if (smpLogger != null) {
					smpLogger.logError("Unexpected error setting SSO passcode", e);
				}
			}
		}

		confMan.provisionFromMCIM(ctx, lgcCtx, pin);
		synchronizeMCIM();
	}

	/**
	 * The skipped state is honoured by synchronizeMCIM, unlockStore and deregister, which all
	 * leave it unchanged.
	 */
	public void skipSSOPasscode() {
		lgcCtx.setMCIMState(MCIMStatus.mcimSkipped);
		confMan.setMCIMState(MCIMStatus.mcimSkipped);
	}

	/**
	 * With resetDV true and the store open, the vault's own timeout is set to 0, the encryption
	 * key is restored from the vault and MCIM is synchronized. With false, the stored timeout in
	 * seconds is applied, or the store is locked at once when it is missing, 0 or not a number,
	 * and the encryption key is cleared. Example: "300" gives setTimeout(300); "abc" locks.
	 */
	public void setAppInForegroundState(boolean resetDV) {
		int timeoutSeconds = 0;
		if (resetDV) {

			if (isStoreOpen()) {
				storeMan.resetTimestamp();
				storeMan.setTimeout(0);

				String cryptKey = storeMan.getDataFromStore(VAULT_KEY_SMP_KEY);
				if (cryptKey != null) {
					if (cryptRef != null) {
						cryptRef.setEncryptionKey(cryptKey, ctx);
					}
				}
				synchronizeMCIM();
			}

		} else {

			if (isStoreOpen()) {
				storeMan.resetTimestamp();

				String strTimeout = storeMan.getDataFromStore(VAULT_KEY_TIMEOUT);

				if (strTimeout != null) {
					try {
						timeoutSeconds = Integer.valueOf(strTimeout);
					} catch (NumberFormatException ex) {
						if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
							MAFLogger.e(LOG_TAG, "Invalid timeout value in data vault!");
						} else {
							logWithSmpLogger(ClientLogLevel.ERROR, "Invalid timeout value in data vault!");
						}
					}
				}

				if (timeoutSeconds != 0) {
					storeMan.setTimeout(timeoutSeconds);
				} else {
					storeMan.lockStore();
				}
			}
			if (cryptRef != null) {
				cryptRef.setEncryptionKey(null, ctx);
			}

		}
	}

	/**
	 * Stores the credentials in lgcCtx and flags them as provided, then provisioning runs again,
	 * even when storing them failed.
	 */
	public void setAfariaCredentials(String user, String password) {

		try {
			lgcCtx.setAfariaUser(user.toCharArray());
			lgcCtx.setAfariaPassword(password.toCharArray());
			lgcCtx.getLogonState().setIsAfariaCredentialsProvided(true);
		} catch (LogonCoreException lcE) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, "Afaria credentials couldn't be saved!");
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, "Afaria credentials couldn't be saved!");
			}
		}

		confMan.provisionFromAfaria(ctx, lgcCtx);
	}

	/**
	 * Runs only when the client hub library is present and available and the state is not skipped.
	 * It provisions again with the PIN in lgcCtx; for a registered user in one of three states it
	 * pushes credentials back, using the Afaria type for certificate creation policy and Basic
	 * otherwise.
	 */
	private void synchronizeMCIM() {

		boolean isLibrary = ClientHubAccessHelper.getInstance().isLibrary();

		if (isLibrary && ClientHub.getInstance().isAvailable()) {

			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG, "ClientHub is accessible.");
			} else {
				logWithSmpLogger(ClientLogLevel.INFO, "ClientHub is accessible.");
			}

			boolean ssoPinRequired = ClientHub.getInstance().isAvailable() && !MCIMStatus.mcimSkipped.equals(lgcCtx.getMCIMState());

			if (ssoPinRequired) {
				try {
					confMan.provisionFromMCIM(ctx, lgcCtx, lgcCtx.getSSOPin());

					MCIMStatus mState = lgcCtx.getMCIMState();

					if (mState == MCIMStatus.mcimProvisionedLogonData || mState == MCIMStatus.mcimProvisionUnexpectedError || mState == MCIMStatus.mcimNoInformation) {
						if (lgcCtx.isRegistered()) {
							if (UserCreationPolicy.certificate.equals(lgcCtx.getUserCreationPolicy())) {
								confMan.updateMCIM(ctx, lgcCtx, ConfigurationManager.CredentialType.Afaria);
							} else {
								confMan.updateMCIM(ctx, lgcCtx, ConfigurationManager.CredentialType.Basic);
							}
							if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
								MAFLogger.i(LOG_TAG, "MCIM state has been refreshed");
							} else {
								logWithSmpLogger(ClientLogLevel.INFO, "MCIM state has been refreshed");
							}
						}
					}
				} catch (LogonCoreException e) {
					String logStr = "Datavault error: " + e.getErrorCode();

					if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
						MAFLogger.e(LOG_TAG, logStr);
					} else {
						logWithSmpLogger(ClientLogLevel.ERROR, logStr);
					}
				}
			}
		} else {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.i(LOG_TAG, "ClientHub isn't accessible!");
			} else {
				logWithSmpLogger(ClientLogLevel.INFO, "ClientHub isn't accessible!");
			}
		}
	}

	/**
	 * getInnerClientCertInfoMap reads this manager back through regMan.getCertificate and then
	 * prefers it over the stored key store.
	 */
	public void setCertificate(X509KeyManager xkm) {
		regMan.setCertificate(xkm);
	}

	/**
	 * Both methods are called from the download callbacks set up by hasPasscodePolicyChanged,
	 * after downloadAppSettings finishes or fails.
	 */
	public static interface PasscodePolicyChangedListener {

		/**
		 * 
		 * Called when passcode update is finished from the call
		 * 
		 * LogonCore.getInstance().hasPasscodePolicyChanged(PasscodePolicyChangedListener listener).
		 * 
		 * @param state
		 *            The resulting state from the update request.
		 * @param newPasscodePolicy
		 *            The new passcode policy after the update.
		 */
		void passcodePolicyUpdated(PasscodePolicyState state, DVPasswordPolicy newPasscodePolicy);

		/**
		 * 
		 * Called when passcode update for a policy download has failed
		 * 
		 * LogonCore.getInstance().hasPasscodePolicyChanged(PasscodePolicyChangedListener listener).
		 * 
		 */
		void passcodePolicyDownloadFailed();

	}

	/**
	 * Set only by init when supportability is used; stays null otherwise.
	 */
	private ClientLogger smpLogger = null;

	/**
	 * Also serves as the android.util.Log tag for the version line that init writes when no other
	 * logger did.
	 */
	public static final String LOGGER_ID = "com.sap.smp.logoncore";

	public ClientLogger getSMPLogger() {
		return smpLogger;
	}

	private void logWithSmpLogger(ClientLogLevel logLevel, String message) {
		logWithSmpLogger(logLevel, message, null);
	}

	/**
	 * Without an SMP logger the given message is not written; only a fixed error line goes to
	 * MAFLogger.
	 */
	private void logWithSmpLogger(ClientLogLevel logLevel, String message, Throwable e) {
		if (smpLogger != null) {
			smpLogger.log(logLevel, message, e);
		} else {
			MAFLogger.e(LOG_TAG, "LogonCore isn't initialized!");
		}
	}

	/**
	 * Needs a registered user. On first use it builds the settings from the channel plus three
	 * vault entries: a serialized map, and the format and version decoded as UTF-8. The result is
	 * cached for later calls.
	 */
	public AppSettings getAppSettings() throws LogonCoreException {

		if (!lgcCtx.isRegistered()) {
			throw new LogonCoreException("getAppSettings", "User is not registered");
		}

		try {
			if (appSettings == null) {
				appSettings = new AppSettings(regMan.getLogonChannel());
				byte[] appSettingsArr = storeMan.getByteDataFromStore(VAULT_KEY_APP_SETTINGS);
				String settingsFormat = new String(storeMan.getByteDataFromStore(VAULT_KEY_APP_SETTINGS_FORMAT), "UTF-8");
				String version = new String(storeMan.getByteDataFromStore(VAULT_KEY_APP_SETTINGS_VERSION), "UTF-8");
				HashMap<String, Object> settingsMap = generateSettingsMap(appSettingsArr);
				appSettings.configure(settingsFormat, settingsMap, version);
			}

		} catch (UnsupportedEncodingException e) {
			if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
				MAFLogger.e(LOG_TAG, e.getMessage());
			} else {
				logWithSmpLogger(ClientLogLevel.ERROR, e.getMessage());
			}
		}
		return appSettings;
	}

	/**
	 * Runs only when the map serializes to bytes. Writes go straight to storeMan, without the
	 * LogonCoreException wrapping the public store methods apply.
	 */
	void persistAppSettings() {
		HashMap<String, Object> newSettingsMap = appSettings.getSettingsForPersist();
		byte[] appSettingsArr = generateByteArray(newSettingsMap);
		if (appSettingsArr != null) {
			storeMan.addDataToStore(VAULT_KEY_APP_SETTINGS, appSettingsArr);
			storeMan.addDataToStore(VAULT_KEY_APP_SETTINGS_FORMAT, appSettings.settingsFormat.name());
			storeMan.addDataToStore(VAULT_KEY_APP_SETTINGS_VERSION, appSettings.serviceVersionForRegistration.name());
		}
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Object> generateSettingsMap(byte[] bytes) {
		HashMap<String, Object> map = null;
		try {
			ByteArrayInputStream bos = new ByteArrayInputStream(bytes);

			ObjectInputStream ois = new ObjectInputStream(bos);
			map = (HashMap<String, Object>) ois.readObject();
		} catch (Exception e) {
			e.getMessage();
		}
		return map;
	}

	/**
	 * Serializes with Java object streams, so every map value must be Serializable; an IOException
	 * yields null.
	 */
	private byte[] generateByteArray(HashMap<String, Object> map) {
		byte[] bytes = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);

			oos.writeObject(map);
			bytes = baos.toByteArray();
		} catch (IOException e1) {
			e1.getMessage();
		}
		return bytes;
	}
	
	/** Provides the OTP challenge configuration for a conversation manager.
	 */
	public static class LogonCoreOTPProvider implements OTPConfigProvider{
		private static final String OTP_HEADER 					= "x-smp-authentication";
		private static final String OTP_HEADER_VALUE 			= "otp-challenge";
		private static final String OTP_FINISH_ENDPOINT_PARAM 	= "finished=true";
		private static final String OTP_REDIRECT_TO_ORIGINAL_URL = "redirecttooriginalurl=false";
		@Override
		public OTPConfig onOTPChallenge(IReceiveEvent event) {
			return new OTPConfig(OTP_HEADER, OTP_HEADER_VALUE,
					OTP_FINISH_ENDPOINT_PARAM, OTP_REDIRECT_TO_ORIGINAL_URL);
		}
		
	}
	
	/** Sets the conversation manager used by LogonCore and marks it 
	 * as configured from outside
	 *  
	 * @param convMngr
	 */
	public void setLogonCoreConversationManager(HttpConversationManager convMngr) {
		this.lgCoreConvManager = convMngr;
		this.isConvMngrConfiguredFromOutside = true;
 
	}
	
	/** Returns the conversation manager; if none has been set, 
	 * a new one is created and kept for later calls
	 */
	public HttpConversationManager getLogonCoreConversationManager()
	{
		 // Created with the context from init; ctx is still null if this runs before init.
		 if(lgCoreConvManager == null) {
			  lgCoreConvManager = new HttpConversationManager(this.ctx);
		 }
		 return lgCoreConvManager;
	}
	
	
	public boolean isConvMngrConfiguredFromOutside(){
		return this.isConvMngrConfiguredFromOutside;
	}

	/**
	 * A username password provider to be used in case response from server contains a basic auth as supported in
	 * {@link com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator}.
	 */
	public static class LogonCoreUserNamePasswordProvider implements UsernamePasswordProvider {

		private final LogonCoreContext logonCoreContext;
		private final ClientLogger clientLogger;

		public LogonCoreUserNamePasswordProvider(LogonCoreContext logonCoreContext, ClientLogger clientLogger) {
			this.logonCoreContext = logonCoreContext;
			this.clientLogger = clientLogger;
		}

		@Override
		public Object onCredentialsNeededForChallenge(IReceiveEvent receiveEvent) {
			UsernamePasswordToken token = null;
			try {
				// The marker is set before the token is built, so even a failed credential read
				// counts as the one attempt.
				Boolean hasTried = (Boolean) receiveEvent.getConversationContext().getStateMap("logonUserNamePasswordProvider", true).get("hasTried");
				if (hasTried == null) {
					receiveEvent.getConversationContext().getStateMap("logonUserNamePasswordProvider", true).put("hasTried", true);
					token = new UsernamePasswordToken(logonCoreContext.getBackendUser(), logonCoreContext.getBackendPassword());
				}
			} catch (LogonCoreException e) {
				if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
					MAFLogger.e(LOG_TAG, "Cannot read backend user and password from logon core context");
				} else {
					clientLogger.logError("Cannot read backend user and password from logon core context");
				}
			}
			return token;
		}

		@Override
		public Object onCredentialsNeededUpfront(ISendEvent event) {
			// This provider provides credentials only for a basic auth challange when a first request is required to enforce the challange.
			return null;
		}
	}
}
