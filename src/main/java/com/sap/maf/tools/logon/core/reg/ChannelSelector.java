/*
 * Picks the logon channel for a LogonCoreContext and stores it there. A channel name saved in
 * shared preferences takes precedence and is removed after use; otherwise a PingRequest sends a
 * GET to the configured host and blocks the calling thread until the response or error callback
 * reports back. The callbacks scan response header names and values for known server patterns, set
 * the static channel and serverType, then set readyToGo and notify on pingRequest. All state lives
 * in static fields, so selectChannel stores the contexts before the ping, and the results are read
 * after the wait ends.
 */
package com.sap.maf.tools.logon.core.reg;

import android.content.Context;
import android.content.SharedPreferences;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.httpc.utils.EmptyFlowListener;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Decides which channel to use to communicate with the SMP backend.
 * 
 * @deprecated 
 */
@Deprecated
public class ChannelSelector {
	
	private static String LOG_TAG = "ChannelSelector"; //$NON-NLS-1$
	private static String PATTERN_GW_NetWeaver = "SAP NetWeaver"; //$NON-NLS-1$
	private static String PATTERN_GW_J2EE = "SAP J2EE Engine"; //$NON-NLS-1$
	private static String PATTERN_SUP = "X-SUP"; //$NON-NLS-1$
	private static String PATTERN_UNWIRED = "Unwired"; //$NON-NLS-1$
	private static String PATTERN_SMP = "X-SMP"; //$NON-NLS-1$
	private static String DEFAULT_SUFFIX_IIS = "ias_relay_server/client/rs_client.dll"; //$NON-NLS-1$
	private static String DEFAULT_SUFFIX_APACHE = "cli/iarelayserver"; //$NON-NLS-1$
	private static String DEFAULT_PING_SUFFIX = "bc/ping"; //$NON-NLS-1$
	private static String PATTERN_APACHE = "Apache"; //$NON-NLS-1$
	private static String PATTERN_IIS = "Microsoft"; //$NON-NLS-1$
	/**
	 * In milliseconds; makeServerRequest uses it for both the connection and the socket timeout.
	 */
	private static final int PING_TIMEOUT = 10000; // 10 sec
	private static final String SLASH = "/";

	/**
	 * True once a preference or an SMP/Gateway header pattern has decided the channel; checkSMP,
	 * checkGateway and the header loop stop deciding after that.
	 */
	private static boolean isChannelDetected;
	/**
	 * Handshake flag between the waiting ping thread and the paths that finish the request; the
	 * while loop in ping re-checks it, so a notify sent before the wait starts is not lost.
	 */
	private static boolean readyToGo;
	private static PingRequest pingRequest;

	private static ClientLogger smpLogger;
	private static LogonCoreContext lCtx;
	private static Context ctx;
	private static LogonCore.Channel channel;
	/**
	 * Only affects which default relay resource path ping writes into the context.
	 */
	private static ServerType serverType;

	/**
	 * Returns only after ping finishes, so when no preference is stored it blocks the calling
	 * thread until the request completes or fails.
	 */
	public static void selectChannel(final Context ctx, LogonCoreContext logonContext) {
		isChannelDetected = false;
		// Logger initialization
		smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logoncore");
		
		// read preferred logon channel setting from preferences
		SharedPreferences prefs = ctx.getSharedPreferences("MAF_PREFERENCE_FILE",0);
		// When the key is absent, "default" is passed to valueOf; if no Channel constant has that
		// name, the catch logs it and selection falls through to the ping.
		String channelPref = prefs.getString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_PREFERRED_CHANNEL.toString(), "default");
		LogonCore.Channel selectedChannel = null;
		
		try {
			selectedChannel = LogonCore.Channel.valueOf(channelPref);
		}
		catch (IllegalArgumentException ex){
			writeLog(ClientLogLevel.ERROR, "Illegal value for a logon channel: " + channelPref);
		}
		
		if (selectedChannel != null){
			// directly store the channel property and skip selection via ping
			isChannelDetected = true;
			// The preference is used once: it is removed below, so the next call goes through the
			// ping again.
			logonContext.setChannel(selectedChannel);
			
			// cleanup preferences: remove the logon channel preference
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_PREFERRED_CHANNEL.toString());
			editor.commit();		
		} else {
			// ping and makeServerRequest read these static fields rather than parameters.
			ChannelSelector.ctx = ctx;
			ChannelSelector.lCtx = logonContext;

			// pingRequest must be assigned before the request starts, because the callbacks synchronize on
			// it to wake the waiting thread.
			pingRequest = new PingRequest(logonContext);
			pingRequest.ping();
		}
	}

	private static void makeServerRequest(final Context ctx, String host,
			Integer port, String suffix) {
		// With no host or port, no request is sent and the waiter is released at once. ping then
		// applies whatever channel already holds; if that is null, the context is left unchanged.
		if (host == null || port == null) {
			synchronized (pingRequest) {
				ChannelSelector.readyToGo = true;
				pingRequest.notifyAll();
			}
			return;
		}

		Logger logger = new Logger();
		// Timeout and handler settings go into the Preferences store; a failure is only logged and
		// the request still goes ahead.
		IPreferences prefs = new Preferences(ctx, logger);
		try {
			prefs.setIntPreference("CONNECTIVITY_CONNECTION_TIMEOUT",PING_TIMEOUT);
			prefs.setIntPreference("CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT",PING_TIMEOUT);
			prefs.setStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME","com.sap.mobile.lib.request.SocketConnectionHandler");
		} catch (PreferencesException e1) {
			writeLog(ClientLogLevel.ERROR, "Unable to acquire preferences");
		}
		// Forming a URL for ping
		StringBuilder sb = new StringBuilder();
		// set protocol depending on logonCore settings
		if (lCtx.isHttps()){
			writeLog(ClientLogLevel.INFO,"https ping is used");
			sb.append("https://");
		} else {
			writeLog(ClientLogLevel.INFO,"http ping is used\"");
			sb.append("http://");
		}

		
		sb.append(host);
		sb.append(":").append(port);
		if (suffix != null && suffix.length() > 0) {
			if (!suffix.startsWith(ChannelSelector.SLASH)) {
				sb.append(ChannelSelector.SLASH);
			}
			sb.append(suffix);
			if (!suffix.endsWith(ChannelSelector.SLASH)) {
				sb.append(ChannelSelector.SLASH);
			} else {
				sb.append(ChannelSelector.SLASH);
			}
		} else {
			sb.append(ChannelSelector.SLASH + DEFAULT_PING_SUFFIX);
		}
		// end forming url
		HttpConversationManager manager = new HttpConversationManager(ctx);
		IHttpConversation conversation = null;
		try {
			conversation = manager.create(new URL(sb.toString()));
		} catch (MalformedURLException e) {
			// A malformed URL skips the request entirely, picks REST and releases the waiting
			// thread.
			ChannelSelector.channel = LogonCore.Channel.REST;
			synchronized (pingRequest) {
				ChannelSelector.readyToGo = true;
				pingRequest.notifyAll();
			}
		}

		// Null only after a malformed URL, and that path has already released the waiter.
		if (conversation != null) {
			conversation.setMethod(HttpMethod.GET);
			conversation.setResponseListener(new IResponseListener() {

						@Override
						public void onResponseReceived(IReceiveEvent rEvent)
								throws IOException {

							// The status code is only logged; any status leads to the header scan,
							// so error responses also decide through their headers.
							int resultCode = rEvent.getResponseStatusCode();
							writeLog(ClientLogLevel.DEBUG,"Ping response status code: " + resultCode);
							Map<String, List<String>> headerMap = rEvent.getResponseHeaders();
							ChannelSelector
									.handleServerRequest(headerMap);

						}
					});
			conversation.setFlowListener(new EmptyFlowListener() {
				@Override
				public void onCommunicationError(IOException exception) {
					// With no headers, handleServerRequest detects nothing and chooses REST, which
					// also wakes the waiting ping thread.
					super.onCommunicationError(exception);
					// no headers available: fall back to the REST channel and continue logon
					ChannelSelector.handleServerRequest(new HashMap<String, List<String>>());
				}
			});
			conversation.start();
		}
	}

	private static void handleServerRequest(Map<String, List<String>> headers) {
		Iterator<Map.Entry<String, List<String>>> iterator = headers.entrySet()
				.iterator();
		Map.Entry<String, List<String>> header = null;
		List<String> values = null;

		// The loop stops after the first entry that detects a channel, but every value of that
		// entry is still checked. Example: a header named "X-SMP" selects REST whatever its value.
		while (iterator.hasNext() && !ChannelSelector.isChannelDetected) {
			header = iterator.next();
			String key = header.getKey();
			ChannelSelector.checkSMP(key);
			ChannelSelector.checkGateway(key);
			ChannelSelector.checkIIS(key);
			ChannelSelector.checkApache(key);
			values = header.getValue();
			for (String value : values) {
				ChannelSelector.checkSMP(value);
				ChannelSelector.checkGateway(value);
				ChannelSelector.checkIIS(value);
				ChannelSelector.checkApache(value);
			}
		}
		// No SMP or Gateway pattern in any name or value falls back to REST.
		if (!ChannelSelector.isChannelDetected) {
			ChannelSelector.channel = LogonCore.Channel.REST;
		}

		synchronized (pingRequest) {
			ChannelSelector.readyToGo = true;
			pingRequest.notifyAll();
		}
	}

	private static void checkSMP(String header) {
		if (ChannelSelector.isChannelDetected) {
			return;
		}
		// Matches the whole string, ignoring case, so "x-smp" matches but "X-SMP-Version" does
		// not.
		if (header.equalsIgnoreCase(PATTERN_SUP)
				|| header.equalsIgnoreCase(PATTERN_UNWIRED)
				|| header.equalsIgnoreCase(PATTERN_SMP)) {
			ChannelSelector.isChannelDetected = true;
			ChannelSelector.channel = LogonCore.Channel.REST;
			writeLog(ClientLogLevel.INFO,"found SUP pattern");
		}
	}

	private static void checkGateway(String header) {
		if (ChannelSelector.isChannelDetected) {
			return;
		}
		if (header.equalsIgnoreCase(PATTERN_GW_NetWeaver)
				|| header.equalsIgnoreCase(PATTERN_GW_J2EE)) {
			ChannelSelector.isChannelDetected = true;
			ChannelSelector.channel = LogonCore.Channel.GATEWAY;
			writeLog(ClientLogLevel.INFO,"found gateway pattern");
		}
	}

	private static void checkIIS(String header) {
		// A case-sensitive substring test, so "Microsoft-IIS/10.0" matches. checkApache instead
		// needs the whole string to equal "Apache", ignoring case. Neither checks
		// isChannelDetected, so the last match seen sets serverType.
		if (header.contains(ChannelSelector.PATTERN_IIS)) {
			ChannelSelector.serverType = ServerType.SERVERTYPE_IIS;
			writeLog(ClientLogLevel.INFO,"found IIS pattern");
		}
	}

	private static void checkApache(String header) {
		if (header.equalsIgnoreCase(PATTERN_APACHE)) {
			ChannelSelector.serverType = ServerType.SERVERTYPE_APACHE;
			writeLog(ClientLogLevel.INFO,"found Apache pattern");
		}
	}

	/**
	 * Without supportability, every message goes to MAFLogger.e whatever pLevel is; otherwise it
	 * uses smpLogger, which selectChannel assigns.
	 */
	private static void writeLog(ClientLogLevel pLevel, String pText) {
		boolean isUsingSupportability = MAFLogonCoreSupportabilitySettings
				.getInstance().isUsingSupportability();
		if (!isUsingSupportability) {
			MAFLogger.e(ChannelSelector.LOG_TAG, pText);
		} else {
			smpLogger.log(pLevel, pText);
		}
	}

	public enum ServerType {
		SERVERTYPE_APACHE, SERVERTYPE_IIS;
	}

	private static class PingRequest {
		/**
		 * Static fields, so each new PingRequest overwrites the values of the previous one.
		 */
		private static LogonCoreContext lc;
		private static String farmIDStr;

		public PingRequest(LogonCoreContext pLC) {
			lc = pLC;
			farmIDStr = pLC.getFarmId();
		}

		/**
		 * Runs on the caller's thread and waits on this instance until a callback sets readyToGo;
		 * the callbacks notify through pingRequest, which is this same object.
		 */
		private void ping() {
			writeLog(ClientLogLevel.DEBUG,"channel selection started");
			// a set farmID selects the SUPHTTPREST channel at once
			LogonCoreContext logonContext = lc;
			if (logonContext == null) {
				writeLog(ClientLogLevel.DEBUG,"logonContext must not be null");
				return;
			}
			String farmID = logonContext.getFarmId();
			// A farm ID other than empty or "0" presets REST, but the ping still runs and the
			// callbacks may replace it, for example with GATEWAY.
			if (farmID != null && farmID.length() > 0 && !farmID.equals("0")) {
				ChannelSelector.channel = LogonCore.Channel.REST;
				writeLog(ClientLogLevel.INFO,"SUPHTTPREST channel is selected.");
			}

			ChannelSelector.readyToGo = false;
			// Null-host and bad-URL paths set readyToGo inside this call, before the wait; the
			// loop then never calls wait.
			makeServerRequest(ctx, lc.getHost(), lc.getPort(), lc.getResourcePath());
			synchronized (this) {
				try {
					while (!ChannelSelector.readyToGo) {
						wait();
					}
				} catch (InterruptedException e) {
					// An interrupt ends the wait early, and the channel is applied as it stands at
					// that moment.
					boolean isUsingSupportability = MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability();
					if (!isUsingSupportability){ 
						MAFLogger.e(ChannelSelector.LOG_TAG, e.getMessage());
					} else {
						smpLogger.logError(e.getMessage());
					}
				}
			}
			// apply the channel determined by the ping (if any)
			if (ChannelSelector.channel == null) {
				// With no channel determined, the context keeps its current channel.
				return;
			}
			if (ChannelSelector.channel.equals(LogonCore.Channel.REST)) {
				boolean backend = ChannelSelector.isChannelDetected;
				// Relay case: when the resource path is empty, IIS gets the IIS relay path and any
				// other serverType, including null, gets the Apache path.
				if (farmIDStr != null && farmIDStr.length() > 0
						&& !farmIDStr.equals("0")) {
					writeLog(ClientLogLevel.INFO,"using relay server");
					if (lc.getResourcePath().length() == 0) {
						if (ServerType.SERVERTYPE_IIS
								.equals(serverType)) {
							lc.setResourcePath(DEFAULT_SUFFIX_IIS);
						} else {
							lc.setResourcePath(DEFAULT_SUFFIX_APACHE);
						}
					}
				} else {
					writeLog(ClientLogLevel.INFO,"using direct SUP");
				}

			}
			// Writes the result into the context that selectChannel received, which is the same
			// object as lc.
			lc.setChannel(ChannelSelector.channel);
			writeLog(ClientLogLevel.INFO,"selected channel: " + ChannelSelector.channel.toString());
		}
	}
	
}
