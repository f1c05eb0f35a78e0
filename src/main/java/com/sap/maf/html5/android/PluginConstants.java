package com.sap.maf.html5.android;

public class PluginConstants {
	// Error constants
	public static final String MAFLogonCoreErrorDomain = "MAFLogonCoreErrorDomain";
	/**
	 * Domain names are the literal class-style strings themselves, so they can be compared
	 * directly against error domains reported back to the caller.
	 */
	public static final String MAFLogonCoreCDVPluginErrorDomain = "MAFLogonCoreCDVPluginErrorDomain";
	public static final String MAFSecureStoreManagerErrorDomain = "MAFSecureStoreManagerErrorDomain";
	/**
	 * Detail error codes are negative and consecutive from -1 to -8, which keeps them apart from
	 * the positive string error codes below; a new detail code should continue at -9 rather than
	 * reuse a value.
	 */
	static final int DETAIL_ERROR_INVALID_CREDENTIALS = -1;
	static final int DETAIL_ERROR_HOST_NOT_FOUND = -2;
	static final int DETAIL_ERROR_SERVER_UNREACHABLE = -3;
	static final int DETAIL_ERROR_BAD_SERVER_CERT = -4;
	static final int DETAIL_ERROR_NO_INTERNET_CONNECTION = -5;
	static final int DETAIL_ERROR_NETWORK_IO = -6;
	static final int DETAIL_ERROR_SECURE_CHANNEL_ERROR = -7;
	static final int DETAIL_ERROR_BAD_CLIENT_CERT = -8;

	// auth type
	static final String saml2AuthType = "saml2.web.post";

	// error codes
	/** This error code is returned if an error occurs during initialization of the SDK. */
	public static final String errorCodeInitializationFailed = "1";
	/** This error code is returned if the SDK has not been initialized correctly or reloaded. */
	public static final String errorCodeNotInitialized = "2";
	/**
	 * This error code is returned if an open or create database call with no parameter was made.
	 */
	public static final String errorCodeNoInput = "3";
	/**
	 * This error code is returned if the database corresponding to the input parameters cannot be opened/created as the data vault is locked.
	 */
	public static final String errorCodeDataVaultLocked = "4";

	/**
	 * Key under which the passcode policy object is passed; its entries use the policy context
	 * keys that follow.
	 */
	public static final String keyPasscodePolicy = "passcodePolicy";

	// Passcode policy context
	/** Optional key to specify the lock timeout. */
	public static final String keyLogonPolicyContextLockTimeout = "lockTimeout";
	/** Optional key to specify the retry limit. */
	public static final String keyLogonPolicyContextRetryLimit = "retryLimit";
	/** Optional key to specify if and how often the user has to change the passcode. */
	public static final String keyLogonPolicyContextExpirationDays = "expirationDays";
	/** Optional key to specify the minimum length of the passcode. */
	public static final String keyLogonPolicyContextMinLength = "minLength";
	/** Optional key to specify the minimum of unique characters in the passcode. */
	public static final String keyLogonPolicyContextMinUniqueChars = "minUniqueChars";
	/** Optional key to specify if the passcode has digits. */
	public static final String keyLogonPolicyContextHasDigits = "hasDigits";
	/** Optional key to specify if the passcode has lower case letters. */
	public static final String keyLogonPolicyContextHasLowerCaseLetters = "hasLowerCaseLetters";
	/** Optional key to specify if the passcode has upper case letters. */
	public static final String keyLogonPolicyContextHasUpperCaseLetters = "hasUpperCaseLetters";
	/** Optional key to specify if the passcode has special letters. */
	public static final String keyLogonPolicyContextHasSpecialLetters = "hasSpecialLetters";
	/**
	 * Optional key to allow the generation and usage of a system passcode if the originator did not provide a passcode.
	 */
	public static final String keyLogonPolicyContextDefaultAllowed = "defaultAllowed";
	/**
	 * Optional key to allow the usage of the fingerprint authentication.
	 */
	public static final String keyLogonPolicyContextAllowFingerprint = "allowFingerprint";
	/**
	 * The next three values are modes rather than keys, so a caller gives one of them as the value
	 * for a setting, not as a map key.
	 */
	public static final String keyLogonPolicyContextAlwaysOff = "alwaysOff";
	public static final String keyLogonPolicyContextAlwaysOn = "alwaysOn";
	public static final String keyLogonPolicyContextDefaultOn = "defaultOn";
	/**
	 * Same text as the passcode entry in a registration or credentials map, but used here inside
	 * the policy context.
	 */
	public static final String keyLogonPolicyContextPasscode = "passcode";

	/** Key of the Afaria registration settings. */
	public static final String keyLogonContextAfariaRegistration = "afariaRegistration";
	/**
	 * Key to set the automatic mode for Afaria registration or secure store provisioning.
	 */
	public static final String keyLogonContextAfariaRegistartionAutomatic = "automatic";
	/**
	 * Key to set the manual mode for Afaria registration or secure store provisioning.
	 */
	public static final String keyLogonContextAfariaRegistartionManual = "manual";
	/**
	 * Key to set the certificate mode for Afaria secure store provisioning.
	 */
	public static final String keyLogonContextAfariaRegistartionCertificate = "certificate";
	/**
	 * Keys for the nested policy and registration objects inside the logon context; the
	 * registration object is read with the registration context keys further down.
	 */
	public static final String keyLogonContextPolicyContext = "policyContext";
	public static final String keyLogonContextRegistrationContext = "registrationContext";
	/** If this is set to true the user can not change the policy properties. */
	public static final String keyLogonContextPolicyReadOnly = "policyReadOnly";
	/**
	 * If this is set to true the user can not change the registration and the lifecycle properties.
	 */
	public static final String keyLogonContextRegistrationReadOnly = "registrationReadOnly";
	/** Key to give credentials via this context if they are needed. */
	public static final String keyLogonContextCredentialsByClientHub = "credentialsByClientHub";
	/** Optional key for the data vault type. */
	public static final String keyLogonContextPolicyDVType = "dvType";
	/**
	 * Values the plugin may return after registration so the page can address the server for this
	 * app connection.
	 */
	public static final String keyLogonContextApplicationConnectionId = "applicationConnectionId";
	public static final String keyLogonContextApplicationEndpointURL = "applicationEndpointURL";

	// Logon state constants
	public static final String keyLogonStateStatus = "status";
	/**
	 * The three status values go from a new state, to registered, to fully registered, and are
	 * reported under the status key above.
	 */
	public static final String keyLogonStateStatusNew = "new";
	public static final String keyLogonStateStatusRegistered = "registered";
	public static final String keyLogonStateStatusFullRegistered = "fullRegistered";
	/**
	 * Reported separately from status, so a registered state can still show the secure store as
	 * missing or closed.
	 */
	public static final String keyLogonStateSecureStoreAvailable = "hasSecureStore";
	public static final String keyLogonStateSecureStoreOpen = "secureStoreOpen";
	public static final String keyLogonStateAfariaState = "stateAfaria";
	/**
	 * "Stata" is how the name is spelled, and code that refers to this constant must use that
	 * spelling.
	 */
	public static final String keyLogonStataAfariaStateAfariaCredentialNeeded = "credentialNeeded";
	public static final String keyLogonStateAfariaStateAfariaInitializationNotStarted = "initializationNotStarted";
	public static final String keyLogonStateAfariaStateAfariaInitializationSuccessful = "initializationSuccessful";
	public static final String keyLogonStateAfariaStateAfariaInitializationInProgress = "initializationInProgress";
	public static final String keyLogonStateAfariaStateAfariaInitializationFailed = "initializationFailed";
	/**
	 * Besides the state values, the Afaria state also reports these two entries about provisioning
	 * data and given credentials.
	 */
	public static final String keyLogonStateAfariaProvisionDataUnavailable = "provisionDataUnavailable";
	public static final String keyLogonStateAfariaIsAfariaCredentialsProvided = "isAfariaCredentialsProvided";
	public static final String keyLogonStateAppId = "applicationId";
	public static final String keyLogonStateStateClientHub = "stateClientHub";
	/**
	 * Values of the client hub state. The "error" and "notAvailable" strings are short and
	 * generic, so match them only against this key's value.
	 */
	public static final String keyLogonStateStateClientHubMCIMAvailableNoSSOPin = "availableNoSSOPin";
	public static final String keyLogonStateStateClientHubMCIMAvailableInvalidSSOPin = "availableInvalidSSOPin";
	public static final String keyLogonStateStateClientHubMCIMAvailableValidSSOPin = "availableValidSSOPin";
	public static final String keyLogonStateStateClientHubMCIMNotAvailable = "notAvailable";
	public static final String keyLogonStateStateClientHubMCIMSkipped = "skipped";
	public static final String keyLogonStateStateClientHubMCIMError = "error";
	/**
	 * Same string as SHARED_PREFS_DEFAULT_PASSCODE_USED, so one name is used both in the reported
	 * state and in stored preferences.
	 */
	public static final String keyLogonStateDefaultPasscodeUsed = "defaultPasscodeUsed";
	public static final String keyLogonStateDefaultPasscodeAllowed = "defaultPasscodeAllowed";

	// Registration context constants
	/** Server host */
	public static final String keyLogonRegistrationContextServerHost = "serverHost";
	/** Server port */
	public static final String keyLogonRegistrationContextServerPort = "serverPort";
	/** "true" or "false" */
	public static final String keyLogonRegistrationContextHttps = "https";
	/** Farm id e.g. "farmId1" */
	public static final String keyLogonRegistrationContextFarmId = "farmId";
	/** Activation code, registration id sometimes called e.g. "activationCode" */
	public static final String keyLogonRegistrationContextActivationCode = "activationCode";
	/** Security configuration id */
	public static final String keyLogonRegistrationContextSecurityConfig = "securityConfig";
	/** Id of mobile user e.g. "mobileUser" */
	public static final String keyLogonRegistrationContextMobileUser = "mobileUser";
	/** Value = "gatewayClient" */
	public static final String keyLogonRegistrationContextGatewayClient = "gatewayClient";
	/** Value = "user" */
	public static final String keyLogonRegistrationContextUser = "user";
	/** Gateway ping path */
	public static final String keyLogonRegistrationContextGatewayPingPath = "gatewayPingPath";
	/** Value can be "custom" */
	public static final String keyLogonRegistrationContextCustom = "custom";
	/**
	 * If this is set to true the passcode will be disabled.
	 */
	public static final String keyLogonRegistrationContextDisablePasscode = "disablePasscode";
	/** Domain */
	public static final String keyLogonRegistrationContextDomain = "domain";
	/** Use this e.g. "REST" instead a configurator */
	public static final String keyLogonRegistrationContextCommunicatorId = "communicatorId";
	/** Valid rest value "REST" */
	public static final String keyLogonRegistrationContextCommunicatorIdREST = "REST";
	/** Valid rest value "IMO" */
	public static final String keyLogonRegistrationContextCommunicatorIdIMO = "IMO";
	/** Valid rest value "GATEWAY" */
	public static final String keyLogonRegistrationContextCommunicatorIdGateway = "GATEWAY";
	/** Use this e.g. "2.0" for registration by REST */
	public static final String keyLogonRegistrationContextRegistrationServiceVersion = "registrationServiceVersion";
	/** Use this e.g. "mdm" for registration by REST */
	public static final String keyLogonRegistrationContextResourcePath = "resourcePath";
	/** Service version for registration */
	public static final String keyLogonRegistrationContextServiceVersionForRegistration = "serviceVersionForRegistration";

	/** Password to logon of type String */
	public static final String keyLogonRegistrationContextPWDString = "password";

	// Hub specific keys
	/** Hub user to logon of type String */
	public static final String keyLogonAfariaUser = "afariaUser";
	/** Hub password to logon of type String */
	public static final String keyLogonAfariaPWDString = "afariaPassword";

	// internal keys
	static final String keyProvidedContext = "%%providedContext";
	/**
	 * Preference names that stay in storage across launches; renaming one makes values already
	 * saved under the old name unreadable.
	 */
	static final String SHARED_PREFS_KEY_CERT_PROVIDER_NAME = "certificateProviderName";
	static final String SHARED_PREFS_LOGON_CORE_USED = "logonCoreUsed";
	static final String SHARED_PREFS_PROVIDER_PARAMETERS_EXIST = "provParamsExist";
	static final String SHARED_PREFS_SAML_CONFIG = "samlConfigurationUsed";
	static final String SHARED_PREFS_DEFAULT_PASSCODE_USED = "defaultPasscodeUsed";
}
