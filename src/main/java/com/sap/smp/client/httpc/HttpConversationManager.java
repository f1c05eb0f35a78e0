package com.sap.smp.client.httpc;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.sap.smp.client.etm.ElapsedTimeMeter;
import com.sap.smp.client.httpc.events.IBaseEvent;
import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.exceptions.InvalidRedirectUrlException;
import com.sap.smp.client.httpc.filters.IRequestFilter;
import com.sap.smp.client.httpc.filters.IRequestFilterChain;
import com.sap.smp.client.httpc.filters.IResponseFilter;
import com.sap.smp.client.httpc.filters.IResponseFilterChain;
import com.sap.smp.client.httpc.listeners.IConnectionConfigurationListener;
import com.sap.smp.client.httpc.listeners.IConversationFlowListener;
import com.sap.smp.client.httpc.listeners.ISSLSocketFactoryListener;
import com.sap.smp.client.httpc.observers.IClientCertificateObserver;
import com.sap.smp.client.httpc.observers.IObserver;
import com.sap.smp.client.httpc.utils.LinearBufferedInputStream;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.E2ETrace;
import com.sap.smp.client.supportability.E2ETraceRequest;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.supportability.TraceInfo;
import com.sap.smp.client.version.httpconversation.ComponentVersion;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * <p>
 * Client side managing entity of request/response pairs. The request/response pairs are represented by
 * {@link IHttpConversation} objects that are produced by the {@link #create(URL)} factory method.
 * </p>
 *
 * <p style="color:red; background-color:yellow;">
 * As such this class provides the following hooks for custom coding and integration purposes:
 * </p>
 *
 * <ul>
 * <li><b>Proxy Provider:</b> sets the listener that is used whenever a connection is being created to dynamically create a proxy
 * configuration via an {@link IConnectionConfigurationListener} marker interface.</li>
 * <li><b>Trust Manager:</b> trust managers are instances of the {@link X509TrustManager} Java standard API interface that are used
 * to assess during the SSL handshake whether a server is trusted.</li>
 * <li><b>Key Manager:</b> key managers are instances of the {@link X509KeyManager} Java standard API interface that are used to
 * select during the SSL handshake a client certificate to be used for backend authorization.</li>
 * <li><b>Hostname Verifier:</b> a hostname verifier is used during the SSL handshake to verify whether a server certificate can be
 * trusted in regards to the hostname that has been called.</li>
 * <li><b>Extension:</b> an SSL socket factory listener to adjust the SSL socket factory to be used for
 * SSL handshakes for HTTPS connections and SSL settings.</li>
 * <li><b>Request Filter:</b> see {@link IRequestFilter}.</li>
 * <li><b>Response Filter:</b> see {@link IResponseFilter}.</li>
 * <li><b>Configuration callback ("mark"):</b> a client programming pattern coined "configuredBy" to determine if a
 * configurator has been used for the conversation manager.</li>
 * </ul>
 *
 * <p>
 * A call to a non-existing resource is not handled via an exception (HTTP 404) but it is forwarded to the response listener of the
 * conversation. HTTP redirects (3xx responses other than 304) are automatically followed using the URL of the
 * <code>Location</code> header.
 * </p>
 */
public final class HttpConversationManager {

	/**
	 * Message used if the manager is being configured after a conversation has been created.
	 */
	private static final String ALREADY_CONFIGURED_MESSAGE = "Manager cannot be configured after create() has been called.";

	/**
	 * The setting has been closed with a call to <code style="color:red;">closeSettings()</code>.
	 */
	private static final String SETTING_IS_CLOSED_MESSAGE = "This setting has been closed using closeSettings().";

	/**
	 * Default number of restarts for an HTTP conversation.
	 */
	public static final int DEFAULT_MAX_RESTARTS = 3;

	/**
	 * Number of redirects followed in a row, from the start URL or a restart, before the conversation ends with a
	 * communication error.
	 */
	private static final int MAX_REDIRECTS = 20;

	/**
	 * The content type regular expression matcher for extracting the media type and the charset value of a content type value.
	 */
	private static final Pattern CONTENT_TYPE_VALUES_REGEX = Pattern
		.compile("\\s*(\\w+/[\\w\\+\\-]+)\\s*(?:;.*charset=(?:(?:\"([^\"]+)\")|([^\"]+)))?.*",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Byte based HTTP request filter chain.
	 */
	private List<IRequestFilter> requestFilters;

	/**
	 * Byte based HTTP response filter chain.
	 */
	private List<IResponseFilter> responseFilters;

	/**
	 * Conversation flow listener.
	 */
	private IConversationFlowListener defaultFlowListener;

	/**
	 * Connection configuration listener for the hostname verifier.
	 */
	private IConnectionConfigurationListener<HostnameVerifier> hostnameVerifierListener;

	/**
	 * Default SSL socket factory listener.
	 *
	 * @see #setSSLSocketFactoryListener(ISSLSocketFactoryListener)
	 */
	private final DefaultSSLSocketFactoryListener defaultSslSocketFactoryListener;

	/**
	 * SSL socket factory listener.
	 *
	 * @see #setSSLSocketFactoryListener(ISSLSocketFactoryListener)
	 */
	private ISSLSocketFactoryListener sslSocketFactoryListener;
	/**
	 * Connection configuration listener for the proxy provider.
	 */
	private IConnectionConfigurationListener<Proxy> proxyProviderListener;

	/**
	 * Default redirect whitelist filter.
	 */
	private RedirectWhitelist redirectWhitelist;

	/**
	 * Native list of trust managers.
	 */
	private List<X509TrustManager> trustManagers;

	/**
	 * Native list of key managers.
	 */
	private List<X509KeyManager> keyManagers;

	/**
	 * Native list of observers.
	 */
	private volatile List<IObserver> observers;

	/**
	 * Provides a way to "mark" conversation managers with objects that been used to configure it.
	 */
	private volatile List<WeakReference<IManagerConfigurator>> marks;

	/**
	 * Final list of settings that have been closed using {@link #closeSettings(Setting...)}.
	 */
	private EnumSet<Setting> closedSettings;

	/**
	 * Manager context implementation. See {@link IContext.Scope#MANAGER}.
	 */
	private final ContextImpl managerContext = new ContextImpl(IContext.Scope.MANAGER);

	/**
	 * Default text based response detector.
	 */
	private ITextBasedResponseDetector detector;

	/**
	 * Default maximum restarts for an HTTP conversation.
	 */
	private int maximumRestarts = DEFAULT_MAX_RESTARTS;

	/**
	 * Tells the HTTP conversation manager that a certain HTTP conversation already has been configured so that no manager
	 * configuration after {@link #create(URL)} has taken place will be permitted.
	 */
	private volatile boolean configured;

	/**
	 * Execution executor for the HTTP conversation.
	 */
	private Executor executor;
	/**
	 * The Android application context that is being used to initialize certain features, like cookie management.
	 */
	private final Context context;

	/**
	 * The HTTP client kernel logger that is created using the {@link Supportability} singleton acting as factory for the client
	 * loggers.
	 */
	private final ClientLogger logger;

	static {
		DEFAULT_EXECUTOR = new Executor() {

			@Override
			public void execute(Runnable command) {
				new Thread(command).start();
			}

		};
	}

	/**
	 * Default executor that runs each conversation in a new thread.
	 */
	private static final Executor DEFAULT_EXECUTOR;

	/**
	 * Conversation ID for logging purposes.
	 */
	private static final AtomicLong CONVERSATION_ID = new AtomicLong(0);

	/**
	 * Default instance as defined by {@link #setDefault(HttpConversationManager)}.
	 */
	private static HttpConversationManager defaultManager;

	/**
	 * Returns the default HTTP conversation manager.
	 * <p>
	 * The default will be set once a call to {@link #setDefault(HttpConversationManager)} has taken place.
	 * </p>
	 *
	 * @return default conversation manager.
	 */
	public static HttpConversationManager getDefault() {
		return defaultManager;
	}

	/**
	 * Definition for the default HTTP conversation manager or <code style="color:red;">null</code>.
	 *
	 * @param httpConversationManager
	 *            default HTTP conversation manager or <code style="color:red;">null</code>.
	 */
	public static void setDefault(HttpConversationManager httpConversationManager) {
		defaultManager = httpConversationManager;
	}

	/**
	 * Returns the default initial detector.
	 * <p>
	 * Should also only be used internally.
	 * </p>
	 *
	 * @return default initial detector based on the composite pattern.
	 */
	public static ITextBasedResponseDetector getInitialDetector() {
		return new CompositeTextBasedResponseDetector(new XmlContentResponseDetector("application/xml"), new JsonContentResponseDetector());
	}

	/**
	 * Constructor initializes the execution executor with the default executor, the default text based response detector with an
	 * initial detector to handle common XML and JSON data, the SSL socket factory listener with a default, SSL only based socket
	 * factory listener.
	 * <p>
	 * The following settings will by default also apply:
	 * </p>
	 *
	 * <ul>
	 * <li><b>Default flow listener:</b> <code style="color:red;">null</code></li>
	 * <li><b>Hostname verifier listener:</b> <code style="color:red;">null</code></li>
	 * <li><b>Proxy provider listener:</b> <code style="color:red;">null</code></li>
	 * </ul>
	 *
	 * @param context
	 *            Android application context.
	 * @see IContext.Scope#MANAGER
	 */
	public HttpConversationManager(Context context) {
		// Only the application context is kept, so the manager does not hold on to an activity or
		// service passed in.
		this.context = context.getApplicationContext();
		boolean infoLogged = false;
		ClientLogger clientLogger = null;
		try {
			clientLogger = Supportability.getInstance().getClientLogger(context, "com.sap.smp.http");

			if (ClientLogLevel.INFO.isEnabled(clientLogger.getLogLevel())) {
				clientLogger.logInfo(ComponentVersion.getAllInfo());
				infoLogged = true;
			}
		} finally {

			// The version info is logged exactly once. It falls back to the Android log when INFO
			// is off or when getting the client logger threw, and the finally block ensures the
			// fallback also runs before the exception leaves the constructor.
			if (!infoLogged) {
				Log.i("com.sap.smp.http", ComponentVersion.getAllInfo());
			}
		}
		logger = clientLogger;

		// Default Executor
		executor = DEFAULT_EXECUTOR;

		// Default text based detector
		detector = getInitialDetector();

		// Setup of SSL socket factory listener default
		defaultSslSocketFactoryListener = new DefaultSSLSocketFactoryListener(context, "SSL");
		sslSocketFactoryListener = defaultSslSocketFactoryListener;

		/*
		 * If forced, the SAP cookie manager replaces the default cookie handler and takes over the cookies of a previously
		 * installed cookie manager.
		 */
		if (SAPCookieManager.getInstance().isForceOverride()) {
			// Replacing the process-wide cookie handler affects every HttpURLConnection in the
			// app, not just this manager.
			CookieHandler handler = CookieHandler.getDefault();

			// The following only needs happen if the current cookie handler is not an SAP cookie handler.
			if (handler == null || !(handler instanceof SAPCookieManager)) {

				// Initialize the cookie sync manager first and only then the SAP cookie manager can be created.
				CookieSyncManager.createInstance(context);
				CookieHandler.setDefault(SAPCookieManager.getInstance());

				/*
				 * Copy the cookies of the previous cookie handler.
				 */
				if (handler != null) {
					// The previous handler is cast to CookieManager, so a different CookieHandler
					// type would throw here.
					CookieStore oldStore = ((CookieManager) handler).getCookieStore();
					if (oldStore != null) {
						CookieStore targetStore = SAPCookieManager.getInstance().getCookieStore();
						// Every cookie of the old store is copied under its URI, so sessions set
						// up before the switch survive it.
						for (URI uri : oldStore.getURIs()) {
							for (HttpCookie cookie : oldStore.get(uri)) {
								targetStore.add(uri, cookie);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the name of this conversation manager.
	 * <p>
	 * For naming of conversations see {@link IHttpConversation#setName(String)}.
	 * </p>
	 *
	 * @param name
	 *            name of the HTTP conversation manager.
	 * @return the HTTP conversation manager for method chaining.
	 */
	public HttpConversationManager setName(String name) {
		// Every setter throws once create() has run. Settings are fixed for all conversations this
		// manager makes.
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		this.managerContext.name = name;
		return this;
	}

	/**
	 * The name of the HTTP conversation manager.
	 *
	 * @return the name of the conversation manager or <code style="color:red;">null</code> if no name has been set.
	 * @see #setName(String)
	 */
	public String getName() {
		return this.managerContext.name;
	}

	/**
	 * Set the default maximum restarts.
	 * <p>
	 * See {@link IHttpConversation#setMaximumRestarts(int)}.
	 * </p>
	 *
	 * @param defaultMaximumRestarts
	 *            the default maximum restarts (default is <code style="color:red;">3</code>).
	 * @return the HTTP conversation manager for method chaining.
	 * @throws IllegalStateException
	 *             if the HTTP conversation manager has already created at least one conversation.
	 * @see #create(URL)
	 */
	public HttpConversationManager setDefaultMaximumRestarts(int defaultMaximumRestarts) {
		if (this.configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		this.maximumRestarts = defaultMaximumRestarts;
		return this;
	}

	/**
	 * Returns the default redirect whitelist filter.
	 *
	 * @return the default redirect whitelist filter.
	 */
	public RedirectWhitelist getRedirectWhitelist() {
		return this.redirectWhitelist;
	}

	/**
	 * Set the default redirect whitelist filter.
	 *
	 * @param whitelist
	 *            the whitelist to define.
	 * @return the HTTP conversation manager for method chaining.
	 * @see RedirectWhitelist
	 * @see RedirectWhitelist#isValid(URL)
	 */
	public HttpConversationManager setRedirectWhitelist(RedirectWhitelist whitelist) {
		if (this.configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		this.redirectWhitelist = whitelist;
		return this;
	}

	/**
	 * Sets the execution executor for the HTTP conversation.
	 * <p>
	 * Passing <code style="color:red;">null</code> turns the executor to the default executor.
	 * </p>
	 *
	 * @param executor
	 *            the executor.
	 * @return the HTTP conversation manager for method chaining.
	 */
	public HttpConversationManager setExecutor(Executor executor) {
		if (this.configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		} else if (this.closedSettings != null && this.closedSettings.contains(Setting.EXECUTOR)) {
			throw new IllegalStateException(SETTING_IS_CLOSED_MESSAGE);
		}
		// null does not clear the executor. It restores the thread-per-conversation default.
		if (executor == null) {
			this.executor = DEFAULT_EXECUTOR;
		} else {
			this.executor = executor;
		}
		return this;
	}

	/**
	 * Adds a request filter to the HTTP conversation with byte based granularity.
	 *
	 * @param requestFilter
	 *            the request filter to be added.
	 * @return the HTTP conversation manager for method chaining.
	 * @throws IllegalStateException
	 *             if the HTTP conversation manager has already created at least one conversation.
	 */
	public HttpConversationManager addFilter(IRequestFilter requestFilter) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		if (requestFilters == null) {
			requestFilters = new ArrayList<IRequestFilter>();
		}
		requestFilters.add(requestFilter);
		return this;
	}

	/**
	 * Adds a request filter to the HTTP conversation with byte based granularity if it isn't already added to the HTTP
	 * Conversation.
	 * <p>
	 * Filter adding is done using the descriptor instance of the {@link IRequestFilter#getDescriptor()} interface member.
	 * </p>
	 *
	 * @param requestFilter
	 *            the request filter to be added.
	 * @return the HTTP conversation manager for method chaining.
	 * @throws IllegalStateException
	 *             if the HTTP conversation manager has already created at least one conversation.
	 * @see #hasRequestFilter(Object)
	 */
	public HttpConversationManager addFilterIfMissing(IRequestFilter requestFilter) {
		// getDescriptor is called on the new filter before checking, so a null filter throws here.
		// A null descriptor throws inside hasRequestFilter.
		if (!this.hasRequestFilter(requestFilter.getDescriptor())) {
			this.addFilter(requestFilter);
		}
		return this;
	}

	/**
	 * Returns <code style="color:red;">true</code> if a filter with the provided descriptor has already been added and
	 * <code style="color:red;">false</code> if not.
	 *
	 * @param descriptor
	 *            the descriptor to be checked for.
	 * @return <code style="color:red;">true</code> if a filter with the provided descriptor has already been added and
	 *         <code style="color:red;">false</code> if not.
	 */
	@SuppressWarnings("javadoc")
	public boolean hasRequestFilter(Object descriptor) {
		if (this.requestFilters != null) {
			for (IRequestFilter requestFilter : this.requestFilters) {
				// The equality check is done on the supplied descriptor, so a null descriptor
				// throws NullPointerException once any filter exists.
				if (descriptor.equals(requestFilter.getDescriptor())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds a response filter to the HTTP conversation with byte based granularity.
	 *
	 * @param responseFilter
	 *            the response filter to be added.
	 * @return the HTTP conversation manager for method chaining.
	 * @throws IllegalStateException
	 *             if the HTTP conversation manager has already created at least one conversation.
	 */
	public HttpConversationManager addFilter(IResponseFilter responseFilter) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		if (responseFilters == null) {
			responseFilters = new ArrayList<IResponseFilter>();
		}
		responseFilters.add(responseFilter);
		return this;
	}

	/**
	 * Adds a response filter to the HTTP conversation with byte based granularity if the filter isn't already added to the HTTP
	 * Conversation.
	 * <p>
	 * Filter adding is done using the descriptor instance of the {@link IResponseFilter#getDescriptor()} interface member.
	 * </p>
	 *
	 * @param responseFilter
	 *            the response filter to be added.
	 * @return the HTTP conversation manager for method chaining.
	 * @throws IllegalStateException
	 *             if the HTTP conversation manager has already created at least one conversation.
	 * @see #hasResponseFilter(Object)
	 */
	public HttpConversationManager addFilterIfMissing(IResponseFilter responseFilter) {
		if (!this.hasResponseFilter(responseFilter.getDescriptor())) {
			this.addFilter(responseFilter);
		}
		return this;
	}

	/**
	 * Returns <code style="color:red;">true</code> if a filter with the provided descriptor has already been added and
	 * <code style="color:red;">false</code> if not.
	 *
	 * @param descriptor
	 *            the descriptor to be checked for.
	 * @return <code style="color:red;">true</code> if a filter with the provided descriptor has already been added and
	 *         <code style="color:red;">false</code> if not.
	 */
	@SuppressWarnings("javadoc")
	public boolean hasResponseFilter(Object descriptor) {
		if (this.responseFilters != null) {
			for (IResponseFilter responseFilter : this.responseFilters) {
				if (descriptor.equals(responseFilter.getDescriptor())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds a conversation flow listener to the HTTP conversation.
	 *
	 * @param defaultFlowListener
	 *            the default flow listener that will be added to the conversation.
	 * @return the HTTP conversation manager for method chaining.
	 * @throws IllegalStateException
	 *             if the HTTP conversation manager has already created at least one conversation.
	 */
	public HttpConversationManager setDefaultFlowListener(IConversationFlowListener defaultFlowListener) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		}
		this.defaultFlowListener = defaultFlowListener;
		return this;
	}

	/**
	 * A hostname verifier listener marker is used for providing the hostname verifier of HTTPS connections.
	 *
	 * @param hostnameVerifierListener
	 *            the hostname verification for the HTTP conversation.
	 * @return the HTTP conversation manager for method chaining.
	 * @throws IllegalStateException
	 *             if the HTTP conversation manager has already created at least one conversation.
	 */
	public HttpConversationManager setHostnameVerifierListener(final IConnectionConfigurationListener<HostnameVerifier> hostnameVerifierListener) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		} else if (this.closedSettings != null && this.closedSettings.contains(Setting.HOSTNAME_VERIFIER)) {
			throw new IllegalStateException(SETTING_IS_CLOSED_MESSAGE);
		}
		this.hostnameVerifierListener = hostnameVerifierListener;
		return this;
	}

	/**
	 * A SSL socket factory listener marker is used for providing a SSL socket factory to the HTTP conversation. The default listener
	 * returns a default SSL socket listener ("SSL").
	 *
	 * @param listener
	 *            the SSL Factory listener to be added to the conversation otherwise <code style="color:red;">null</code>.
	 * @return the HTTP conversation manager for method chaining.
	 * @throws IllegalStateException
	 *             if the HTTP conversation manager has already created at least one conversation.
	 * @see DefaultSSLSocketFactoryListener
	 */
	public HttpConversationManager setSSLSocketFactoryListener(final ISSLSocketFactoryListener listener) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		} else if (this.closedSettings != null && this.closedSettings.contains(Setting.SSL_SOCKET_FACTORY)) {
			throw new IllegalStateException(SETTING_IS_CLOSED_MESSAGE);
		}
		// null restores the default "SSL" listener that was created in the constructor, never a
		// missing listener.
		if (listener != null) {
			this.sslSocketFactoryListener = listener;
		} else {
			this.sslSocketFactoryListener = this.defaultSslSocketFactoryListener;
		}
		return this;
	}

	/**
	 * Returns the SSL socket factory listener.
	 *
	 * @return the SSL socket factory listener. If no listener has been set then the default SSL socket factory listener is being
	 *         returned.
	 * @see #setSSLSocketFactoryListener(ISSLSocketFactoryListener)
	 */
	public ISSLSocketFactoryListener getSSLSocketFactoryListener() {
		return this.sslSocketFactoryListener;
	}
	/**
	 * Adds a trust manager for a conversation.
	 *
	 * @param trustManager
	 *            the trust manager to be added to the list of trust managers.
	 * @return the HTTP conversation manager for method chaining.
	 * @throws IllegalStateException
	 *             if the HTTP conversation manager has already created at least one conversation.
	 */
	public HttpConversationManager addTrustManager(X509TrustManager trustManager) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		} else if (this.closedSettings != null && this.closedSettings.contains(Setting.TRUST_MANAGER)) {
			throw new IllegalStateException(SETTING_IS_CLOSED_MESSAGE);
		}
		if (trustManagers == null) {
			trustManagers = new ArrayList<X509TrustManager>();
		}
		trustManagers.add(trustManager);
		return this;
	}

	/**
	 * Adds a key manager for a conversation.
	 *
	 * @param keyManager
	 *            the key manager to be added to the list of key managers.
	 * @return the HTTP conversation manager for method chaining.
	 * @throws IllegalStateException
	 *             if the HTTP conversation manager has already created at least one conversation.
	 */
	public HttpConversationManager addKeyManager(X509KeyManager keyManager) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		} else if (this.closedSettings != null && this.closedSettings.contains(Setting.KEY_MANAGER)) {
			throw new IllegalStateException(SETTING_IS_CLOSED_MESSAGE);
		}
		if (keyManagers == null) {
			keyManagers = new ArrayList<X509KeyManager>();
		}
		keyManagers.add(keyManager);
		return this;
	}

	/**
	 * A proxy provider listener marker is used for providing a proxy to the HTTP conversation.
	 * <p>
	 * Enables to externalize the determination of a proxy should be used for the URL including the address of the proxy host, if
	 * available.
	 * </p>
	 *
	 * @param proxyProviderListener
	 *            the proxy provider listener for the HTTP conversation.
	 * @return the HTTP conversation manager for method chaining.
	 * @throws IllegalStateException
	 *             if the HTTP conversation manager has already created at least one conversation.
	 */
	public HttpConversationManager setProxyProviderListener(IConnectionConfigurationListener<Proxy> proxyProviderListener) {
		if (configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		} else if (this.closedSettings != null && this.closedSettings.contains(Setting.PROXY_PROVIDER)) {
			throw new IllegalStateException(SETTING_IS_CLOSED_MESSAGE);
		}
		this.proxyProviderListener = proxyProviderListener;
		return this;
	}

	/**
	 * Set the default text based response detector.
	 * <p>
	 * See {@link IHttpConversation#setTextBasedResponseDetector(ITextBasedResponseDetector)}.
	 * </p>
	 *
	 * @param textBasedResponseDetector
	 *            the default text based response detector.
	 * @return the HTTP conversation manager for method chaining.
	 * @throws IllegalStateException
	 *             if the HTTP conversation manager has already created at least one conversation.
	 */
	public HttpConversationManager setDefaultTextBasedResponseDetector(ITextBasedResponseDetector textBasedResponseDetector) {
		if (this.configured) {
			throw new IllegalStateException(ALREADY_CONFIGURED_MESSAGE);
		} else if (this.closedSettings != null && this.closedSettings.contains(Setting.RESPONSE_DETECTOR)) {
			throw new IllegalStateException(SETTING_IS_CLOSED_MESSAGE);
		}
		this.detector = textBasedResponseDetector;
		return this;
	}

	/**
	 * Get the default text based response detector.
	 * <p>
	 * See {@link #setDefaultTextBasedResponseDetector(ITextBasedResponseDetector)}.
	 * </p>
	 *
	 * @return default text based response detector.
	 */
	public ITextBasedResponseDetector getDefaultTextBasedResponseDetector() {
		return this.detector;
	}

	/**
	 * Adds an observer that acts as extension point registry entry for all conversations that will be created by this manager.
	 *
	 * @param observer
	 *            a new observer that takes part in the observer by type pattern.
	 * @return the HTTP conversation manager for method chaining.
	 */
	public HttpConversationManager addObserver(IObserver observer) {
		// Double-checked lazy creation. The field is volatile so other threads see a fully built
		// Vector, and the Vector synchronises each add.
		if (this.observers == null) {
			synchronized (this) {
				if (this.observers == null) {
					this.observers = new Vector<IObserver>();
				}
			}
		}
		this.observers.add(observer);
		return this;
	}

	/**
	 * Marks the HTTP conversation manager as configured by the given configurator.
	 * <p>
	 * Adds a new configuration mark using the weak reference pattern to be able to keep track of configurations that have already
	 * taken place. The configuration mark must have a proper <code style="color:red;">equals</code> method implemented. The weak
	 * reference to the configurator will be deleted once it has been garbage collected.
	 * </p>
	 *
	 * @param configurator
	 *            a new configuration for the HTTP conversation manager.
	 * @return the HTTP conversation manager for method chaining.
	 * @see #isConfiguredBy(IManagerConfigurator)
	 */
	public HttpConversationManager configuredBy(IManagerConfigurator configurator) {
		if (this.marks == null) {
			synchronized (this) {
				if (this.marks == null) {
					this.marks = new ArrayList<WeakReference<IManagerConfigurator>>();
				}
			}
		}
		// Locking on the list itself lets configuredBy and isConfiguredBy clean up cleared
		// references while iterating without interfering with each other.
		synchronized (this.marks) {
			ListIterator<WeakReference<IManagerConfigurator>> iterator = marks.listIterator();
			while (iterator.hasNext()) {
				WeakReference<IManagerConfigurator> reference = iterator.next();
				IManagerConfigurator mark = reference.get();
				// References whose configurator has been collected are dropped during the scan, so
				// the list does not grow with dead entries.
				if (mark == null) {
					iterator.remove();
				} else if (mark.equals(configurator)) {
					// A configurator that is already present, compared with equals, is not added a
					// second time.
					return this;
				}
			}
			this.marks.add(new WeakReference<IManagerConfigurator>(configurator));
		}
		return this;
	}

	/**
	 * Returns <code style="color:red;">true</code> if the HTTP conversation manager has been marked as configured by the given
	 * configurator and <code style="color:red;">false</code> if not.
	 *
	 * @param configurator
	 *            a configurator to check whether it is configured or not.
	 * @return <code style="color:red;">true</code> if the configurator mark is present and <code
	 *         style="color:red;">false</code> if not.
	 */
	public boolean isConfiguredBy(IManagerConfigurator configurator) {
		if (this.marks != null) {
			synchronized (this.marks) {
				ListIterator<WeakReference<IManagerConfigurator>> iterator = marks.listIterator();
				while (iterator.hasNext()) {
					WeakReference<IManagerConfigurator> reference = iterator.next();
					IManagerConfigurator mark = reference.get();
					if (mark == null) {
						iterator.remove();
					} else if (mark.equals(configurator)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Creates an HTTP conversation for the given URL. After this call the manager cannot be configured anymore.
	 *
	 * @param url
	 *            the URL to be used. The protocol must be either <code style="color:red;">HTTP</code> or
	 *            <code style="color:red;">HTTPS</code>.
	 * @return the HTTP conversation.
	 */
	public IHttpConversation create(URL url) {
		final String protocol = url.getProtocol();
		// The protocol check is case-sensitive, as URL lowercases the protocol itself. Other
		// schemes are rejected before the manager is marked configured.
		if (!"http".equals(protocol) && !"https".equals(protocol)) {
			throw new IllegalArgumentException("Only HTTP and HTTPS URLs are supported. The specified URL cannot be processed.");
		}

		// configured is set before the conversation is built, so from here every setter throws,
		// even if construction fails.
		configured = true;
		HttpConversationImpl conv = new HttpConversationImpl(url, this, this.maximumRestarts, defaultFlowListener);
		conv.setTextBasedResponseDetector(detector);
		return conv;
	}

	/**
	 * Copies the values of this HTTP conversation manager.
	 * <p>
	 * The following setting are being copied from the existing conversation manager:
	 * </p>
	 *
	 * <ul>
	 * <li>Filters</li>
	 * <li>Default flow listener</li>
	 * <li>Default text based detector</li>
	 * <li>Default maximum restarts</li>
	 * <li>Hostname verifier listener</li>
	 * <li>SSL socket factory listener</li>
	 * <li>Proxy provider listener</li>
	 * <li>Trust Managers</li>
	 * <li>Key Managers</li>
	 * <li>Observers</li>
	 * </ul>
	 *
	 * @return the copied HTTP conversation manager.
	 */
	public HttpConversationManager copy() {
		// The new manager runs the full constructor, including the cookie handler setup, and is
		// not configured, so the setter calls below pass their checks.
		HttpConversationManager fromMap = new HttpConversationManager(context);

		// Copy instances where it necessitates.

		if (this.getRequestFilterChain() != null) {
			// Filter lists are copied, so adding filters to the copy does not change this manager.
			fromMap.requestFilters = new ArrayList<IRequestFilter>(getRequestFilterChain());
		}
		if (this.getResponseFilterChain() != null) {
			fromMap.responseFilters = new ArrayList<IResponseFilter>(getResponseFilterChain());
		}
		fromMap.setDefaultFlowListener(this.defaultFlowListener);
		fromMap.setHostnameVerifierListener(this.hostnameVerifierListener);
		fromMap.setSSLSocketFactoryListener(this.sslSocketFactoryListener);
		// Trust and key manager lists are copied directly and bypass closed-setting checks, so
		// adding managers to the copy does not change this manager.
		fromMap.trustManagers = this.trustManagers == null ? null : new ArrayList<X509TrustManager>(this.trustManagers);
		fromMap.keyManagers = this.keyManagers == null ? null : new ArrayList<X509KeyManager>(this.keyManagers);
		fromMap.setProxyProviderListener(this.proxyProviderListener);
		// The observer copy is taken under the same lock used by ConversationFlow.
		synchronized (this) {
			if (this.observers != null) {
				fromMap.observers = new Vector<IObserver>(this.observers);
			}
		}
		fromMap.setDefaultTextBasedResponseDetector(this.detector);
		fromMap.setDefaultMaximumRestarts(this.maximumRestarts);
		return fromMap;
	}

	/**
	 * Returns the byte based HTTP request filter chain.
	 * <p>
	 * If no filter has been added, then <code style="color:red;">null</code> is being returned.
	 * </p>
	 *
	 * @return byte based HTTP request filter list.
	 */
	public List<IRequestFilter> getRequestFilterChain() {
		return this.requestFilters;
	}

	/**
	 * Returns the byte based HTTP response filter chain.
	 * <p>
	 * If no filter has been added, then <code style="color:red;">null</code> is being returned.
	 * </p>
	 *
	 * @return byte based HTTP response filter list.
	 */
	public List<IResponseFilter> getResponseFilterChain() {
		return this.responseFilters;
	}

	/**
	 * Closes either setting or settings so that they cannot be defined. Attempting to set a setting that has been closed will
	 * result in an <code style="color:red;">IllegalStateException</code> with an internal message that this setting has already been
	 * closed.
	 * <p>
	 * Multiple calls to this API method add up to already closed settings and do not remove previous settings from being closed.
	 * </p>
	 *
	 * @param settings
	 *            the settings to be closed. A <code style="color:red;">null</code> or empty list is ignored.
	 */
	public void closeSettings(Setting... settings) {
		// Settings are only ever added, so a closed setting cannot be reopened on this manager.
		if (settings == null || settings.length == 0) {
			return;
		}
		if (this.closedSettings == null) {
			this.closedSettings = EnumSet.noneOf(Setting.class);
		}
		for (Setting setting : settings) {
			this.closedSettings.add(setting);
		}
	}

	/**
	 * All configurable settings for conversations that for this manager that can be closed.
	 */
	public enum Setting {
		/**
		 * Execution executor for the HTTP conversation.
		 */
		EXECUTOR,

		/**
		 * Method closes the hostname verifier listener for the HTTP conversation.
		 */
		HOSTNAME_VERIFIER,

		/**
		 * Method closes the SSL socket factory listener.
		 */
		SSL_SOCKET_FACTORY,

		/**
		 * Method closes the trust manager list for the HTTP conversation.
		 */
		TRUST_MANAGER,

		/**
		 * Method closes the key manager list for the HTTP conversation.
		 */
		KEY_MANAGER,

		/**
		 * Method closes the proxy provider listener for the HTTP conversation.
		 */
		PROXY_PROVIDER,

		/**
		 * Method closes the text based response detector.
		 */
		RESPONSE_DETECTOR;
	}

	/**
	 * Starts the conversation using a delegation that will do the processing of the conversation instance at a later point in time.
	 *
	 * @param conversationImpl
	 *            the implementation conversation instance that is used during the execution cycle.
	 * @return controller callback object for the HTTP conversation execution cycle.
	 */
	CancellationCallback startConversation(HttpConversationImpl conversationImpl) {
		ConversationFlow controller = new ConversationFlow(conversationImpl);
		// The flow runs on the executor. The returned controller can cancel it even before it
		// starts, because cancellation is checked at every stage.
		this.executor.execute(new DelegatingRunnable(controller));
		return controller;
	}

	/**
	 * Proxy for hiding the flow in the manager, which is an internal artifact.
	 */
	private static final class DelegatingRunnable implements Runnable {

		/**
		 * Flow controller instance.
		 */
		private ConversationFlow flow;

		/**
		 * Constructor with private modifier.
		 *
		 * @param flow
		 *            the flow to be used.
		 */
		private DelegatingRunnable(ConversationFlow flow) {
			this.flow = flow;
		}

		/**
		 * Run method implementation that calls the {@link ConversationFlow#run()} method and releases the flow afterwards for the
		 * garbage collection.
		 */
		@Override
		public void run() {
			try {
				this.flow.run();
			} finally {
				// The reference is cleared so an executor that holds on to finished runnables does
				// not keep the conversation alive.
				this.flow = null;
			}
		}

	}

	/**
	 * Flow controller, that manages an execution cycle of the HTTP conversation.
	 */
	private final class ConversationFlow implements Runnable, CancellationCallback {
		/**
		 * Event id constant.
		 */
		private static final String IID_CONVERSATION = "__httpc_conversation";

		/**
		 * Event id constant.
		 */
		private static final String IID_CONVERSATION_ITER = "__httpc_conversationIteration";

		/**
		 * Event id constant.
		 */
		private static final String IID_REQFILTERS = "__httpc_requestFilterChain";

		/**
		 * Event id constant.
		 */
		private static final String IID_RESPFILTERS = "__httpc_responseFilterChain";

		/**
		 * Event id constant.
		 */
		private static final String IID_REQTRANSMIT = "__httpc_transmitRequest";

		/**
		 * Event id constant.
		 */
		private static final String IID_NETWORK = "__httpc_network";

		/**
		 * Event id constant.
		 */
		private static final String IID_RESPPROCESS = "__httpc_responsePreProcess";

		/**
		 * Event id constant.
		 */
		private static final String IID_RESPEVAL = "_httpc_responseFinalEval";

		/**
		 * The managed HTTP conversation reference.
		 */
		private final HttpConversationImpl conversation;

		/**
		 * Remaining restarts during the conversation.
		 */
		private int restartCount;

		/**
		 * State boolean, that tells that the conversation has been canceled by some external thread.
		 */
		private volatile boolean cancelledExternally;

		/**
		 * The request headers of the conversation to which modifications are being allowed.
		 */
		private final Map<String, String> requestHeaders;

		/**
		 * Use map for request parameters used for opening the connection only.
		 */
		private final Map<String, String> requestParameters;

		/**
		 * Context of this conversation.
		 */
		private final ContextImpl conversationContext = new ContextImpl(IContext.Scope.CONVERSATION);

		/**
		 * Integer used for HTTP conversation transmission metrics.
		 */
		private long responseByteCount;

		/**
		 * E2E trace request.
		 */
		private E2ETraceRequest traceRequest;

		/**
		 * E2E trace information.
		 */
		private TraceInfo traceInfo;

		/**
		 * Log tag that in addition contains the ID of this conversation as prefix.
		 */
		private final String logTag = "[Conversation -" + CONVERSATION_ID.getAndIncrement() + "] ";

		/**
		 * Boolean tells that request headers and parameters are modifiable by the request listener.
		 */
		private boolean requestHeadersParamsModifiable = true;

		/**
		 * Log debug enabled.
		 */
		private final boolean logDebugEnabled;

		/**
		 * Log warning enabled.
		 */
		private final boolean logWarningEnabled;

		/**
		 * Log error enabled.
		 */
		private final boolean logErrorEnabled;

		/**
		 * List of observers that are currently seen and copied to this instance.
		 */
		private final List<IObserver> observers;
		/**
		 * Trust managers native Java array.
		 */
		private final X509TrustManager[] trustManagers;
		/**
		 * Key managers native Java array.
		 */
		private final X509KeyManager[] keyManagers;

		/**
		 * Constructor used only by the outer HTTP conversation manager.
		 * <p>
		 * The observers, key managers and trust managers of the manager are copied at this point.
		 * </p>
		 *
		 * @param conversation
		 *            the HTTP conversation instance to be made into a controlled execution unit.
		 */
		private ConversationFlow(HttpConversationImpl conversation) {
			this.conversation = conversation;

			// Restarts are counted per flow, so each start of a conversation gets the full
			// allowance.
			this.restartCount = conversation.getMaximumRestarts();
			this.requestHeaders = conversation.getRequestHeaders();
			this.requestParameters = conversation.getRequestParameters();

			this.conversationContext.name = conversation.getName();

			this.logDebugEnabled = ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel());
			this.logWarningEnabled = ClientLogLevel.WARNING.isEnabled(logger.getLogLevel());
			this.logErrorEnabled = ClientLogLevel.ERROR.isEnabled(logger.getLogLevel());

			// Determine the array of observers.
			synchronized (HttpConversationManager.this) {
				this.observers = HttpConversationManager.this.observers == null ? null : new ArrayList<IObserver>(
					HttpConversationManager.this.observers);
			}

			// If client certificate observers exist, the key managers are wrapped into instrumented ones.
			Collection<IClientCertificateObserver> ccObservers = this.getObserversByType(IClientCertificateObserver.class);

			/*
			 * We want the key managers reflecting the order the key managers have been created by the caller. We do this also for
			 * making a defensive native array copy.
			 */
			if (HttpConversationManager.this.keyManagers != null) {
				// The key managers are copied into an array, so changes to the manager's list
				// after this point do not affect this flow. Wrapping happens in the copy only.
				this.keyManagers = HttpConversationManager.this.keyManagers.toArray(new X509KeyManager[HttpConversationManager.this.keyManagers.size()]);
				// The wrappers are only added when client certificate observers exist, so without
				// observers the original key managers go to the socket factory unchanged.
				if (!ccObservers.isEmpty()) {
					for (int j = 0; j < this.keyManagers.length; j++) {
						this.keyManagers[j] = new InstrumentedKeyManager(logger, this.logErrorEnabled, getName(), conversation.getName(), conversation.getURL(),
							this.keyManagers[j], ccObservers);
					}
				}
			} else {
				this.keyManagers = null;
			}

			// We use the default trusted credentials (null) or we use the stored trust managers.
			this.trustManagers = HttpConversationManager.this.trustManagers == null ? null : HttpConversationManager.this.trustManagers
				.toArray(new X509TrustManager[HttpConversationManager.this.trustManagers.size()]);
		}

		/**
		 * Cancel invocation by an external thread.
		 * <p>
		 * It comes to no harm if this method is being called more than once.
		 * </p>
		 */
		@Override
		public void cancel() {
			// Cancellation is only a volatile flag. Work already under way is not interrupted, and
			// the flag is checked between stages and between filters.
			this.cancelledExternally = true;
		}

		/**
		 * Returns <code style="color:red;">true</code> if the conversation has been canceled.
		 *
		 * @return <code style="color:red;">true</code> if the conversation has already been canceled and <code
		 *         style="color:red;">false</code> if not.
		 */
		@Override
		public boolean isCancelled() {
			return this.cancelledExternally;
		}

		/**
		 * Run method that executes the conversation flow in an own thread.
		 */
		@Override
		public void run() {
			// The elapsed-time meter is only touched when ETMChecker reports it present, so the
			// flow also runs without it.
			if (ETMChecker.isETMPresent()) {
				ElapsedTimeMeter.getInstance().start(IID_CONVERSATION, "HTTP Conversation Flow", false);
			}
			try {
				/*
				 * The start URL is kept so that a restart requested by a response filter begins again with it, while redirects
				 * continue with the new location.
				 */
				final URL startUrl = this.conversation.getURL();
				if (this.logDebugEnabled) {
					logger.logDebug(logTag + "HTTP conversation has been started. Request URL: " + startUrl);
				}
				URL url = startUrl;
				int redirects = 0;
				// Every pass through the loop is one HTTP exchange. Passes end only by return,
				// restart or redirect, and each starts a new trace request and a new send event.
				for (int i = 1;; i++) {
					//
					// First, process the request entries:
					//
					if (ETMChecker.isETMPresent() && i > 1) {
						ElapsedTimeMeter.getInstance().stop(IID_CONVERSATION_ITER);
					}
					if (ETMChecker.isETMPresent()) {
						ElapsedTimeMeter.getInstance().start(IID_CONVERSATION_ITER, "Iteration no. " + i, false);
					}

					E2ETrace e2eTrace = Supportability.getInstance().getE2ETrace();
					if (e2eTrace != null) {
						traceRequest = e2eTrace.startRequest();
						if (traceRequest != null) {
							traceInfo = traceRequest.getTraceInfo();
							// The byte count is reset only when a trace request exists, because it
							// is used only for tracing.
							this.responseByteCount = 0;
						}
					}
					if (logDebugEnabled) {
						logger.logDebug(logTag + "HTTP request started.", traceInfo);
					}

					HttpURLConnection urlConnection = null;

					SendEvent sendEvent = new SendEvent();

					if (ETMChecker.isETMPresent()) {
						ElapsedTimeMeter.getInstance().start(IID_REQFILTERS, "Request Filter chain execution", false);
					}

					// A request filter result or an external cancellation ends the whole
					// conversation before any connection is opened.
					if (this.filterRequest(sendEvent)) {
						return;
					}

					try {
						if (ETMChecker.isETMPresent()) {
							ElapsedTimeMeter.getInstance().next(IID_REQTRANSMIT, "Request transmission");
						}
						urlConnection = this.transmitRequest(sendEvent, url);
						// A null connection means a listener or external cancellation has already
						// reported the end, so nothing further is reported here.
						if (urlConnection == null) {
							return;
						}

						PrepareResponseResult prepareResponseResult = this.prepareForResponse(urlConnection, sendEvent);

						try {
							//
							// Second, process the response entries:
							//
							if (ETMChecker.isETMPresent()) {
								ElapsedTimeMeter.getInstance().start(IID_RESPFILTERS, "Response Filter chain execution (iteration no. " + i + ")", false);
							}
							// A positive result means the end of the conversation has already been
							// reported, 0 continues and a negative value requests a restart.
							int filterResult = this.filterResponse(prepareResponseResult);
							if (filterResult > 0) {
								return;
							} else if (filterResult < 0) {
								/*
								 * Restart with the start URL.
								 */
								this.requestHeadersParamsModifiable = true;
								// A restart goes back to the start URL even when the current URL
								// came from a redirect, and it reopens the headers and parameters
								// for filters and listeners.
								url = startUrl;
								redirects = 0;
								continue;
							}

							if (ETMChecker.isETMPresent()) {
								ElapsedTimeMeter.getInstance().next(IID_RESPEVAL, "Response final evaluation");
							}
							int status = prepareResponseResult.receiveEvent.getResponseStatusCode();
							// Only 300 to 399 other than 304 count as redirects. A 304 and every
							// other status go to the response listener.
							if (status != HttpURLConnection.HTTP_NOT_MODIFIED && status >= HttpURLConnection.HTTP_MULT_CHOICE
								&& status < HttpURLConnection.HTTP_BAD_REQUEST) {
								/*
								 * A 3xx forwarding re-uses the same HTTP conversation flow with the URL of the Location header.
								 */
								final List<String> redirectURL = prepareResponseResult.receiveEvent.getResponseHeaders().get("Location");
								// Zero or several Location values are treated as an I/O error,
								// which reaches onCommunicationError instead of the response
								// listener.
								if (redirectURL == null || redirectURL.size() != 1) {
									throw new IOException("No or more than one location header in redirect message");
								}
								if (++redirects > MAX_REDIRECTS) {
									throw new IOException("More than " + MAX_REDIRECTS + " redirects");
								}

								// A relative location is resolved against protocol, host and port of the current URL.
								String locRedirectURL = redirectURL.get(0);
								if (locRedirectURL.length() > 0 && locRedirectURL.charAt(0) == '/') {
									// getPort returns -1 when the URL has no explicit port, so the
									// port part is left out and the protocol's default port
									// applies.
									if (url.getPort() > 0) {
										locRedirectURL = url.getProtocol() + "://" + url.getHost() + ":" + url.getPort() + locRedirectURL;
									} else {
										locRedirectURL = url.getProtocol() + "://" + url.getHost() + locRedirectURL;
									}
								}

								url = new URL(locRedirectURL);

								// The whitelist is checked after the location has been resolved,
								// so relative redirects are validated as full URLs. A null
								// whitelist accepts every target.
								if (redirectWhitelist != null && !redirectWhitelist.isValid(url)) {
									throw new InvalidRedirectUrlException(url);
								}

								// Reset the restarted state to allow for the URL being modified again.
								this.requestHeadersParamsModifiable = true;
								// Redirects do not use up restartCount; they have their own limit,
								// MAX_REDIRECTS.
								continue;
							}
							this.processResponse(prepareResponseResult);
							return;
						} finally {
							// This inner finally always records the received byte count, including
							// on restart, redirect and cancellation paths.
							if (traceRequest != null) {
								traceRequest.setByteCountReceived(responseByteCount);
								if (logDebugEnabled) {
									logger.logDebug(logTag + "HTTP response has been processed.", traceInfo);
								}
							}

							// While closing the response stream, we don't want to access cookies.
							SAPCookieManager.getInstance().setAcceptingCookies(false);
							try {
								prepareResponseResult.originalStream.close();
							} finally {
								SAPCookieManager.getInstance().setAcceptingCookies(true);
							}
						}
					} catch (IOException e) {
						if (conversation.flowListener != null) {
							conversation.flowListener.onCommunicationError(e);
						}
						if (logErrorEnabled) {
							logger.logError(logTag + "IOException occured during connecting to the server", e, traceInfo);
						}
						return;
					} finally {
						if (traceRequest != null) {
							traceRequest.endRequest();
							if (logDebugEnabled) {
								logger.logDebug(logTag + "HTTP request finished.", traceInfo);
							}
						}
						if (urlConnection != null) {
							// While cleaning up the connection, we don't want to access cookies.
							SAPCookieManager.getInstance().setAcceptingCookies(false);
							try {
								urlConnection.disconnect();
							} finally {
								SAPCookieManager.getInstance().setAcceptingCookies(true);
							}
						}
					}

				}
			} finally {
				// onCompletion is called exactly once per run, whether the flow returns normally,
				// is cancelled or throws.
				if (conversation.flowListener != null) {
					conversation.flowListener.onCompletion();
				}
				if (this.logDebugEnabled) {
					logger.logDebug(logTag + "HTTP conversation has been ended.");
				}
				if (ETMChecker.isETMPresent()) {
					ElapsedTimeMeter.getInstance().stop(IID_CONVERSATION);
				}
			}
		}

		/**
		 * Checks whether the conversation has been canceled externally.
		 * <p>
		 * If the conversation has been canceled, then the conversation will report the cancellation as external and the cancellation
		 * event is being sent to the conversation flow listener.
		 * </p>
		 *
		 * @return <code style="color:red;">true</code> if the conversation has been canceled, else <code
		 *         style="color:red;">false</code>.
		 */
		private boolean checkExternalCancellation() {

			if (this.cancelledExternally) {

				if (conversation.flowListener != null) {
					// External cancellation carries no result object, so getResult on this event
					// is null.
					conversation.flowListener.onExternalCancellation(new CancellationEvent(null));
				}
				if (logDebugEnabled) {
					logger.logDebug(logTag + "HTTP conversation has been canceled externally.", traceInfo);
				}

				return true;
			}
			return false;
		}

		/**
		 * Sends predefined request headers that have been specified using one of the conversation's header definition methods.
		 * <p>
		 * The <code style="color:red;">Authorization</code> header is only sent to the origin (protocol, host and port) of the
		 * conversation URL and not to other origins reached through redirects.
		 * </p>
		 *
		 * @param urlConnection
		 *            the URL connection.
		 */
		private void sendHeaders(HttpURLConnection urlConnection) {
			// The origin is compared between the conversation URL and the URL actually being
			// opened. After a redirect to another host, port or protocol, the Authorization header
			// is left out while all other headers are still sent.
			final boolean sameOrigin = isSameOrigin(conversation.getURL(), urlConnection.getURL());
			for (Map.Entry<String, String> entry : this.requestHeaders.entrySet()) {
				if (!sameOrigin && "Authorization".equalsIgnoreCase(entry.getKey())) {
					continue;
				}
				urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}

		/**
		 * Returns <code style="color:red;">true</code> if both URLs share protocol, host and port.
		 *
		 * @param first
		 *            the first URL.
		 * @param second
		 *            the second URL.
		 * @return <code style="color:red;">true</code> if both URLs have the same origin, else <code
		 *         style="color:red;">false</code>.
		 */
		private boolean isSameOrigin(URL first, URL second) {
			if (first == null || second == null) {
				// Two null URLs count as the same origin, a single null does not.
				return first == second;
			}
			int firstPort = first.getPort() == -1 ? first.getDefaultPort() : first.getPort();
			int secondPort = second.getPort() == -1 ? second.getDefaultPort() : second.getPort();
			return first.getProtocol().equalsIgnoreCase(second.getProtocol()) && first.getHost().equalsIgnoreCase(second.getHost())
				&& firstPort == secondPort;
		}

		/**
		 * Filters the request and returns <code style="color:red;">true</code> if the request has been rejected either by some
		 * external interception or from some filter itself or when a cancellation that took place has been acknowledged.
		 *
		 * @param sendEvent
		 *            the send event initiating this request filter operation.
		 * @return <code style="color:red;">true</code> if the request has been got rejected for continuation, else <code
		 *         style="color:red;">false</code>.
		 */
		private boolean filterRequest(SendEvent sendEvent) {

			if (requestFilters == null) {
				return false;
			}

			// The chain is pulled by each filter calling filter() on it. A filter that returns
			// without calling it skips the remaining filters. The chain yields null once the
			// filters run out or a cancellation is seen.
			Object result = (new IRequestFilterChain() {

				private final Iterator<IRequestFilter> itRequestFilters = requestFilters.iterator();

				@Override
				public Object filter() {
					if (cancelledExternally) {
						return null;
					}
					if (itRequestFilters.hasNext()) {
						return itRequestFilters.next().filter(sendEvent, this);
					}
					return null;
				}
			}).filter();

			if (this.checkExternalCancellation()) {
				return true;
			}

			if (result != null) {

				if (conversation.flowListener != null) {

					conversation.flowListener.onCancellationByRequestFilter(new CancellationEvent(result));
				}
				if (logDebugEnabled) {
					logger.logDebug(logTag + "HTTP conversation has been canceled by a request filter.", traceInfo);
				}

				return true;
			}
			return false;
		}

		/**
		 * Transmits the request and returns the internal conversation <code style="color:red;">connection</code>.
		 *
		 * @param sendEvent
		 *            the send event initiating this request filter operation.
		 * @param url
		 *            the URL for the transmission.
		 * @return the HTTP URL connection for transmissions or <code style="color:red;">null</code> if the request has been
		 *         canceled.
		 * @throws IOException
		 *             if an error occurs during the connection.
		 */
		private HttpURLConnection transmitRequest(SendEvent sendEvent, URL url) throws IOException {
			if (proxyProviderListener != null) {
				// The proxy is looked up again before every connection, so redirects and restarts
				// may use different proxies.
				conversation.setProxy(proxyProviderListener.onConfigRequired(sendEvent));
			}
			HttpURLConnection connection = conversation.openConnection(requestParameters, url);
			if (logDebugEnabled) {
				logger.logDebug(logTag + "URL connection has been created.", traceInfo);
			}

			if (connection instanceof HttpsURLConnection) {
				HttpsURLConnection httpsConn = (HttpsURLConnection) connection;
				if (hostnameVerifierListener != null) {
					HostnameVerifier hostnameVerifier = hostnameVerifierListener.onConfigRequired(sendEvent);
					// A null verifier or factory from a listener leaves the connection's own
					// default in place.
					if (hostnameVerifier != null) {
						httpsConn.setHostnameVerifier(hostnameVerifier);
					}
				}

				SSLSocketFactory sslSocketFactory = sslSocketFactoryListener.onFactoryNeeded(sendEvent, this.trustManagers,
					this.keyManagers);
				if (sslSocketFactory != null) {
					httpsConn.setSSLSocketFactory(sslSocketFactory);
				}

			}

			final boolean tracing = (traceRequest != null);
			if (tracing) {
				traceRequest.markSending();
			}

			Object stopResult = conversation.requestListener != null ? conversation.requestListener.onRequestHeaderSending(sendEvent) : null;
			// A listener result is ignored when the send event already shows an external
			// cancellation, and the external-cancellation check further down reports the end
			// instead.
			if (!sendEvent.isCancelledExternally() && stopResult != null) {

				if (conversation.flowListener != null) {

					conversation.flowListener.onCancellationByRequestListener(new CancellationEvent(stopResult));
				}
				if (logDebugEnabled) {
					logger.logDebug(logTag + "HTTP conversation has been canceled by a request listener.", traceInfo);
				}
				connection.disconnect();
				return null;
			}

			// Set flag that the request headers and params are not modifiable anymore.
			this.requestHeadersParamsModifiable = false;

			// The tracing and correlation headers are added after onRequestHeaderSending. The
			// request listener therefore never sees them, but they are sent and recorded by
			// tracing.
			if (tracing) {
				// Add SAP and Correlation ID headers to HTTP headers
				requestHeaders.put("SAP-PASSPORT", traceRequest.getPassportHttpHeader());
				requestHeaders.put("X-CorrelationID", traceRequest.getCorrelationIDHttpHeader());
			}

			// Add the client log correlation id to the request headers.
			requestHeaders.put("X-SAP-CorrelationID", Supportability.getInstance().getClientLogManager(context)
				.getSMPCorrelationId());

			this.sendHeaders(connection);

			// A body stream is only opened when the connection has doOutput set. Otherwise the
			// transmit event carries a null stream and a null writer.
			OutputStream outputStream = connection.getDoOutput() ? connection.getOutputStream() : null;
			HttpRequestOutputStream httpOutputStream = outputStream != null ? new HttpRequestOutputStream(this, outputStream) : null;
			OutputStreamWriter writer = null;
			if (outputStream != null) {
				// It depends on the Content-Type specified in headers, how we will write out the byte stream.
				String contentTypeHeader = requestHeaders.get("Content-Type");
				if (contentTypeHeader != null) {
					// Only the media type and the first "charset=" parameter are passed to the
					// pattern. Other parameters are dropped, so for example "text/xml; q=1;
					// charset=utf-8" becomes "text/xml; charset=utf-8".
					String[] splitContentType = contentTypeHeader.split(";");
					String contentType = null;
					if (splitContentType.length > 0) {
						contentType = splitContentType[0];
						int index = 1;
						while (index < splitContentType.length) {
							if (splitContentType[index].trim().startsWith("charset=")) {
								contentType += ";" + splitContentType[index];
								break;
							}
							index += 1;
						}
						Matcher contentTypeMatcher = CONTENT_TYPE_VALUES_REGEX.matcher(contentType);
						if (contentTypeMatcher.matches()) {
							String charsetName = contentTypeMatcher.group(2);
							if (charsetName == null) {
								charsetName = contentTypeMatcher.group(3);
							}
							if (charsetName != null) {
								// Upper-casing only normalises the name for lookup. Charset
								// lookups ignore case anyway.
								charsetName = charsetName.toUpperCase();
							} else if (contentType.startsWith("text/")) {
								charsetName = "ISO-8859-1";
							}
							if (charsetName != null) {
								try {
									// An unsupported but well-formed name leaves the writer null
									// without a warning. Only a malformed name is logged.
									if (Charset.isSupported(charsetName)) {
										Charset charset = Charset.forName(charsetName);
										writer = new OutputStreamWriter(httpOutputStream, charset);
									}
								} catch (IllegalCharsetNameException e) {
									if (logWarningEnabled) {
										logger.logWarning(logTag + "HTTP request Content-type charsetName was =\"" + charsetName
											+ "\" that is illegal", e, traceInfo);
									}
								}
							}
						}
					}
				}
			}

			TransmitEvent transmitEvent = new TransmitEvent(httpOutputStream, writer);

			// Cancellation is checked again just before the body is written, because the request
			// listener or another thread may have cancelled after the header phase.
			if (this.checkExternalCancellation()) {
				if (outputStream != null) {
					outputStream.close();
				}
				connection.disconnect();
				return null;
			}

			if (tracing) {
				String requestLine = connection.getRequestMethod() + " " + url.toExternalForm() + " HTTP/1.1";
				traceRequest.setRequestLine(requestLine);
				traceRequest.setRequestHeaders(requestHeaders);
				if (logDebugEnabled) {
					logger.logDebug(logTag + "URL connection has been created.", traceInfo);
				}
			}

			Object bodyResult = null;
			boolean canceledByRequestListener = false;

			try {
				bodyResult = conversation.requestListener != null ? conversation.requestListener.onRequestBodySending(transmitEvent)
					: null;

			} catch (CancellationException e) {
				canceledByRequestListener = true;
				if (logDebugEnabled) {
					logger.logDebug(logTag + "HTTP request has been canceled.", e, traceInfo);
				}
			} finally {
				// The writer is flushed before the raw stream, so characters still buffered in the
				// encoder reach the connection before it is closed.
				if (writer != null) {
					writer.flush();
				}

				if (outputStream != null) {
					if (tracing) {
						// The sent byte count comes from the counting wrapper, so it holds what
						// the listener wrote through the event, not what the connection added.
						traceRequest.setByteCountSent(httpOutputStream.getByteCounter());
					}
					outputStream.flush();
					outputStream.close();
				} else if (tracing) {
					traceRequest.setByteCountSent(0);
				}

				if (canceledByRequestListener) {

					if (conversation.flowListener != null) {

						conversation.flowListener.onCancellationByRequestListener(new CancellationEvent(null));
					}
					if (logDebugEnabled) {
						logger.logDebug(logTag + "HTTP conversation has been canceled by a request listener.", traceInfo);
					}
					connection.disconnect();
				}

			}

			if (canceledByRequestListener) {
				return null;
			}

			if (bodyResult != null) {
				if (conversation.flowListener != null) {

					conversation.flowListener.onCancellationByRequestListener(new CancellationEvent(bodyResult));
				}
				if (logDebugEnabled) {
					logger.logDebug(logTag + "HTTP conversation has been canceled by a request listener.", traceInfo);
				}
				connection.disconnect();
				return null;
			} else {
				// Proceed to invoke the response headers receiving.
				return connection;
			}
		}

		/**
		 * Prepares from the URL connection the response part.
		 * <p>
		 * The response part creates the receiving stream for the incoming response data and the call returns the internal receiving
		 * stream encapsulation object consisting of it's events enclosed.
		 * </p>
		 *
		 * @param urlConnection
		 *            the URL connection to point at for preparing the data for the response part that will take place during the
		 *            process invocation.
		 * @param sendEvent
		 *            the previous send event.
		 * @return the prepared response.
		 * @throws IOException
		 *             if an I/O error occurs.
		 */
		private PrepareResponseResult prepareForResponse(HttpURLConnection urlConnection, SendEvent sendEvent) throws IOException {
			if (ETMChecker.isETMPresent()) {
				ElapsedTimeMeter.getInstance().next(IID_NETWORK, "Network transmission");
			}
			urlConnection.connect();
			if (this.logDebugEnabled) {
				logger.logDebug(logTag + "URL connection has been established to the server.", traceInfo);
			}

			final int responseCode = urlConnection.getResponseCode();

			boolean tracing = (traceRequest != null);
			if (tracing) {
				traceRequest.markSent();
				if (logDebugEnabled) {
					logger.logDebug(logTag + "HTTP request has been marked as sent.", traceInfo);
				}
			}
			if (this.logDebugEnabled) {
				logger.logDebug(logTag + "HTTP response code = " + responseCode, traceInfo);
			}

			if (tracing) {
				traceRequest.setReturnCode("" + responseCode);
				traceRequest.markReceiving();
			}

			// From status 400 upward the error stream is read instead of the input stream, so
			// error bodies reach filters and listeners instead of throwing. getErrorStream may
			// return null when there is no body.
			final InputStream errorResponseStream = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST ? urlConnection.getErrorStream()
				: urlConnection.getInputStream();

			if (ETMChecker.isETMPresent()) {
				ElapsedTimeMeter.getInstance().next(IID_RESPPROCESS, "Response processing");
			}

			InputStream inputStream;
			if (tracing) {
				// Byte counting sits below the buffer, so it counts bytes taken from the network
				// once, even when filters reread the buffered data.
				inputStream = new MonitoringInputStream(errorResponseStream);
			} else
				inputStream = errorResponseStream;

			// The 8192-byte linear buffer is what gives response filters mark/reset and lets the
			// charset detector look ahead before the listener reads.
			LinearBufferedInputStream bufferedInputStream = new LinearBufferedInputStream(inputStream, 8192);

			if (tracing) {
				traceRequest.markReceived();
			}

			HttpResponseInputStream httpResponseStream = new HttpResponseInputStream(this, bufferedInputStream);

			final String contentType = urlConnection.getHeaderField("Content-Type");

			if (this.logDebugEnabled) {
				logger.logDebug(logTag + "Inspecting Content-Type header for charset: " + contentType, traceInfo);
			}

			// Reader for the receive event; it stays null if no charset can be determined.
			InputStreamReader reader = null;

			String detectedContentType = null;
			String detectedCharset = null;

			if (contentType != null) {
				// Splitting the contentType; we get the first one as contentType and append the first charset parameter after it.
				String[] splitContentType = contentType.split(";");
				if (splitContentType.length > 0) {
					detectedContentType = splitContentType[0];
					int index = 1;
					while (index < splitContentType.length) {
						if (splitContentType[index].trim().startsWith("charset=")) {
							detectedContentType += ";" + splitContentType[index];
							break;
						}
						index += 1;
					}
					Matcher contentTypeMatcher = CONTENT_TYPE_VALUES_REGEX.matcher(detectedContentType);
					if (contentTypeMatcher.matches()) {
						// From here detectedContentType holds only the media type, for example
						// "text/html". When the pattern does not match, it keeps the raw first
						// segment including any charset part.
						detectedContentType = contentTypeMatcher.group(1);

						// Extract the charset from the header; if that fails, use ISO-8859-1 if the content type is text/*.
						detectedCharset = contentTypeMatcher.group(2);
						if (detectedCharset == null) {
							detectedCharset = contentTypeMatcher.group(3);
						}
						if (detectedCharset != null) {
							detectedCharset = detectedCharset.toUpperCase();
						} else if (detectedContentType.startsWith("text/")) {
							detectedCharset = "ISO-8859-1";
						}

						if (detectedCharset != null) {
							try {
								if (Charset.isSupported(detectedCharset)) {
									Charset charset = Charset.forName(detectedCharset);
									reader = new InputStreamReader(httpResponseStream, charset);
								}
							} catch (IllegalCharsetNameException e) {
								if (logWarningEnabled) {
									logger.logWarning(logTag + "HTTP response Content-type charsetName was =\"" + detectedCharset
										+ "\" that is illegal", e, traceInfo);
								}
							}
						}
					}
				}
			}

			if (this.logDebugEnabled) {
				if (detectedCharset != null) {
					logger.logDebug(logTag + "Charset after inspection of Content-Type header: " + detectedCharset, traceInfo);
				} else {
					logger.logDebug(logTag + "No charset could be detected from the Content-Type header.", traceInfo);
				}
			}

			if (tracing) {
				Map<String, List<String>> respHeadersMap = urlConnection.getHeaderFields();
				Map<String, String> respHeaders = new HashMap<String, String>();
				for (String key : respHeadersMap.keySet()) {
					respHeaders.put(key, respHeadersMap.get(key).toString());
				}
				traceRequest.setResponseHeaders(respHeaders);
			}

			CompositeTextBasedResponseDetector detector = this.conversation.internalGetTextBasedResponseDetector();

			// The detector only runs when the header gave no usable charset. Its result does not
			// change detectedContentType.
			if (reader == null && detector != null) {

				if (this.logDebugEnabled) {
					logger.logDebug(logTag + "Attempting charset recognition using charset detector.", traceInfo);
				}

				// The detector is given the buffered stream so it can peek at the start of the
				// body. The receive event built for detection is thrown away afterwards.
				detector.useInputStream(bufferedInputStream);
				URL responseUrl = urlConnection.getURL();
				Map<String, List<String>> responseHeaders = urlConnection.getHeaderFields();

				ReceiveEvent receiveEvent = new ReceiveEvent(sendEvent, responseUrl, responseCode, detectedContentType,
					responseHeaders,
					httpResponseStream, null);

				Charset charset = detector.performDetection(receiveEvent);
				if (charset != null) {
					reader = new InputStreamReader(httpResponseStream, charset);
					if (this.logDebugEnabled) {
						logger.logDebug(logTag + "Detected charset using detector: " + charset, traceInfo);
					}
				} else if (logDebugEnabled) {
					logger.logDebug(logTag + "No charset could be detected using detector", traceInfo);
				}
			}

			// Either the reader is still a null pointer or the reader has been populated using the input stream reader.
			URL respondUrl = urlConnection.getURL();
			Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
			// The event passed on is always rebuilt, with the same stream and the reader that was
			// finally chosen, which may be null.
			ReceiveEvent receiveEvent = new ReceiveEvent(sendEvent, respondUrl, responseCode, detectedContentType, headerFields, httpResponseStream,
				reader);

			// The buffered stream is kept as originalStream so filters can reset it and the flow
			// closes it in run.
			return new PrepareResponseResult(bufferedInputStream, receiveEvent);
		}

		/**
		 * Filters the response.
		 * <p>
		 * A {@link IResponseFilter#RESTART_SIGNAL} result requests a restart, which is granted until the maximum restarts have been
		 * reached; then the conversation flow listener is informed and the conversation ends.
		 * </p>
		 *
		 * @param prepareResponseResult
		 *            the result object.
		 * @return <code style="color:red;">0</code> if the result object has not been marked for restart, <code
		 *         style="color:red;">+1</code> if the result object has been marked for cancellation, else <code
		 *         style="color:red;">-1</code> if the result object has been marked for restart.
		 * @throws IOException
		 *             if the response input stream cannot be reset.
		 */
		private int filterResponse(PrepareResponseResult prepareResponseResult) throws IOException {

			if (responseFilters == null) {
				return 0;
			}

			if (logDebugEnabled) {
				logger.logDebug(logTag + "Invoking request filter chain.", traceInfo);
			}

			final ReceiveEvent receiveEvent = prepareResponseResult.receiveEvent;
			// The same pull model applies as for request filters, with the stream reset around
			// each filter.
			Object result = (new IResponseFilterChain() {

				private final Iterator<IResponseFilter> itResponseFilters = responseFilters.iterator();
				private boolean first = true;

				@Override
				public Object filter() throws IOException {
					if (cancelledExternally) {
						return null;
					}
					if (itResponseFilters.hasNext()) {
						// The first filter starts from the stream as prepared. Every later filter
						// is reset to the mark set by the filter before it, which is the position
						// the first filter started from.
						if (first) {
							first = false;
						} else {
							/*
							 * All subsequent filters but the first should be given a stream that is at position zero
							 */
							prepareResponseResult.originalStream.reset();
						}
						// Marking with Integer.MAX_VALUE keeps every byte a filter reads
						// replayable, so each filter sees the body from the same start position.
						// It also means a filter that reads the whole body keeps all of it
						// buffered.
						prepareResponseResult.originalStream.mark(Integer.MAX_VALUE);
						try {
							return itResponseFilters.next().filter(receiveEvent, this);
						} finally {
							// The reset in finally runs even when a filter throws, so the stream
							// is back at the mark before the exception leaves the chain or the
							// next stage reads.
							prepareResponseResult.originalStream.reset();
						}
					}
					return null;
				}
			}).filter();
			if (logDebugEnabled) {
				logger.logDebug(logTag + "Finished request filter chain.", traceInfo);
			}

			// A cancellation during the filter chain wins over any filter result, including a
			// restart request.
			if (this.checkExternalCancellation()) {
				return 1;
			}

			// The check compares by identity with RESTART_SIGNAL, so an equal but different object
			// counts as an ordinary cancellation result.
			if (result == IResponseFilter.RESTART_SIGNAL) {
				// restartCount starts at the conversation's maximum and is decremented per granted
				// restart. With a maximum of 3, the fourth restart request ends the conversation,
				// with 0 the first one does.
				if (this.restartCount == 0) {

					if (conversation.flowListener != null) {
						conversation.flowListener.onMaximumRestartsReached(new CancellationEvent(result));
					}
					if (logDebugEnabled) {
						logger.logDebug(logTag + "HTTP conversation restart maximum (" + conversation.getMaximumRestarts()
							+ ") reached.", traceInfo);
					}

					return 1;
				} else {

					/*
					 * Restart condition.
					 */
					--this.restartCount;

					/*
					 * The restart is being taken care of in the execution cycle.
					 */
					return -1;
				}
			} else if (result != null) {
				if (conversation.flowListener != null) {
					conversation.flowListener.onCancellationByResponseFilter(new CancellationEvent(result));
				}
				if (logDebugEnabled) {
					logger.logDebug(logTag + "HTTP conversation has been canceled by a response filter.", traceInfo);
				}

				return 1;
			}
			return 0;
		}

		/**
		 * Passes the receive event to the response listener of the conversation unless the conversation has been canceled.
		 *
		 * @param result
		 *            the prepare response result object.
		 * @throws IOException
		 *             if an I/O error occurs.
		 */
		@SuppressWarnings("deprecation")
		private void processResponse(PrepareResponseResult result) throws IOException {
			if (this.checkExternalCancellation()) {
				return;
			}
			// The response listener is called without a null check, so every conversation that
			// gets this far needs one.
			conversation.responseListener.onResponseReceived(result.receiveEvent);
		}

		/**
		 * Returns the observers, which are of a certain type.
		 *
		 * @param <T>
		 *            the generic type instance.
		 * @param observerClass
		 *            the observer class representing either the immediate observer or a class of it.
		 * @return the select list of observers for a certain type, which could be empty.
		 */
		private <T extends IObserver> Collection<T> getObserversByType(Class<T> observerClass) {
			// An empty list is returned instead of null, so callers can iterate without a null
			// check.
			if (this.observers == null) {
				return new ArrayList<T>();
			} else if (observerClass == null) {
				// Without an observer type all observers are returned.
				@SuppressWarnings("unchecked")
				Collection<T> allObservers = (Collection<T>) (Collection<?>) this.observers;
				return new ArrayList<T>(allObservers);
			}
			List<T> observers = new ArrayList<T>();
			for (IObserver observer : this.observers) {
				// isAssignableFrom also picks up subclasses and implementers, so one observer can
				// be returned for several requested types.
				if (observerClass.isAssignableFrom(observer.getClass())) {
					@SuppressWarnings("unchecked")
					T observed = (T) observer;
					observers.add(observed);
				}
			}
			return observers;
		}

		/**
		 * A monitoring filter input stream, which counts the bytes that are received over this communication channel.
		 */
		private final class MonitoringInputStream extends FilterInputStream {

			/**
			 * Constructor with protected modifier that creates a new filter input stream with an underlying stream for monitoring the
			 * byte count transmissions.
			 *
			 * @param in
			 *            the underlying stream.
			 */
			protected MonitoringInputStream(InputStream in) {
				super(in);
			}

			/*
			 * (non-Javadoc)
			 *
			 * @see java.io.FilterInputStream#read()
			 */
			@Override
			public int read() throws IOException {
				int v = in.read();
				// read() returns -1 at the end of the stream, which is not a byte and is not
				// counted.
				if (v >= 0) {
					responseByteCount++;
				}
				return v;
			}

			/*
			 * (non-Javadoc)
			 *
			 * @see java.io.FilterInputStream#read(byte[], int, int)
			 */
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int v = in.read(b, off, len);
				// Only positive counts are added. A -1 end-of-stream marker must not lower the
				// total.
				if (v > 0) {
					responseByteCount += v;
				}
				return v;
			}
		}

		/**
		 * Response state from a previous stage of the HTTP conversation.
		 */
		private final class PrepareResponseResult {
			/**
			 * Original input stream as the root of the list of streams.
			 */
			private final InputStream originalStream;

			/**
			 * Receive event.
			 */
			private final ReceiveEvent receiveEvent;

			/**
			 * Constructor with private modifier.
			 *
			 * @param originalStream
			 *            the original stream as root.
			 * @param receiveEvent
			 *            the receive event.
			 */
			private PrepareResponseResult(InputStream originalStream, ReceiveEvent receiveEvent) {
				this.originalStream = originalStream;
				this.receiveEvent = receiveEvent;
			}
		}

		/**
		 * Base event class for conversation flow events.
		 * <p>
		 * Common accessor methods for events that extend this class are shown below:
		 * </p>
		 *
		 * <ul>
		 * <li><b><code style=
		 * "color:red;">isCancelledExternally</code></b></li>
		 * <li><b><code style=
		 * "color:red;">getManagerContext</code></b></li>
		 * <li><b><code style=
		 * "color:red;">getConversationContext</code></b></li>
		 * <li><b><code style=
		 * "color:red;">getObserversByType</code></b></li>
		 * </ul>
		 */
		private class BaseEvent implements IBaseEvent {

			/**
			 * Tells if the conversation has been cancelled externally.
			 *
			 * @return <code style="color:red;">true</code> if the conversation has been cancelled, otherwise <code
			 *         style="color:red;">false</code>.
			 */
			@Override
			public final boolean isCancelledExternally() {
				return ConversationFlow.this.cancelledExternally;
			}

			/**
			 * Returns the context of connection manager of the conversation. You should not keep the context information longer then
			 * the conversation exists. It's also not recommended to share data via the context between conversations.
			 *
			 * @return Returns the context object for the manager scope.
			 */
			@Override
			public final IContext getManagerContext() {
				return managerContext;
			}

			/**
			 * Returns the context of the whole conversation. You should not keep the conversation context once the conversation exists.
			 * For sharing data across conversations you can use {@link #getManagerContext()} but make sure that there will be no side
			 * effects.
			 *
			 * @return Returns the context object for the conversation scope.
			 */
			@Override
			public final IContext getConversationContext() {
				return conversationContext;
			}

			/**
			 * Returns the observers by type as filtered list of the observers that were registered for the HTTP conversation manager
			 * when this conversation was started.
			 *
			 * @param <T>
			 *            the generic type instance of the observer to look for.
			 * @param observerClass
			 *            the observer class that might then be observed by the conversation.
			 * @return all observers, matching the observed type.
			 */
			@Override
			public <T extends IObserver> Collection<T> getObserversByType(Class<T> observerClass) {
				return ConversationFlow.this.getObserversByType(observerClass);
			}

		}

		/**
		 * Send event representing the modifiable request headers and request parameters.
		 */
		private class SendEvent extends BaseEvent implements ISendEvent {

			/**
			 * Returns the url of the HTTP request.
			 *
			 * @return the URL of the conversation.
			 */
			@Override
			public final URL getRequestURL() {
				return conversation.getURL();
			}

			/**
			 * Returns all HTTP request headers as a map.
			 * <p>
			 * The map is modifiable only until the request headers are being sent.
			 * </p>
			 *
			 * @return the HTTP request headers as map object.
			 */
			@Override
			public Map<String, String> getRequestHeaders() {
				return new InternalMap<String, String>(requestHeaders);
			}

			/**
			 * Returns all request parameters set for an HTTP request.
			 * <p>
			 * The map is modifiable only until the request headers are being sent.
			 * </p>
			 *
			 * @return the request parameters.
			 * @see IHttpConversation#setRequestParameters(Map)
			 * @see IHttpConversation#setRequestParameter(String, String)
			 */
			@Override
			public Map<String, String> getRequestParameters() {
				return new InternalMap<String, String>(requestParameters);
			}

			@Override
			public HttpMethod getMethod() {
				return conversation.getMethod();
			}

			/**
			 * Internal map class implementation.
			 *
			 * @param <K>
			 *            the generic type for the key type.
			 * @param <V>
			 *            the generic type for the value type.
			 */
			private class InternalMap<K, V> implements Map<K, V> {
				/**
				 * Actual map instance.
				 */
				private final Map<K, V> originalMap;

				/**
				 * The unmodifiable version, which is used as soon as <code
				 * style="color:red;">requestHeadersParamsModifiable</code> is turned to <code style="color:red;">false</code>.
				 *
				 * @see ConversationFlow#requestHeadersParamsModifiable
				 */
				private final Map<K, V> closedMap;

				/**
				 * Constructor.
				 *
				 * @param originalMap
				 *            actual map.
				 */
				private InternalMap(Map<K, V> originalMap) {
					this.originalMap = originalMap;
					this.closedMap = Collections.unmodifiableMap(originalMap);
				}

				/*
				 * (non-Javadoc)
				 *
				 * @see java.util.Map#clear()
				 */
				@Override
				public void clear() {
					this.getMap().clear();
				}

				/*
				 * (non-Javadoc)
				 *
				 * @see java.util.Map#containsKey(java.lang.Object)
				 */
				@Override
				public boolean containsKey(Object key) {
					return this.getMap().containsKey(key);
				}

				/*
				 * (non-Javadoc)
				 *
				 * @see java.util.Map#containsValue(java.lang.Object)
				 */
				@Override
				public boolean containsValue(Object value) {
					return this.getMap().containsValue(value);
				}

				/*
				 * (non-Javadoc)
				 *
				 * @see java.util.Map#entrySet()
				 */
				@Override
				public Set<java.util.Map.Entry<K, V>> entrySet() {
					return this.getMap().entrySet();
				}

				/*
				 * (non-Javadoc)
				 *
				 * @see java.util.Map#equals(java.lang.Object)
				 */
				@Override
				public boolean equals(Object o) {
					return this.getMap().equals(o);
				}

				/*
				 * (non-Javadoc)
				 *
				 * @see java.util.Map#get(java.lang.Object)
				 */
				@Override
				public V get(Object key) {
					return this.getMap().get(key);
				}

				/*
				 * (non-Javadoc)
				 *
				 * @see java.util.Map#hashCode()
				 */
				@Override
				public int hashCode() {
					return this.getMap().hashCode();
				}

				/*
				 * (non-Javadoc)
				 *
				 * @see java.util.Map#isEmpty()
				 */
				@Override
				public boolean isEmpty() {
					return this.getMap().isEmpty();
				}

				/*
				 * (non-Javadoc)
				 *
				 * @see java.util.Map#keySet()
				 */
				@Override
				public Set<K> keySet() {
					return this.getMap().keySet();
				}

				/*
				 * (non-Javadoc)
				 *
				 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
				 */
				@Override
				public V put(K key, V value) {
					return this.getMap().put(key, value);
				}

				/*
				 * (non-Javadoc)
				 *
				 * @see java.util.Map#putAll(java.util.Map)
				 */
				@Override
				public void putAll(Map<? extends K, ? extends V> map) {
					this.getMap().putAll(map);
				}

				/*
				 * (non-Javadoc)
				 *
				 * @see java.util.Map#remove(java.lang.Object)
				 */
				@Override
				public V remove(Object key) {
					return this.getMap().remove(key);
				}

				/*
				 * (non-Javadoc)
				 *
				 * @see java.util.Map#size()
				 */
				@Override
				public int size() {
					return this.getMap().size();
				}

				/*
				 * (non-Javadoc)
				 *
				 * @see java.util.Map#values()
				 */
				@Override
				public Collection<V> values() {
					return this.getMap().values();
				}

				/**
				 * Returns either the original map or the closed map representation. The latter one will be returned once the
				 * request headers and request parameters are not modifiable anymore.
				 *
				 * @return the real or the closed map.
				 */
				private Map<K, V> getMap() {
					// The choice is made on every call. A map obtained early becomes read-only
					// once the headers are sent and writable again after a restart or redirect.
					// Iterators and views taken earlier keep whichever map was current at that
					// time.
					return requestHeadersParamsModifiable ? this.originalMap : this.closedMap;
				}
			}
		}

		/**
		 * A transmit event is a send event that provides the {@link OutputStream} and, if a charset could be determined, the
		 * {@link OutputStreamWriter} for writing the request body.
		 */
		private final class TransmitEvent extends SendEvent implements ITransmitEvent {
			/**
			 * The current set transmit stream.
			 */
			private final OutputStream stream;

			/**
			 * The writer returned, if it could be created.
			 */
			private final OutputStreamWriter writer;

			/**
			 * Constructor.
			 *
			 * @param stream
			 *            the request stream.
			 * @param writer
			 *            the request writer.
			 */
			private TransmitEvent(OutputStream stream, OutputStreamWriter writer) {
				this.stream = stream;
				this.writer = writer;

			}

			@Override
			public OutputStream getStream() {
				return this.stream;
			}

			@Override
			public OutputStreamWriter getWriter() {
				return this.writer;
			}

		}

		/**
		 * Receive event giving access to the response stream and information about the response.
		 */
		private final class ReceiveEvent extends BaseEvent implements IReceiveEvent {

			/**
			 * Response URL.
			 */
			private final URL responseUrl;

			/**
			 * Response status code.
			 *
			 * @see HttpURLConnection
			 */
			private final int responseStatusCode;

			/**
			 * Response content type.
			 */
			private final String responseContentType;

			/**
			 * Response headers map.
			 */
			private final Map<String, List<String>> responseHeaders;

			/**
			 * Response input stream.
			 */
			private final InputStream stream;

			/**
			 * The options input stream reader.
			 */
			private final InputStreamReader reader;

			/**
			 * The original send event.
			 */
			private final ISendEvent sendEvent;

			/**
			 * Constructor with private modifier. Arguments provide instances suitable for reference assignment.
			 *
			 * @param sendEvent
			 *            The original send event that caused this receive event.
			 * @param responseUrl
			 *            Response URL.
			 * @param responseStatusCode
			 *            Response code.
			 * @param responseContentType
			 *            Response content type.
			 * @param responseHeaders
			 *            Response headers map.
			 * @param stream
			 *            Response input stream.
			 * @param reader
			 *            Response reader.
			 * @throws IOException
			 */
			private ReceiveEvent(ISendEvent sendEvent, URL responseUrl, int responseStatusCode, String responseContentType,
				Map<String, List<String>> responseHeaders, InputStream stream, InputStreamReader reader) throws IOException {
				this.sendEvent = sendEvent;
				this.responseUrl = responseUrl;
				this.responseStatusCode = responseStatusCode;
				this.responseContentType = responseContentType;
				/*
				 * The response headers are looked up case-insensitively; a null header key is stored as an empty string.
				 */

				this.responseHeaders = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);

				for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
					this.responseHeaders.put(entry.getKey() == null ? "" : entry.getKey(), entry.getValue());
				}
				this.stream = stream;
				this.reader = reader;
			}

			/**
			 * Returns the {@link ISendEvent} event that has triggered the request phase of this response.
			 *
			 * @return the original send event.
			 */
			@Override
			public ISendEvent getSendEvent() {
				return this.sendEvent;
			}

			/**
			 * Returns the URL of the HTTP connection.
			 *
			 * @return URL.
			 */
			@Override
			public URL getResponseURL() {
				return this.responseUrl;
			}

			/**
			 * Returns the HTTP response status code (see {@link HttpURLConnection}).
			 *
			 * @return HTTP response code.
			 */
			@Override
			public int getResponseStatusCode() {
				return this.responseStatusCode;
			}

			/**
			 * Returns all response headers from the server side.
			 *
			 * @return a list of all HTTP response headers as {@link Map}, addressed by the String header key and mapped to it's value.
			 */
			@Override
			public Map<String, List<String>> getResponseHeaders() {
				return this.responseHeaders;
			}

			/**
			 * Returns the {@link InputStream} for receiving the HTTP response body data from the server.
			 *
			 * @return an {@link InputStream} for reading the received byte data.
			 */
			@Override
			public InputStream getStream() {
				return this.stream;
			}

			/**
			 * Returns an {@link InputStreamReader} for reading the received text based data from the server.
			 *
			 * @return an {@link InputStreamReader}.
			 */
			@Override
			public InputStreamReader getReader() {
				return this.reader;
			}

			/**
			 * Returns the content type specified in the response headers of the server or <code style="color:red;">null</code> if the
			 * header was not present.
			 *
			 * @return the content type of the response data.
			 */
			@Override
			public String getContentType() {
				return responseContentType;
			}

		}

		/**
		 * Cancellation event carrying the result that caused the cancellation.
		 */
		@SuppressWarnings("deprecation")
		private final class CancellationEvent extends BaseEvent implements ICancellationEvent {

			private final Object result;

			private CancellationEvent(Object result) {
				this.result = result;
			}

			@Override
			public Object getResult() {
				return result;
			}
		}
	}
	/**
	 * Key manager that delegates to another {@link X509KeyManager} and informs the client certificate observers whenever a client
	 * alias has been chosen.
	 */
	private static class InstrumentedKeyManager implements X509KeyManager {
		/**
		 * Client logger instance.
		 */
		private final ClientLogger logger;
		/**
		 * Log error enabled.
		 */
		private final boolean logErrorEnabled;

		private final String managerName;
		private final String conversationName;
		private final URL requestUrl;
		private final X509KeyManager keyManager;
		private final Collection<IClientCertificateObserver> observers;

		/**
		 * Constructor with private modifier that fills the instrumented key manager.
		 *
		 * @param keyManager
		 *            key manager as delegate.
		 * @param observers
		 *            observers to be informed during certificate observation.
		 */
		private InstrumentedKeyManager(ClientLogger logger, boolean logErrorEnabled, String managerName, String conversationName, URL requestUrl,
			X509KeyManager keyManager, Collection<IClientCertificateObserver> observers) {
			this.logger = logger;
			this.logErrorEnabled = logErrorEnabled;
			this.managerName = managerName;
			this.conversationName = conversationName;
			this.requestUrl = requestUrl;
			this.keyManager = keyManager;
			this.observers = observers;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * javax.net.ssl.X509KeyManager#chooseClientAlias(java.lang.String[],
		 * java.security.Principal[], java.net.Socket)
		 */
		@Override
		public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
			String alias = this.keyManager.chooseClientAlias(keyType, issuers, socket);
			// Observers are only told about a chosen alias. An exception in one observer is logged
			// and does not stop the others or the handshake.
			if (alias != null) {
				for (IClientCertificateObserver observer : observers) {
					try {
						observer.observeClientCertificate(managerName, conversationName, requestUrl, keyManager, alias);
					} catch (Exception e) {
						if (this.logErrorEnabled) {
							logger.logError("Error occured when invoking client certificate observer: " + observer, e);
						}
					}
				}
			}
			return alias;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * javax.net.ssl.X509KeyManager#chooseServerAlias(java.lang.String,
		 * java.security.Principal[], java.net.Socket)
		 */
		@Override
		public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
			return this.keyManager.chooseServerAlias(keyType, issuers, socket);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see
		 * javax.net.ssl.X509KeyManager#getCertificateChain(java.lang.String)
		 */
		@Override
		public X509Certificate[] getCertificateChain(String alias) {
			return this.keyManager.getCertificateChain(alias);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see javax.net.ssl.X509KeyManager#getClientAliases(java.lang.String,
		 * java.security.Principal[])
		 */
		@Override
		public String[] getClientAliases(String keyType, Principal[] issuers) {
			return this.keyManager.getClientAliases(keyType, issuers);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see javax.net.ssl.X509KeyManager#getServerAliases(java.lang.String,
		 * java.security.Principal[])
		 */
		@Override
		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return this.keyManager.getServerAliases(keyType, issuers);
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see javax.net.ssl.X509KeyManager#getPrivateKey(java.lang.String)
		 */
		@Override
		public PrivateKey getPrivateKey(String alias) {
			return this.keyManager.getPrivateKey(alias);
		}

	}

}
