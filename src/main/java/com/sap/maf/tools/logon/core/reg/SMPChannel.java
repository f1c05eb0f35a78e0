/*
 * Registers the application's connection with the server's registration service over an HTTP
 * conversation, reads the connection entry the server returns into AppSettings, and fills the
 * LogonCoreContext with the connection id, endpoint and flat settings. Outcomes reach the listener
 * through LogonCoreHelper.registrationFinished for registration and deregistrationFinished for
 * deletion. The channel keeps three pieces of state: the logon context, which register and
 * deregister replace; the settings, which readRegistration or setApplicationSettings supply and
 * which downloadAppSettings and updateAppSettings need; and the registered flag. All URLs are
 * built from the context's scheme, host, port, resource path and farm id plus the service version.
 */
package com.sap.maf.tools.logon.core.reg;

import android.content.Context;

import com.sap.maf.tools.logon.core.GenericErrorOutcome;
import com.sap.maf.tools.logon.core.HttpFailureOutcome;
import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.LogonCoreHelper;
import com.sap.maf.tools.logon.core.LogonCoreListener;
import com.sap.maf.tools.logon.core.LogonCoreListener2;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.tools.logon.core.RegistrationSuccessOutcome;
import com.sap.maf.tools.logon.core.URLValidationListener;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator;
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
import com.sybase.persistence.DataVault.DVPasswordPolicy;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

/**
 * This class provides the logon channel for the registration service of the server (REST): it registers
 * the application connection, reads and updates its settings and deletes it again.
 */
@Deprecated
public class SMPChannel implements LogonChannel {

	/**
	 * Used only by writeLog when supportability logging is off.
	 */
	private static final String LOG_TAG = "SMPChannel";
	private static final String SLASH = "/";
	/**
	 * Appended to the registration service URL, both for the POST that creates a connection and,
	 * with the id in parentheses, for the DELETE of one connection.
	 */
	private static final String CONNECTIONS = "/Connections";
	/**
	 * The same charset that the Content-Type header and the XML prolog declare for the posted
	 * body.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * The fixed Atom entry posted on register. Its only property is the device type, and the entry
	 * the server answers with is what readRegistration parses.
	 */
	private static final String REGISTRATION_ENTRY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<entry xmlns=\"http://www.w3.org/2005/Atom\"\n"
			+ "xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"\n"
			+ "xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\n"
			+ "<title type=\"text\"/>\n<updated></updated>\n<author><name/></author>\n"
			+ "<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>\n"
			+ "<content type=\"application/xml\">\n<m:properties><d:DeviceType>Android</d:DeviceType>\n</m:properties>\n</content>\n</entry>";

	/**
	 * May be null, in which case register checks no URL.
	 */
	URLValidationListener urlValidationListener;
	/**
	 * Read by the URL builders, the request headers, the user creation policy checks and
	 * getPasswordPolicy.
	 */
	LogonCoreContext lgcCtx;
	/**
	 * Also handed to the user name and password provider of basic authentication.
	 */
	ClientLogger smpLogger;

	private final Context ctx;
	private final String appId;
	private final LogonCoreListener lcListener;
	private final RegistrationManager regMan;
	/**
	 * Null until readRegistration or setApplicationSettings sets it; getServiceVersion prefers its
	 * version over the context's.
	 */
	private AppSettings appSettings;
	/**
	 * Set true only after a registration's settings were read and false only after a successful
	 * delete, so a channel built after a restart reports false.
	 */
	private boolean isRegistered;

	/**
	 * Constructs an SMPChannel object. It is also created without a call of register, e.g. after a
	 * restart, so it works on the logon context of LogonCore until register hands it another one.
	 */
	public SMPChannel(Context ctx, String appId, LogonCoreListener lcListener, RegistrationManager regMan,
			URLValidationListener urlValidationListener, Map<String, Object> regPrefs) {
		this.ctx = ctx;
		this.appId = appId;
		this.lcListener = lcListener;
		this.regMan = regMan;
		this.urlValidationListener = urlValidationListener;
		// Lets the URL builders work before register or deregister hands over a context.
		this.lgcCtx = LogonCore.getInstance().getLogonContext();
		this.smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logoncore");
	}

	/**
	 * Posts a new connection to the registration service. The connection entry the server returns is
	 * read against the service metadata into the application settings before the listener hears of the
	 * outcome.
	 */
	@Override
	public void register(LogonCoreContext context) {
		// Stored first, because the URL, the headers and the response handling below all read
		// lgcCtx.
		this.lgcCtx = context;
		// Without a format in the context the registration is read as XML. The format also decides
		// the Accept header.
		final AppSettings.SETTINGS_INPUT_FORMAT format = (lgcCtx.getSettingsFormat() != null) ? lgcCtx.getSettingsFormat()
				: AppSettings.SETTINGS_INPUT_FORMAT.XML_FORMAT;
		String url = generateSMPAppURL() + CONNECTIONS;
		writeLog(ClientLogLevel.INFO, "address: " + url);
		// The check runs before any certificate download or network call, so a rejected URL ends
		// the registration at once.
		if (urlValidationListener != null && !urlValidationListener.isValidURL(url)) {
			LogonCoreHelper.registrationFinished(lcListener, new GenericErrorOutcome("Can not register. URL is not permitted!",
					LogonCoreListener.ERROR_URL_NOT_PERMITTED, 0));
			return;
		}
		// Downloaded before the conversation manager is prepared, since prepareConversationManager
		// adds regMan's certificate for certificate users.
		if (LogonCore.UserCreationPolicy.certificate.equals(lgcCtx.getUserCreationPolicy())) {
			regMan.downloadCert(ctx, lgcCtx);
		}

		try {
			// new URL rejects an unknown scheme or malformed text with the MalformedURLException
			// handled at the end.
			IHttpConversation conversation = prepareConversationManager().create(new URL(url));
			conversation.setMethod(HttpMethod.POST);
			conversation.setRequestListener(new IRequestListener() {
				@Override
				public Object onRequestHeaderSending(ISendEvent event) {
					Map<String, String> headers = event.getRequestHeaders();
					headers.put("Content-Type", "application/atom+xml;charset=utf-8");
					// Only the JSON format asks for JSON; any other format asks for XML or Atom.
					headers.put("Accept", (format == AppSettings.SETTINGS_INPUT_FORMAT.JSON_FORMAT) ? "application/json"
							: "application/xml,application/atom+xml");
					// The security configuration and the domain are sent only when set; an empty
					// domain is left out.
					if (lgcCtx.getSecurtityConfig() != null) {
						headers.put("X-SUP-SC", lgcCtx.getSecurtityConfig());
					}
					if (lgcCtx.getDomain() != null && !lgcCtx.getDomain().isEmpty()) {
						headers.put("X-SUP-Domain", lgcCtx.getDomain());
					}
					return null;
				}

				@Override
				public Object onRequestBodySending(ITransmitEvent event) throws IOException {
					event.getStream().write(REGISTRATION_ENTRY.getBytes(UTF8));
					return null;
				}
			});
			conversation.setResponseListener(new IResponseListener() {
				@Override
				public void onResponseReceived(IReceiveEvent event) throws IOException {
					int statusCode = event.getResponseStatusCode();
					// A response without a reader counts as an empty body, so a failure outcome
					// carries "" rather than null.
					String body = (event.getReader() == null) ? "" : IReceiveEvent.Util.getResponseBody(event.getReader());
					writeLog(ClientLogLevel.INFO, "Response statusCode: " + statusCode);
					// Both 200 and 201 are accepted. The listener hears of success only after
					// readRegistration has parsed the entry, while any other status goes to it
					// with the body and code.
					if (statusCode == 201 || statusCode == 200) {
						readRegistration(body, format);
					} else {
						LogonCoreHelper.registrationFinished(lcListener, new HttpFailureOutcome(body, statusCode));
					}
				}
			});
			conversation.setFlowListener(new EmptyFlowListener() {
				@Override
				public void onMaximumRestartsReached(ICancellationEvent cancellationEvent) {
					// A conversation that used up its restarts ends with an empty message and zero
					// codes.
					LogonCoreHelper.registrationFinished(lcListener, new GenericErrorOutcome("", 0, 0));
				}

				@Override
				public void onCancellationByResponseFilter(ICancellationEvent cancellationEvent) {
					// an authentication flow gave up, e.g. on wrong credentials
					LogonCoreHelper.registrationFinished(lcListener, new GenericErrorOutcome("Authentication failed",
							LogonCoreListener.AUTHENTICATION_ERROR, 0));
				}

				@Override
				public void onCommunicationError(IOException ioException) {
					// The detailed codes tell the cases apart as GatewayChannel does.
					int detail = 0;
					// Unknown host and socket errors mean "not connected" when the device has no
					// network; otherwise the exception type picks unknown host or connection.
					if (ioException instanceof UnknownHostException || ioException instanceof SocketException) {
						if (!LogonCoreHelper.isConnected(ctx)) {
							detail = LogonCoreListener2.DETAIL_ERROR_NETWORK_NOT_CONNECTED;
						} else {
							detail = (ioException instanceof UnknownHostException) ? LogonCoreListener2.DETAIL_ERROR_UNKNOWN_HOST
									: LogonCoreListener2.DETAIL_ERROR_CONNECTION;
						}
					} else if (ioException instanceof SSLHandshakeException) {
						// A handshake that failed on a CertificateException gets the certificate
						// detail and any other handshake failure the SSL detail; other
						// IOExceptions keep detail 0.
						detail = (ioException.getCause() instanceof CertificateException) ? LogonCoreListener2.DETAIL_ERROR_CERTIFICATE
								: LogonCoreListener2.DETAIL_ERROR_SSL_HANDSHAKE;
					}
					LogonCoreHelper.registrationFinished(lcListener, new GenericErrorOutcome(ioException.toString(),
							LogonCoreListener.NETWORK_ERROR, detail));
				}
			});
			// Returns at once; every outcome arrives through the listeners set above.
			conversation.start();
		} catch (MalformedURLException e) {
			writeLog(ClientLogLevel.ERROR, "Registration URL has an invalid format.");
			// A malformed URL ends the registration with zero codes, and no request is sent.
			LogonCoreHelper.registrationFinished(lcListener, new GenericErrorOutcome("Registration URL has an invalid format.", 0, 0));
		}
	}

	/**
	 * Reads the connection entry of a registration into new application settings, then fills the logon
	 * context with the connection id, the application endpoint and the flat settings.
	 */
	private void readRegistration(String entry, AppSettings.SETTINGS_INPUT_FORMAT format) {
		// Read before the new settings are assigned, so the version comes from the previous
		// settings or the context. Assigning first would make getServiceVersion read the fresh
		// object's version instead.
		AppSettings.SERVICE_REGISTRATION_VERSION version = getServiceVersion();
		appSettings = new AppSettings(this);
		// The new settings keep the version used for the POST, so later URLs built from them
		// address the same service version.
		appSettings.serviceVersionForRegistration = version;
		final IAppSettingsDownloadListener listener = new IAppSettingsDownloadListener() {
			@Override
			public void appSettingsDownloadFinished() {
				// Detached on both paths, so these callbacks belong to this one registration.
				appSettings.setListener(null);
				try {
					// A LogonCoreException here or in the settings conversion is reported as a
					// parse error, and isRegistered stays false.
					String connId = appSettings.getApplicationConnectionId();
					lgcCtx.setConnId(connId);
					// The endpoint is the base URL, host path plus app id, not the registration
					// service URL.
					lgcCtx.setAppEndPointUrl(generateSMPBaseURL());
					lgcCtx.setConfPropMap(appSettings.generateSimpleSettings());
					isRegistered = true;
					// getPasswordPolicy reads the property map set two lines above, so this call
					// must come after setConfPropMap.
					LogonCoreHelper.registrationFinished(lcListener, new RegistrationSuccessOutcome(connId, getPasswordPolicy()));
				} catch (LogonCoreException e) {
					appSettingsDownloadFailed();
				}
			}

			@Override
			public void appSettingsDownloadFailed() {
				appSettings.setListener(null);
				writeLog(ClientLogLevel.ERROR, "The registered connection could not be read.");
				LogonCoreHelper.registrationFinished(lcListener, new GenericErrorOutcome("The registered connection could not be read.",
						LogonCoreListener.PARSE_ERROR, 0));
			}
		};
		appSettings.setListener(listener);
		try {
			// A LogonCoreException thrown while starting the parse takes the same failure path as
			// a failed download.
			appSettings.download(entry, format);
		} catch (LogonCoreException e) {
			listener.appSettingsDownloadFailed();
		}
	}

	/**
	 * The password policy of the connection settings, or null when the server enforces none.
	 */
	private DVPasswordPolicy getPasswordPolicy() {
		Map<String, String> settings = lgcCtx.getConfPropMap();
		// parseBoolean gives false for null or for anything but "true" in any case, so a missing
		// flag also means no policy.
		if (!Boolean.parseBoolean(settings.get(AppSettings.PASSWORD_POLICY_ENABLED))) {
			return null;
		}
		DVPasswordPolicy policy = new DVPasswordPolicy();
		policy.setIsDefaultPasswordAllowed(Boolean.parseBoolean(settings.get(AppSettings.PASSWORD_POLICY_DEFAULT_PASSWORD_ALLOWED)));
		policy.setMinLength(Integer.parseInt(settings.get(AppSettings.PASSWORD_POLICY_MIN_LENGTH)));
		policy.setHasDigits(Boolean.parseBoolean(settings.get(AppSettings.PASSWORD_POLICY_DIGIT_REQUIRED)));
		policy.setHasUpper(Boolean.parseBoolean(settings.get(AppSettings.PASSWORD_POLICY_UPPER_REQUIRED)));
		policy.setHasLower(Boolean.parseBoolean(settings.get(AppSettings.PASSWORD_POLICY_LOWER_REQUIRED)));
		policy.setHasSpecial(Boolean.parseBoolean(settings.get(AppSettings.PASSWORD_POLICY_SPECIAL_REQUIRED)));
		policy.setExpirationDays(Integer.parseInt(settings.get(AppSettings.PASSWORD_POLICY_EXPIRES_IN_N_DAYS)));
		policy.setMinUniqueChars(Integer.parseInt(settings.get(AppSettings.PASSWORD_POLICY_MIN_UNIQUE_CHARS)));
		policy.setLockTimeout(Integer.parseInt(settings.get(AppSettings.PASSWORD_POLICY_LOCK_TIMEOUT)));
		policy.setRetryLimit(Integer.parseInt(settings.get(AppSettings.PASSWORD_POLICY_RETRY_LIMIT)));
		// a server without the fingerprint setting allows it
		String fingerprint = settings.get(AppSettings.PASSWORD_POLICY_FINGERPRINT_ENABLED);
		// A missing setting enables fingerprint, while "false" disables it; for example null gives
		// true and "FALSE" gives false.
		policy.setFingerprintEnabled(fingerprint == null || Boolean.parseBoolean(fingerprint));
		return policy;
	}

	/**
	 * Deletes the connection on the server; the listener hears whether the server did.
	 */
	@Override
	public void deregister(LogonCoreContext context) {
		// The connection URL needs the connection id of this context.
		this.lgcCtx = context;
		try {
			// With connection id abc the URL ends in /Connections('abc').
			IHttpConversation conversation = prepareConversationManager().create(new URL(generateSMPConnectionURL(true)));
			conversation.setMethod(HttpMethod.DELETE);
			conversation.setResponseListener(new IResponseListener() {
				@Override
				public void onResponseReceived(IReceiveEvent event) throws IOException {
					int statusCode = event.getResponseStatusCode();
					writeLog(ClientLogLevel.INFO, "Response statusCode: " + statusCode);
					// Only 200 and 204 count as deleted; any other status reports false and leaves
					// isRegistered unchanged.
					boolean deleted = statusCode == 204 || statusCode == 200;
					if (deleted) {
						isRegistered = false;
					}
					lcListener.deregistrationFinished(deleted);
				}
			});
			conversation.setFlowListener(new EmptyFlowListener() {
				@Override
				public void onMaximumRestartsReached(ICancellationEvent cancellationEvent) {
					// Every flow failure, whether restarts used up, a response filter cancelling
					// or a communication error, reports the connection as not deleted.
					lcListener.deregistrationFinished(false);
				}

				@Override
				public void onCancellationByResponseFilter(ICancellationEvent cancellationEvent) {
					lcListener.deregistrationFinished(false);
				}

				@Override
				public void onCommunicationError(IOException ioException) {
					lcListener.deregistrationFinished(false);
				}
			});
			conversation.start();
		} catch (MalformedURLException | LogonCoreException e) {
			writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());
			lcListener.deregistrationFinished(false);
		}
	}

	/**
	 * Works on the settings set by register or setApplicationSettings. A failure is only logged
	 * and does not reach the listener.
	 */
	@Override
	public void downloadAppSettings(LogonCoreContext context) {
		try {
			appSettings.downloadAppSettings();
		} catch (LogonCoreException e) {
			writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());
		}
	}

	/**
	 * Uploads the settings changed since the last download.
	 */
	@Override
	@Deprecated
	public void updateAppSettings(LogonCoreContext context) {
		// With no new values only the settings changed since the last download are uploaded.
		updateAppSettings(context, new HashMap<String, String>());
	}

	/**
	 * Sets the given writable settings and uploads them with the others changed since the last download. A key that
	 * is no writable setting is logged and left out.
	 */
	@Override
	public void updateAppSettings(LogonCoreContext context, HashMap<String, String> keyValuePairs) {
		try {
			// The entries of this map are changed in place and the whole map is uploaded.
			HashMap<String, AppSettingsProperty> settings = appSettings.getWritableSettings();
			for (Map.Entry<String, String> pair : keyValuePairs.entrySet()) {
				AppSettingsProperty setting = settings.get(pair.getKey());
				// An unknown or read-only key is skipped while the other pairs are still applied.
				if (setting == null) {
					writeLog(ClientLogLevel.ERROR, pair.getKey() + " is not a writable setting");
					continue;
				}
				setting.setValue(pair.getValue());
			}
			appSettings.updateAppSettings(settings);
		} catch (LogonCoreException e) {
			writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());
		}
	}

	@Override
	public AppSettings getApplicationSettings() {
		return appSettings;
	}

	@Override
	public void setApplicationSettings(AppSettings settings) {
		this.appSettings = settings;
	}

	@Override
	public LogonCore.Channel getChannelId() {
		return LogonCore.Channel.REST;
	}

	@Override
	public boolean isUserRegistered() {
		return isRegistered;
	}

	/**
	 * A copy of the conversation manager of LogonCore: with the client certificate for certificate
	 * users, else with basic authentication and one-time passwords, unless it was configured outside.
	 */
	HttpConversationManager prepareConversationManager() {
		HttpConversationManager manager = LogonCore.getInstance().getLogonCoreConversationManager().copy();
		// Certificate users get only the key manager and no basic or one-time password flows;
		// without a certificate the copy stays as it is.
		if (LogonCore.UserCreationPolicy.certificate.equals(lgcCtx.getUserCreationPolicy())) {
			if (regMan.getCertificate() != null) {
				manager.addKeyManager(regMan.getCertificate());
			}
		} else if (!LogonCore.getInstance().isConvMngrConfiguredFromOutside()) {
			CommonAuthFlowsConfigurator configurator = new CommonAuthFlowsConfigurator(ctx);
			configurator.supportBasicAuthUsing(new LogonCore.LogonCoreUserNamePasswordProvider(lgcCtx, smpLogger));
			configurator.supportOTPUsing(new LogonCore.LogonCoreOTPProvider());
			configurator.configure(manager);
		}
		return manager;
	}

	/**
	 * @return {scheme}://host:port[/resourcePath][/farmId]/appId, the application endpoint
	 */
	String generateSMPBaseURL() {
		return generateSMPHostURL() + SLASH + appId;
	}

	/**
	 * @return {scheme}://host:port[/resourcePath][/farmId]/odata/applications/{version}/appId, the
	 *         registration service of the application
	 */
	String generateSMPAppURL() {
		// The version name is lowercased with the English locale so the path does not depend on
		// the device locale; V1 becomes "v1".
		return generateSMPHostURL() + "/odata/applications/" + getServiceVersion().name().toLowerCase(Locale.ENGLISH) + SLASH + appId;
	}

	/**
	 * @param withConnectionId
	 *            true for the URL of the registered connection, false for the collection of connections
	 */
	String generateSMPConnectionURL(boolean withConnectionId) throws LogonCoreException {
		String url = generateSMPAppURL() + CONNECTIONS;
		// The connection id goes in quotes inside parentheses as the key of one connection.
		return withConnectionId ? url + "('" + lgcCtx.getConnId() + "')" : url;
	}

	private String generateSMPHostURL() {
		StringBuilder url = new StringBuilder(lgcCtx.isHttps() ? "https://" : "http://");
		url.append(lgcCtx.getHost()).append(':').append(lgcCtx.getPort());
		String resourcePath = lgcCtx.getResourcePath();
		if (resourcePath != null && !resourcePath.isEmpty()) {
			// Leading slashes of the resource path are stripped so exactly one separates it:
			// "/mobile" and "//mobile" both add "/mobile".
			url.append(SLASH).append(resourcePath.replaceFirst("^/*", ""));
		}
		String farmId = lgcCtx.getFarmId();
		// A null, empty or "0" farm id adds nothing; "f1" adds "/f1".
		if (farmId != null && !farmId.isEmpty() && !"0".equals(farmId)) {
			url.append(SLASH).append(farmId);
		}
		return url.toString();
	}

	/**
	 * The version of the settings in use, else the one asked for in the logon context; the default is
	 * V1.
	 */
	private AppSettings.SERVICE_REGISTRATION_VERSION getServiceVersion() {
		AppSettings.SERVICE_REGISTRATION_VERSION version = (appSettings != null) ? appSettings.serviceVersionForRegistration
				: lgcCtx.getServiceVersionForRegistration();
		// A null or DEFAULT version resolves to V1.
		return (version == null || version == AppSettings.SERVICE_REGISTRATION_VERSION.DEFAULT) ? AppSettings.SERVICE_REGISTRATION_VERSION.V1
				: version;
	}

	private void writeLog(ClientLogLevel level, String message) {
		// Goes to the supportability client logger when the settings enable supportability;
		// otherwise MAFLogger.e receives the message.
		if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
			MAFLogger.e(LOG_TAG, message);
		} else {
			smpLogger.log(level, message);
		}
	}
}
