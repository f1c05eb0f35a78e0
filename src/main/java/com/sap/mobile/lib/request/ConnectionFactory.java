/*
 * Builds Apache HTTP clients and sends one HTTP request per makeRequest call, taking headers,
 * proxy and TLS settings from preferences and the request manager. A caller sets the method code
 * with setRequestMethod and headers with setConnectionHeader, then calls makeRequest. makeRequest
 * builds the request, gets a client from the static getHttpClient, chooses a proxy, executes the
 * request and passes the client's cookies to the route store. The logger, request manager and
 * client logger are static, so each construction replaces the ones that getHttpClient uses for
 * every instance. Proxy host and port follow preference change notifications after construction.
 */
package com.sap.mobile.lib.request;

import android.os.Build;

import com.sap.mobile.lib.configuration.IPreferenceChangeListener;
import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.performance.android.lib.PerformanceAgent;
import com.sap.performance.android.lib.PerformanceAgentImpl;
import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * <p>
 * Creates HTTP clients and executes GET, POST, PUT, PATCH and DELETE
 * requests.
 * </p>
 */
@Deprecated
public class ConnectionFactory implements IPreferenceChangeListener
{
    private static final String TAG = "Connectivity";

    /**
     * Headers added to every request this factory sends. They stay across calls until
     * clearHeaders, and Hashtable rejects null keys and values.
     */
    private final Hashtable<String, String> request_headers = new Hashtable<String, String>();
  /**
   * Method code read by makeRequest: 1 GET, 2 POST, 3 PUT, 4 DELETE, 5 PATCH. The initial -1 makes
   * makeRequest throw until setRequestMethod is called.
   */
  private int requestMethod = -1;
  /**
   * Explicit proxy. It is used only when the host is non-empty and the port non-zero; otherwise
   * the system ProxySelector is consulted.
   */
  private String mProxyHost = "";
  private int mProxyPort = 0;

  /**
   * Static and overwritten by each constructor, so the static getHttpClient uses whichever values
   * were set last.
   */
  private static ILogger mLogger = null;
  private static IRequestManager mRequestManager = null;
  private static ClientLogger clientLogger=null;

  private IPreferences mPreferences = null;
  /**
   * Hosts that skip the explicit proxy, matched by substring containment of the request host. It
   * is read only in the constructor.
   */
  private String BypassProxy = "bypass";

  /**
   * Copied from the request manager at construction. When true, makeRequest times the network call
   * with the performance agent.
   */
  protected boolean isPerformanceLoggingEnabled = false;
  private final String PERFORMANCE_TAG = "PERF";
  PerformanceAgent pa;

  /**
   * Initiates the preference change listener to check for preferences update
   * 
   * @param logger
   * @param requestManager
   * @param preferences
   */
  public ConnectionFactory(ILogger logger, IRequestManager requestManager,
	  IPreferences preferences)
  {
	// Logger and request manager are checked before they replace the shared static fields.
	// Preferences is checked only after those assignments, so a null preferences still overwrites
	// them.
	if (logger == null)
	  throw new IllegalArgumentException("Argument 'logger' must not be null.");

	if (requestManager == null)
	  throw new IllegalArgumentException(
		  "Argument 'requestManager' must not be null.");

	mLogger = logger;
	mRequestManager = requestManager;
	isPerformanceLoggingEnabled = requestManager
		.isPerformanceLoggingEnabled();

	mPreferences = preferences;

	if (mPreferences == null)
	  throw new IllegalArgumentException(
		  "Argument 'preferences' must not be null.");

	// Registers for proxy host, proxy port and log level changes, but onPreferenceChanged acts
	// only on the first two.
	mPreferences.registerPreferenceChangeListener(
		"CONNECTIVITY_PROXY_HOST", this);
	mPreferences.registerPreferenceChangeListener(
		"CONNECTIVITY_PROXY_PORT", this);
	mPreferences.registerPreferenceChangeListener("LOG_LEVEL",
		this);

	// Replaces the static client logger. Every log call below chooses its target: the ILogger when
	// RequestSupportabilitySettings reports supportability off, otherwise this client logger.
	clientLogger = Supportability.getInstance().getClientLogger(mPreferences.getContext(),"com.sap.smp.request");

	
    // If any read throws, the later assignments are skipped and those fields keep their earlier
    // values (initially empty host, port 0 and "bypass").
    try
    {
	  mProxyHost = mPreferences
		  .getStringPreference("CONNECTIVITY_PROXY_HOST");
	  mProxyPort = mPreferences
		  .getIntPreference("CONNECTIVITY_PROXY_PORT");
      BypassProxy = mPreferences.getStringPreference("BYPASS_PROXY");
    
    }

    catch (PreferencesException ex)
    {
      if(RequestSupportabilitySettings.getInstance().isUsingSupportability()==false)
	  mLogger.e(TAG, "Preferences error!", ex);
      else
    	  clientLogger.logError("Preferences error!", ex);
	}
	catch (Exception ex)
    {
      if(RequestSupportabilitySettings.getInstance().isUsingSupportability()==false)
	  mLogger.w(TAG, "Error regarding getting preferences!", ex);
      else
    	  clientLogger.logWarning("Error regarding getting preferences!", ex);
	}
  }

  /**
   * A null field name is ignored, and a null value makes Hashtable.put throw NullPointerException.
   * Setting an existing name again replaces its value.
   */
  public void setConnectionHeader(String fieldName, String value)
  {
	if (fieldName == null)
	{
	  return;
	}
	request_headers.put(fieldName, value);
  }

  /**
   * clear all headers from request
   */
  public void clearHeaders()
  {
	request_headers.clear();
  }

  /**
   * get all request Headers
   * 
   * @return Map<String,String>
   */
  public Map<String, String> getConnectionHeaders()
  {
	// Returns the live table, so any change the caller makes affects later requests.
	return request_headers;
  }
  

  /**
   * Creates the http client for the given url with the configured timeouts,
   * auto redirect setting, TLS socket factory and the username and password
   * for authentication.
   * 
   * @param url
   * @return DefaultHttpClient
   */
	public static DefaultHttpClient getHttpClient(String url) {
		// Returns null for a null url or when HTTPS socket factory setup fails. Otherwise it
		// builds a new client on every call; nothing is cached.
		if (url == null) return null;

		long start = 0;
		// Elapsed time is measured and logged with p only at log level 1 or lower.
		if (mLogger.getLogLevel() <= 1) {
			start = System.currentTimeMillis();
		}

		ILogger oLogger = ((RequestManager) mRequestManager).getLogger();
		IConnectivityParameters oParameters = mRequestManager
				.getConnectivityParameters();

		BasicHttpParams httpParameters = new BasicHttpParams();

		Preferences preferences = (Preferences) ((RequestManager) mRequestManager) .getPreferences();

		// Set the Timout settings
		try {
			// If a timeout preference cannot be read, the exception is logged and the remaining
			// timeouts keep library defaults. A failure on the first read also skips the second.
			HttpConnectionParams
					.setConnectionTimeout(
							httpParameters,
							preferences
									.getIntPreference("CONNECTIVITY_CONNECTION_TIMEOUT"));
			HttpConnectionParams
					.setSoTimeout(
							httpParameters,
							preferences
									.getIntPreference("CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT"));
		} catch (PreferencesException ex) {
			if(RequestSupportabilitySettings.getInstance().isUsingSupportability()==false)
			mLogger.e(TAG, "Error getting timeout preferences", ex);
			else
				clientLogger.logError("Error getting timeout preferences", ex);
		}

		// Turns off Expect: 100-continue and sets header charset ISO-8859-1, HTTP/1.1 and the
		// http.agent system property as user agent.
		HttpProtocolParams.setUseExpectContinue(httpParameters, false);
		HttpProtocolParams.setHttpElementCharset(httpParameters, "ISO-8859-1");
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(httpParameters, System.getProperty("http.agent"));

		// Redirect following is turned off only when auto redirect is disabled; otherwise the
		// library default applies.
		if (!oParameters.isAutoRedirectEnabled())
			HttpClientParams.setRedirecting(httpParameters, false);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

		ConnectionProtocolEnum protocol = ConnectionProtocolEnum.HTTP;

		if (url.startsWith("https"))
			protocol = ConnectionProtocolEnum.HTTPS;

		int index = url.indexOf(":", 9);
		int portEndIndex = url.indexOf("/", index);
		if (portEndIndex < 0)
			portEndIndex = url.length();

		String portStr = "";

		try {
			portStr = url.substring(index + 1, portEndIndex);
		} catch (IndexOutOfBoundsException e) {
			// no port in the url
		}

		int port = 0;
		if (!"".equals(portStr))
			try {
				port = new Integer(portStr);
			} catch (NumberFormatException e) {
				port = 0;
			}

		// url does not specify any port then take it from
		// CONNECTIVITY_HTTPS_PORT or from CONNECTIVITY_HTTP_PORT
		if (port == 0) {
			try {
				port = protocol == ConnectionProtocolEnum.HTTPS ? preferences .getIntPreference("CONNECTIVITY_HTTPS_PORT") : preferences .getIntPreference("CONNECTIVITY_HTTP_PORT");
			} catch (PreferencesException e) {
				if(RequestSupportabilitySettings.getInstance().isUsingSupportability()==false)
                oLogger.w(TAG,(protocol == ConnectionProtocolEnum.HTTPS ? 443 : 80)+" should always be an Integer value",e);
                else
            	    clientLogger.logWarning((protocol == ConnectionProtocolEnum.HTTPS ? 443 : 80)+" should always be an Integer value",e);
				// Uses the scheme's standard port when the port preference cannot be read.
				port = (protocol == ConnectionProtocolEnum.HTTPS ? 443 : 80);
			}
		}

		// check if url is HTTPS
		if (protocol == ConnectionProtocolEnum.HTTPS) {
			if(RequestSupportabilitySettings.getInstance().isUsingSupportability()==false)
            mLogger.d(TAG, "HTTPS protocol.");
            else
            	clientLogger.logDebug("HTTPS protocol.");
			try {
				// A custom socket factory is registered when trust managers are configured, when
				// HttpsTrustManager has an app listener, or on API level 14 or higher. On such
				// devices this branch always runs; otherwise the client keeps its built-in scheme
				// registry.
				if (((RequestManager) mRequestManager).getConnectivityParameters() .getTrustManagers() != null || HttpsTrustManager.s_oAppListener != null
						|| Build.VERSION.SDK_INT >= 14) {
					if(RequestSupportabilitySettings.getInstance().isUsingSupportability()==false)
					mLogger.i(TAG,
							"Initializing socket factory, server certificate not provided in the application");
					else
						clientLogger.logInfo("Initializing socket factory, server certificate not provided in the application");
					Boolean SNIEnabled = preferences.getBooleanPreference("REQUEST_ENABLE_SNI_TLS_FACTORY");

					SocketFactory factory = null;

					// A missing or false SNI preference selects TrustSAPSSLSocketFactory, and true
					// selects InternalTlsSocketFactory.
					if (SNIEnabled == null || SNIEnabled.equals(false)) {

						factory = new TrustSAPSSLSocketFactory(null, null,
								mRequestManager);
					} else {
						factory = new InternalTlsSocketFactory(mRequestManager, 0, true, true, mLogger);
					}

					// The scheme name is the enum's string form, and its default port is the one
					// resolved above, used for urls that omit a port.
					Scheme sch = new Scheme(protocol.toString(), factory, port);
					httpClient.getConnectionManager().getSchemeRegistry().register(sch);
				}
			} catch (Exception e) {
				if(RequestSupportabilitySettings.getInstance().isUsingSupportability()==false)
				oLogger.e("ConnectionFactory", "SAPSSLSocketFactory error", e);
				else
					clientLogger.logError("SAPSSLSocketFactory error", e);
				// Any failure while building the factory yields no client at all, rather than a
				// client with default TLS handling.
				return null;
			}
		}

		// Credentials are set only when both name and password are non-null, and they apply to any
		// host, port and realm.
		if (oParameters.getUserName() != null
				&& oParameters.getUserPassword() != null) {
			UsernamePasswordCredentials oCredentials = new UsernamePasswordCredentials(
					oParameters.getUserName(), oParameters.getUserPassword());

			httpClient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY),
					oCredentials);
		}

		if (mLogger.getLogLevel() <= 1) {
			long stop = System.currentTimeMillis() - start;

			mLogger.p(TAG, "ConnectionFactory.getHttpClient() was done in " + stop + "ms");
		}

		return httpClient;
	}

	/**
	 * Sends the given body to the url using the current request method
	 * 
	 * @param url
	 *            String
	 * @param send
	 *            byte[]
	 * @return HttpResponse
	 * @throws Exception
	 *             String
	 */
	public HttpResponse makeRequest(String url, byte[] send) throws Exception {
		if (url == null)
			return null;

		long start = 0;
		if (mLogger.getLogLevel() <= 1)
			start = System.currentTimeMillis();

		HttpUriRequest request = null;

		// Only POST, PUT and PATCH carry the body; GET and DELETE ignore it. Any other code,
		// including the initial -1, is logged and thrown as HttpException.
		switch (requestMethod) {
		case 1:
			request = new HttpGet(url);
			break;
		case 2:
			request = new HttpPost(url);
			((HttpPost) request).setEntity(new ByteArrayEntity(send));
			break;
		case 3:
			request = new HttpPut(url);
			((HttpPut) request).setEntity(new ByteArrayEntity(send));
			break;
		case 5:
			request = new HttpPatch(url);
			((HttpPatch) request).setEntity(new ByteArrayEntity(send));
			break;
		case 4:
			request = new HttpDelete(url);
			break;
		default:
			if(RequestSupportabilitySettings.getInstance().isUsingSupportability()==false)
			mLogger.e("ConnectionFactory", "Unknown method: " + requestMethod);
			else
				clientLogger.logError("Unknown method: " + requestMethod);
			throw new HttpException("Unknown method: " + requestMethod);
		}

		// add the request headers
		boolean requestedWith = false;
		synchronized (request) {
			for (Map.Entry<String, String> entry : request_headers.entrySet()) {
				// Exact, case-sensitive match on X-Request-With. A header set with different
				// casing is not detected, so the default is added as well.
				requestedWith |= entry.getKey().equals("X-Request-With");
				request.addHeader(entry.getKey(), entry.getValue());
			}

			// if the requestedWith header is not provided by the developer
			// and is a POST, PUT or PATCH request then add the request header
			if (!requestedWith
					&& (requestMethod == 2
							|| requestMethod == 3 || requestMethod == 5)) {
				if(RequestSupportabilitySettings.getInstance().isUsingSupportability()==false)
				mLogger.d(TAG, "Automatically adding HTTP header 'X-Request-With:X'");
				else
					clientLogger.logDebug("Automatically adding HTTP header 'X-Request-With:X'");
				request.addHeader("X-Request-With", "X");
			}

			// A new client is built for every request.
			DefaultHttpClient httpClient = getHttpClient(url);

			URI firstURI = new URI(url);
			// Stores the host in a static field of HttpsTrustManager that all requests share,
			// before execute performs the TLS handshake.
			HttpsTrustManager.connectionHost = firstURI.getHost();

			// The explicit proxy is used when host and port are set and the request host is not
			// contained in the bypass string. For example, bypass "a.example.com,b.example.com"
			// skips the proxy for host b.example.com.
			if (mProxyHost != null && !"".equals(mProxyHost) && mProxyPort != 0
					&& !(BypassProxy !=null && BypassProxy.contains(firstURI.getHost()))) {
				if(RequestSupportabilitySettings.getInstance().isUsingSupportability()==false)
				mLogger.d(TAG, "Setting proxy to '" + mProxyHost + ":" + mProxyPort + "'");
				else
					clientLogger.logDebug("Setting proxy to '" + mProxyHost + ":" + mProxyPort + "'");
				HttpHost proxy = new HttpHost(mProxyHost, mProxyPort);
				httpClient.getParams().setParameter("http.route.default-proxy", proxy);
			} else {
				// Otherwise only the first proxy the system selector returns for the URI is used,
				// and only if it isn't NO_PROXY and has an InetSocketAddress. In every other case
				// the connection is direct.
				ProxySelector proxySelector = ProxySelector.getDefault();

				if (proxySelector != null) {
					List<Proxy> list = proxySelector.select(firstURI);
					if (list.size() > 0) {
						Proxy firstProxy = list.get(0);
						SocketAddress socketAddress = firstProxy.address();
						if (!firstProxy.equals(Proxy.NO_PROXY) && socketAddress instanceof InetSocketAddress) {
							InetSocketAddress socket = (InetSocketAddress) socketAddress;
							HttpHost proxyHost = new HttpHost(socket.getHostName(), socket.getPort());

							httpClient.getParams().setParameter("http.route.default-proxy", proxyHost);
						}
					}
				}
              		
			}

		
			 RouteManager.addHeaders(request, httpClient);
			 
			 HttpResponse response;
			 // Wall-clock times bracket execute, so they cover connecting and receiving the
			 // response head but not reading the body.
			 long firstByteSent = System.currentTimeMillis();
			 
			// The interval named makeRequest-N/W wraps only execute, and its description and data
			// are then logged under the PERF tag.
			if (isPerformanceLoggingEnabled)
			{

				pa =  PerformanceAgentImpl.getInstance();
				pa.startInterval("makeRequest-N/W", IntervalsType.HttpRequest);
			}
				response = httpClient.execute(request);

			if (isPerformanceLoggingEnabled)
			{

				 pa =  PerformanceAgentImpl.getInstance();
				 pa.stopInterval("makeRequest-N/W");

				mLogger.p(PERFORMANCE_TAG,
						"N/W-Headers:"
								+ pa.getInterval("makeRequest-N/W").getIntervalDescriptionAsString());
				mLogger.p(PERFORMANCE_TAG,
						"N/W-Readings:"
								+ pa.getInterval("makeRequest-N/W").getIntervalDataAsString());
			}
			
			long lastByteReceived = System.currentTimeMillis();
			
			/**
			 * add the response headers with timestamps when business transaction
			 * tracing is enabled
			 */

			if (BusTransXmlWriter.getInstance().isBusinessTransactionTracingStarted()) {
				// Timestamps, in epoch milliseconds, are attached as extra response headers only
				// while business transaction tracing is running.
				response.addHeader("BTXW_firstByteSent",
						new Long(firstByteSent).toString());
				response.addHeader("BTXW_lastByteReceived",
						new Long(lastByteReceived).toString());
			}

			if (mLogger.getLogLevel() <= 1) {
				long stop = System.currentTimeMillis() - start;

				mLogger.p(TAG, "ConnectionFactory.makeRequest() was done in "
								+ stop + "ms");
			}

			// Cookies in this client's store after execute go to the route registered for
			// BaseRequest.HostURL, which need not be the host of url.
			List cookies = httpClient.getCookieStore().getCookies();

			RouteManager.getRoute(BaseRequest.HostURL).storeCookie(cookies);
			return response;
		}
	}

	/**
	 * No validation here; an unknown code fails at the next makeRequest.
	 */
	public void setRequestMethod(int method) {
		this.requestMethod = method;
	}

	/**
	 * update proxy settings
	 * 
	 * host name and port num
	 * 
	 * @param key
	 *            String
	 * @param value
	 *            Object
	 */
	@Override
	public void onPreferenceChanged(String key, Object value) {
		// Notifications with a null key or value are ignored.
		if (key == null || value == null)
			return;
		
		if(RequestSupportabilitySettings.getInstance().isUsingSupportability()==false)
		mLogger.d(TAG,"Got preference change notification: '" + key + "' to value '" + value + "'");
		else
    	    clientLogger.logDebug("Got preference change notification: '" + key + "' to value '" + value + "'");
		
		// Values are cast directly, so a non-String host or non-Integer port throws
		// ClassCastException. LOG_LEVEL changes are only logged, and BYPASS_PROXY is not
		// refreshed.
		if ("CONNECTIVITY_PROXY_HOST".equals(key)) {
			mProxyHost = (String) value;
		} else if ("CONNECTIVITY_PROXY_PORT".equals(key)) {
			mProxyPort = (Integer) value;
		}

	}
	
	/**
	 * The body is empty, so calling it releases nothing and the preference listeners stay
	 * registered.
	 */
	public void close()
	{
	  
	}
}
