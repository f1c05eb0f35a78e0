/*
 * Registers a user against a Gateway system by sending one GET ping, with no separate registration
 * call. register takes a copy of the LogonCore conversation manager and prepares it in doGWCon:
 * with a downloaded client certificate under the certificate policy, or with basic authentication
 * otherwise. doGWCon then builds the endpoint and ping URLs from the LogonCoreContext and starts
 * the request. The response and flow listeners report every result to the LogonCoreListener
 * through LogonCoreHelper.registrationFinished. On a 200 response, isRegistered is set, the
 * endpoint URL is stored and an AppSettings object is created.
 */
package com.sap.maf.tools.logon.core.reg;

import android.content.Context;
import android.net.Uri;

import com.sap.maf.tools.logon.core.GenericErrorOutcome;
import com.sap.maf.tools.logon.core.HttpFailureOutcome;
import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.LogonCoreHelper;
import com.sap.maf.tools.logon.core.LogonCoreListener;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.tools.logon.core.RegistrationSuccessOutcome;
import com.sap.maf.tools.logon.core.URLValidationListener;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator;
import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.httpc.utils.EmptyFlowListener;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

/**
 * This class provides a logon channel for Gateway.
 */
@Deprecated
public class GatewayChannel implements LogonChannel {

	private static final String COLON = ":";
	private static final String HTTPS = "https";
	private static final String HTTP = "http";
	/**
	 * Read from the context on each register call and used to choose the https or http scheme.
	 */
	private boolean isHttpsConnection;
	private static int PING_TIMEOUT = 10000;
	private static final String LOG_TAG = "GatewayChannel";
	private static final String DEFAULT_PING_PATH = "sap/bc/ping";
	private static final String CLIENT_KEY = "sap-client";
	/**
	 * Replaced by the context passed to register, so the response callback sees the latest one.
	 */
	private LogonCoreContext lgCtx;
	private Context ctx;
	private String appId;
	private LogonCoreListener lcListener;
	private Map<String,Object> regPrefs;
	private RegistrationManager regMan;
	private URLValidationListener urlValidationListener;
	/**
	 * Set to true only when the ping returns status 200, and set back to false by deregister.
	 */
	private boolean isRegistered ;
	private ClientLogger smpLogger;
	/**
	 * Replaced on each register call by a fresh copy() result, and the key manager or basic auth
	 * flow is added to that instance.
	 */
	private HttpConversationManager conversationManager;



	/**
	 * Stays null until a successful ping creates it, unless setApplicationSettings supplies one.
	 */
	private AppSettings appSettings;

	/**
	 * Constructs a GatewayChannel object.
	 * @param ctx
	 * @param lgCtx
	 * @param appId
	 * @param lcListener
	 */
	public GatewayChannel(Context ctx, LogonCoreContext lgCtx, String appId,
						  LogonCoreListener lcListener, RegistrationManager regMan, URLValidationListener urlValidationListener, Map<String, Object> regPrefs) {
		this.ctx=ctx;
		this.lgCtx = lgCtx;
		this.lcListener = lcListener;
		this.urlValidationListener = urlValidationListener;
		this.regMan = regMan;
		this.regPrefs = regPrefs;
		this.appId = appId;
		this.smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logoncore");

	}

	@Override
	public void register(LogonCoreContext lgCtx) {
		this.lgCtx = lgCtx;
		this.isHttpsConnection = lgCtx.isHttps();
		// We use a copy of the logon core conversation manager.
		this.conversationManager = LogonCore.getInstance().getLogonCoreConversationManager().copy();
		// A LogonCoreException from doGWCon, such as the missing-certificate case, does not reach
		// the caller; it is turned into a failure outcome instead.
		try {
			doGWCon();
		} catch (LogonCoreException e) {
			// can not register user with gws, create generic error outcome and call
			// registration finished...
			String message = "Registration failed with exception!";
			IRegistrationOutcome out = new GenericErrorOutcome(message, -2, 0);
			LogonCoreHelper.registrationFinished(lcListener, out);
		}
	}

	@Override
	public void deregister(LogonCoreContext context) {
		// No request goes to the server; only the local flag is cleared, and the listener is told
		// the deregistration succeeded.
		isRegistered = false;
		lcListener.deregistrationFinished(true);
	}


	/**
	 * This method handles the gateway registration.
	 */
	private void doGWCon() throws LogonCoreException {


		// Builds two URLs from one builder, prepares authentication, then starts the ping
		// asynchronously, so the method usually returns before any outcome is reported.
		String host = lgCtx.getHost();
		int port = lgCtx.getPort();
		Logger logger = new Logger();

		// resource path and gateway client to test Url validation.
		String resourcePath = lgCtx.getResourcePath();
		String pingpath = lgCtx.getPingpath();
		String gatewayClient = lgCtx.getGatewayClient();

		Uri.Builder builder = new Uri.Builder();
		if (isHttpsConnection) {
			builder.scheme(HTTPS) ;
			writeLog(ClientLogLevel.INFO, "https is used");
		} else {
			builder.scheme(HTTP);
			writeLog(ClientLogLevel.INFO, "http is used");
		}
		// Host and port are joined as an already-encoded authority, so the host is used exactly as
		// the context provides it.
		builder.encodedAuthority(host + COLON + port);

		if (resourcePath != null && !resourcePath.isEmpty()){
			builder.path(resourcePath);
		}

		final String epURL = builder.toString();

		String pingPathAgain=lgCtx.getPingpath();
		if (pingpath != null && pingpath.length() > 0) {
			builder.path(pingPathAgain);
		} else {
			builder.path(DEFAULT_PING_PATH);
		}

		if (gatewayClient != null && gatewayClient.length() > 0) {
			// Only a non-empty client is added, for example ?sap-client=100 on the ping URL; the
			// endpoint URL captured above never carries it.
			builder.appendQueryParameter(CLIENT_KEY, gatewayClient);
		}

		String urlString = builder.toString();
		writeLog(ClientLogLevel.INFO, "address: " + urlString);
		// check url whether it is valid.
		if (urlValidationListener != null && !urlValidationListener.isValidURL(urlString)) {
			// A rejected URL ends registration with error code 22 before any request is made, and
			// no exception is thrown.
			String message = "Can not register. URL is not permitted!";
			IRegistrationOutcome out = new GenericErrorOutcome(message, 22,   0);
			LogonCoreHelper.registrationFinished(lcListener, out);
			return;
		}

		boolean credential = false;
		if (lgCtx.getUserCreationPolicy().equals(LogonCore.UserCreationPolicy.certificate)) {
			// in case of certificate auth download certificate from Gateway
			regMan.downloadCert(ctx, lgCtx);
			// Both the certificate under "x509" and the key under "pkey" must be present; a
			// missing map or a missing entry leads to the exception below.
			Map<String,Object> tempMap = LogonCore.getClientCertInfoMap(appId);
			X509Certificate certificate = null;
			PrivateKey key = null;
			if(tempMap != null)
			{
			     certificate = (X509Certificate) tempMap.get("x509");
				 key = (PrivateKey)tempMap.get("pkey");
				if(certificate!= null && key!=null){
					credential = true;
				}
			}

			if (credential) {
				RegistrationManager.MyX509KeyManager keymanager = new RegistrationManager.MyX509KeyManager(
						"MAF_LOGON", key, certificate);
				/**
				 * The following call passes an X509 KeyManager object to the HttpConversationManager
				 * object. That provides the security certificate downloaded from the server.
				 */
				conversationManager.addKeyManager(keymanager);
			} else {
				writeLog(ClientLogLevel.ERROR, "No credential!");
				// register catches this and reports a GenericErrorOutcome with code -2.
				throw new LogonCoreException("No credential!",
						"Certificate info map is null!");
			}
		} else {
			// Non certificate case

			/*
			 * HttpConversationManager with basic auth flow is created to handle server registration.
			 * If the conversation manager is configured outside of LogonCore,
			 * this code block of basic authentication is ignored.
			 */
			if (!LogonCore.getInstance().isConvMngrConfiguredFromOutside()) {

				// Basic authentication reads its user name and password from lgCtx through the
				// LogonCore provider.
				CommonAuthFlowsConfigurator commonAuthFlowsConfigurator = new CommonAuthFlowsConfigurator(ctx);
		        LogonCore.LogonCoreUserNamePasswordProvider usernamePasswordProvider = new LogonCore.LogonCoreUserNamePasswordProvider(lgCtx, smpLogger);
		        commonAuthFlowsConfigurator.supportBasicAuthUsing(usernamePasswordProvider);
		        commonAuthFlowsConfigurator.configure(conversationManager);
			}


		}

		try {

			IHttpConversation conversation = conversationManager.create(new URL(urlString));
			conversation.setMethod(HttpMethod.GET);

			conversation.setResponseListener(new IResponseListener() {
				@Override
				public void onResponseReceived(IReceiveEvent receiveEvent) throws IOException {
					// The message passed to the success or failure outcome is the event's
					// toString, not the response body.
					String responseStr = receiveEvent.toString();
					int statuscode = receiveEvent.getResponseStatusCode();
					writeLog(ClientLogLevel.INFO, "Response statusCode: " + statuscode);
					// Only exactly 200 counts as success; every other status, including other 2xx
					// codes, becomes an HttpFailureOutcome with that status.
					if (statuscode == 200) {
						// OK .. gateway connection is ok
						isRegistered = true;
						try{
							lgCtx.setAppEndPointUrl(epURL);
							// A failure while creating AppSettings is only logged, and success is
							// still reported, so appSettings can remain null after a successful
							// registration.
							appSettings = new AppSettings(GatewayChannel.this);
							appSettings.settingsFormat = AppSettings.SETTINGS_INPUT_FORMAT.XML_FORMAT;
							appSettings.serviceVersionForRegistration = AppSettings.SERVICE_REGISTRATION_VERSION.V1;
						}catch (LogonCoreException lcException){
							writeLog(ClientLogLevel.ERROR, lcException.getLocalizedMessage());
						}

						IRegistrationOutcome out = new RegistrationSuccessOutcome(responseStr, null);
						LogonCoreHelper.registrationFinished(lcListener, out);
					} else {
						// cannot connect to Gateway, create HttpFailureOutcome
						// and call
						// registration finished...
						IRegistrationOutcome out = new HttpFailureOutcome(
								responseStr, statuscode);
						LogonCoreHelper.registrationFinished(lcListener, out);
					}
				}
			});

			conversation.setFlowListener(new EmptyFlowListener() {

				@Override
				public void onMaximumRestartsReached(ICancellationEvent cancellationEvent) {
					// Running out of restarts, for example through repeated authentication
					// challenges, gives a failure with an empty message and codes 0 and 0.
					IRegistrationOutcome out = new GenericErrorOutcome("", 0, 0);
					LogonCoreHelper.registrationFinished(lcListener, out);
				}

				@Override
				public void onCommunicationError(IOException ioException) {

					// Each communication error maps to code 80003 with a detail value: an unknown
					// host gives 5002 when connected and 5003 when not, a socket error gives 5004
					// or 5003, and an SSL handshake gives 5001 or 5000.
					if (ioException instanceof UnknownHostException) {
						if (LogonCoreHelper.isConnected(ctx)) {
							IRegistrationOutcome out = new GenericErrorOutcome(
									ioException.toString(), 80003,
									5002);
							LogonCoreHelper.registrationFinished(lcListener, out);
						} else {
							IRegistrationOutcome out = new GenericErrorOutcome(
									ioException.toString(), 80003,
									5003);
							LogonCoreHelper.registrationFinished(lcListener, out);
						}
					} else if (ioException instanceof SSLHandshakeException) {
						// The cause's class must be exactly CertificateException, so a subclass of
						// it falls through to detail 5000.
						if (ioException.getCause() != null
								&& ioException.getCause().getClass() == CertificateException.class) {
							IRegistrationOutcome out = new GenericErrorOutcome(
									ioException.toString(), 80003,
									5001);
							LogonCoreHelper.registrationFinished(lcListener, out);
						} else {
							IRegistrationOutcome out = new GenericErrorOutcome(
									ioException.toString(), 80003,
									5000);
							LogonCoreHelper.registrationFinished(lcListener, out);
						}
					} else if (ioException instanceof SocketException) {
						if (LogonCoreHelper.isConnected(ctx)) {
							IRegistrationOutcome out = new GenericErrorOutcome(
									ioException.toString(), 80003,
									5004);
							LogonCoreHelper.registrationFinished(lcListener, out);
						} else {
							IRegistrationOutcome out = new GenericErrorOutcome(
									ioException.toString(), 80003,
									5003);
							LogonCoreHelper.registrationFinished(lcListener, out);
						}
					} else {
						// Any other IOException gives an empty message and detail 0.
						IRegistrationOutcome out = new GenericErrorOutcome("", 80003, 0);
						LogonCoreHelper.registrationFinished(lcListener, out);
					}

				}
			});

			// Results arrive only through the listeners above; nothing is returned to register.
			conversation.start();
		} catch (MalformedURLException e) {
			// Reported as a failure outcome with codes 0 and 0 instead of being thrown, so the
			// caller of register still gets a callback.
			writeLog(ClientLogLevel.ERROR, "Registration URL has an invalid format.");
			IRegistrationOutcome out = new GenericErrorOutcome("Registration URL has an invalid format.", 0, 0);
			LogonCoreHelper.registrationFinished(lcListener, out);
		}

	}

	@Override
	public boolean isUserRegistered() {
		return isRegistered;
	}

	/**
	 * Gateway settings are not downloaded or updated here; these methods do nothing and notify no
	 * listener.
	 */
	@Override
	public void downloadAppSettings(LogonCoreContext context) {
	}

	@Override
	@Deprecated
	public void updateAppSettings(LogonCoreContext context) {
	}

	@Override
	public void updateAppSettings(LogonCoreContext context, HashMap<String, String> keyValuePairs) {

	}

	@Override
	public LogonCore.Channel getChannelId() {
		return LogonCore.Channel.GATEWAY;
	}

	@Override
	public AppSettings getApplicationSettings() {
		return appSettings;
	}

	@Override
	public void setApplicationSettings(AppSettings appSettings) {
		this.appSettings = appSettings;
	}

	/**
	 * This method is used to write logs.
	 * @param level
	 * @param message
	 */
	private void writeLog(ClientLogLevel level, String message)
	{
		// When supportability is off, every level, including INFO, is written through MAFLogger.e;
		// otherwise the given level goes to the SMP client logger.
		if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
		{
			MAFLogger.e(LOG_TAG,message);
		}
		else
		{
			smpLogger.log(level,message);
		}
	}
}
