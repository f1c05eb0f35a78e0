package com.sap.smp.client.httpc;

import android.os.Build;

import com.sap.smp.client.httpc.listeners.IConversationFlowListener;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * This class models an entire HTTP Conversation. Developer can specify objects
 * which will receive the content of the received response, monitoring for
 * progress as well as listeners which will provide the data to be sent in the
 * request's body. Setters return this object to allow method chaining.
 *
 */
final class HttpConversationImpl implements IHttpConversation {

	/**
	 * Shown only when cancel() runs before start(), because cancellationCallback is set by start()
	 * alone.
	 */
	private static final String NOT_YET_STARTED_MESSAGE = "Cannot cancel conversation as it's not yet started. Did you call the start() method?";
	private static final String ALREADY_STARTED_MESSAGE = "Unable to modify state. Conversation has already been started using the start() method.";
	/**
	 * Methods in this set get a default Content-Type, are opened with doOutput, get a streaming
	 * mode and, over plain HTTP on newer Android, a "Connection: close" header.
	 */
	private static final EnumSet<HttpMethod> HTTP_METHODS_WITH_BODY = EnumSet
			.of(HttpMethod.POST, HttpMethod.PUT, HttpMethod.OPTIONS,
					HttpMethod.TRACE, HttpMethod.CONNECT, HttpMethod.PATCH,
					HttpMethod.MERGE);

	private String name;
	private final URL url;
	/**
	 * Header names are matched case-insensitively, so "content-type" and "Content-Type" are one
	 * entry and a later put replaces the earlier value.
	 */
	private final Map<String, String> requestHeaders = new TreeMap<String, String>(
			String.CASE_INSENSITIVE_ORDER);
	private final Map<String, String> requestParameters = new HashMap<String, String>();
	private HttpMethod method = HttpMethod.GET;
	private CompositeTextBasedResponseDetector detector;
	/**
	 * A negative value leaves the connection's default connect timeout unchanged, since
	 * openConnection only applies values of zero or more.
	 */
	private int timeoutInMillis = -1;
	private int maximumRestarts;
	private Proxy proxy;
	volatile IConversationFlowListener flowListener;
	volatile IRequestListener requestListener;
	volatile IResponseListener responseListener;

	/**
	 * Used only when chunkSize is negative, as the fixed length given to
	 * setFixedLengthStreamingMode.
	 */
	private int length;

	/**
	 * Zero or more selects chunked streaming with this size; setContentLength sets it to -1 to
	 * switch to fixed-length mode.
	 */
	private int chunkSize;
	private final HttpConversationManager manager;
	/**
	 * Non-null means start() has run; every setter checks it to reject changes once the
	 * conversation is started.
	 */
	private volatile CancellationCallback cancellationCallback;

	/**
	 * Package-private constructor
	 */
	HttpConversationImpl(URL url, HttpConversationManager manager,
			int maximumRestarts, IConversationFlowListener listener) {
		this.url = url;
		this.manager = manager;
		this.maximumRestarts = maximumRestarts;
		flowListener = listener;
	}

	@Override
	public IHttpConversation setName(String name) {
		// The started check comes first, so a started conversation rejects the change before any
		// state is touched.
		if (cancellationCallback != null) {
			throw new IllegalStateException(ALREADY_STARTED_MESSAGE);
		}
		this.name = name;
		return this;
	}
	
	@Override
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.sap.smp.client.httpc.IHttpConversation#addHeader(java.lang.String, java.lang.String)
	 */
	@Override
	public IHttpConversation addHeader(String name, String value) {
		if (cancellationCallback != null) {
			throw new IllegalStateException(ALREADY_STARTED_MESSAGE);
		}
		requestHeaders.put(name, value);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.sap.smp.client.httpc.IHttpConversation#addParameter(java.lang.String, java.lang.String)
	 */
	@Override
	public IHttpConversation addParameter(String name, String value) {
		if (cancellationCallback != null) {
			throw new IllegalStateException(ALREADY_STARTED_MESSAGE);
		}
		requestParameters.put(name, value);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.sap.smp.client.httpc.IHttpConversation#setMethod(com.sap.smp.client.httpc.HttpMethod)
	 */
	@Override
	public IHttpConversation setMethod(HttpMethod method) {
		if (cancellationCallback != null) {
			throw new IllegalStateException(ALREADY_STARTED_MESSAGE);
		}
		// A null method falls back to GET rather than being stored as null.
		if (method == null) {
			method = HttpMethod.GET;
		}
		// A Content-Type added before this call is kept; one added after it replaces the default.
		// Setting a body method and then GET leaves the default header in place.
		if (HttpConversationImpl.HTTP_METHODS_WITH_BODY.contains(method)
				&& !requestHeaders.containsKey("Content-Type")) {
			requestHeaders.put("Content-Type", "text/plain");
		}
		this.method = method;
		return this;
	}

	/* (non-Javadoc)
	 * @see com.sap.smp.client.httpc.IHttpConversation#setContentLength(int)
	 */
	@Override
	public IHttpConversation setContentLength(int length) {
		if (cancellationCallback != null) {
			throw new IllegalStateException(ALREADY_STARTED_MESSAGE);
		}
		this.length = length;
		// Forces fixed-length streaming even if setChunkSize was called earlier; a later
		// setChunkSize switches back to chunked.
		chunkSize = -1;
		return this;
	}

	/* (non-Javadoc)
	 * @see com.sap.smp.client.httpc.IHttpConversation#setChunkSize(int)
	 */
	@Override
	public IHttpConversation setChunkSize(int size) {
		if (cancellationCallback != null) {
			throw new IllegalStateException(ALREADY_STARTED_MESSAGE);
		}
		chunkSize = size;
		return this;
	}

	/* (non-Javadoc)
	 * @see com.sap.smp.client.httpc.IHttpConversation#setMaximumRestarts(int)
	 */
	@Override
	public IHttpConversation setMaximumRestarts(int maximumRestarts) {
		if (cancellationCallback != null) {
			throw new IllegalStateException(ALREADY_STARTED_MESSAGE);
		}
		this.maximumRestarts = maximumRestarts;
		return this;
	}

	/* (non-Javadoc)
	 * @see com.sap.smp.client.httpc.IHttpConversation#setTimeout(int)
	 */
	@Override
	public IHttpConversation setTimeout(int timeoutInMillis) {
		if (cancellationCallback != null) {
			throw new IllegalStateException(ALREADY_STARTED_MESSAGE);
		}
		this.timeoutInMillis = timeoutInMillis;
		return this;
	}

	@Override
	public IHttpConversation setTextBasedResponseDetector(
			ITextBasedResponseDetector detector) {
		if (cancellationCallback != null) {
			throw new IllegalStateException(ALREADY_STARTED_MESSAGE);
		}
		// A composite is stored as is; any other detector, null included, is wrapped so internal
		// code always sees the composite type.
		if (detector instanceof CompositeTextBasedResponseDetector) {
			this.detector = (CompositeTextBasedResponseDetector) detector;
		} else {
			this.detector = new CompositeTextBasedResponseDetector(detector);
		}
		return this;
	}

	@Override
	public ITextBasedResponseDetector getTextBasedResponseDetector() {
		return detector;
	}

	void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}

	/* (non-Javadoc)
	 * @see com.sap.smp.client.httpc.IHttpConversation#setFlowListener(com.sap.smp.client.httpc.listeners.IConversationFlowListener)
	 */
	@Override
	public IHttpConversation setFlowListener(IConversationFlowListener listener) {
		if (cancellationCallback != null) {
			throw new IllegalStateException(ALREADY_STARTED_MESSAGE);
		}
		flowListener = listener;
		return this;
	}

	/* (non-Javadoc)
	 * @see com.sap.smp.client.httpc.IHttpConversation#setRequestListener(com.sap.smp.client.httpc.listeners.IRequestListener)
	 */
	@Override
	public IHttpConversation setRequestListener(IRequestListener requestListener) {
		if (cancellationCallback != null) {
			throw new IllegalStateException(ALREADY_STARTED_MESSAGE);
		}
		this.requestListener = requestListener;
		return this;
	}

	/* (non-Javadoc)
	 * @see com.sap.smp.client.httpc.IHttpConversation#setResponseListener(com.sap.smp.client.httpc.listeners.IResponseListener)
	 */
	@Override
	public IHttpConversation setResponseListener(
			IResponseListener responseListener) {
		if (cancellationCallback != null) {
			throw new IllegalStateException(ALREADY_STARTED_MESSAGE);
		}
		this.responseListener = responseListener;
		return this;
	}

	/* (non-Javadoc)
	 * @see com.sap.smp.client.httpc.IHttpConversation#start()
	 */
	@Override
	public void start() {
		// A second call does nothing once started, and the response listener is checked before the
		// manager is asked to start.
		if (cancellationCallback == null) {
			if (responseListener == null) {
				throw new IllegalStateException(
						"Response listener is null. It should be specified using setResponseListener().");
			}
			cancellationCallback = manager.startConversation(this);
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.smp.client.httpc.IHttpConversation#cancel()
	 */
	@Override
	public void cancel() {
		if (cancellationCallback == null) {
			throw new IllegalStateException(NOT_YET_STARTED_MESSAGE);
		}
		cancellationCallback.cancel();
	}

	/* (non-Javadoc)
	 * @see com.sap.smp.client.httpc.IHttpConversation#isCancelled()
	 */
	@Override
	public boolean isCancelled() {
		// A conversation not yet started reports false instead of throwing as cancel() does.
		return cancellationCallback != null && cancellationCallback.isCancelled();
	}

	/* 
	 * Package-private methods */

	URL getURL() {
		return url;
	}

	HttpMethod getMethod() {
		return method;
	}

	int getMaximumRestarts() {
		return maximumRestarts;
	}

	CompositeTextBasedResponseDetector internalGetTextBasedResponseDetector() {
		return detector;
	}

	/**
	 * Returns a copy keeping the case-insensitive order, so callers can change it without touching
	 * this conversation's headers.
	 */
	Map<String, String> getRequestHeaders() {
		TreeMap<String, String> map = new TreeMap<String, String>(
				String.CASE_INSENSITIVE_ORDER);
		map.putAll(requestHeaders);
		return map;
	}

	Map<String, String> getRequestParameters() {
		return new HashMap<String, String>(requestParameters);
	}

	HttpURLConnection openConnection(Map<String, String> parameters)
			throws IOException {
		return this.openConnection(parameters, url);
	}

	HttpURLConnection openConnection(Map<String, String> parameters, URL requestUrl)
			throws IOException {
		if (!parameters.isEmpty()) {
			// If there are request parameters, then they need to be appended to
			// the URI.
			// Initialize the trailing part of the URI to be sent
			StringBuilder builder;
			char appendCharacter = 0;
			// which character will be the first to be appended to the actual
			// URI.
			// If the URI has already some query parameters, move to the last
			// one, pushing '&' as the delimiter character.
			String query = requestUrl.getQuery();
			// With an existing query, each new pair is preceded by '&'; otherwise the first pair
			// gets no delimiter.
			if (query != null && query.length() > 0) {
				builder = new StringBuilder(query);
				appendCharacter = '&';
			} else {
				builder = new StringBuilder();
			}
			// Append all request parameters
			char actingAppendCharacter = appendCharacter;
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				if (actingAppendCharacter != 0) {
					builder.append(actingAppendCharacter);
				}
				builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")); //$NON-NLS-1$
				builder.append("="); //$NON-NLS-1$
				// A null key or value is not checked here and reaches URLEncoder.encode unchanged.
				builder.append(URLEncoder.encode(entry.getValue(), "UTF-8")); //$NON-NLS-1$
				// If any part of the URL has been added yet, set the
				// '&' character to be appended on the next loop
				if (actingAppendCharacter == 0) {
					actingAppendCharacter = '&';
				}
			}
			// Now recompose the URL to be called. The method used depends
			// whether
			// there are already query parameters in the actual URL
			String urlString = requestUrl.toString();
			// Only the first '?' and the first '#' are looked at, and a '#' before the '?' is not
			// treated as the fragment.
			int qIndex = urlString.indexOf('?');
			int anchorIndex = urlString.indexOf('#');
			StringBuilder urlBuilder = new StringBuilder();
			// If in case there's '?', then add all query parameters we've
			// built up
			if (qIndex > 0) {
				// If there's an anchor and it comes after the query parameters,
				// then move it at the very end of the URL.
				urlBuilder.append(urlString.substring(0, qIndex + 1));
				urlBuilder.append(builder);
				if (anchorIndex > qIndex) {
					urlBuilder.append(urlString.substring(anchorIndex));
				}
			}
			// If in case there was no '?' before, then look for the anchor
			else if (anchorIndex > 0) {
				// If there's an anchor, put all query parameters where the
				// anchor is
				urlBuilder.append(urlString.substring(0, anchorIndex));
				urlBuilder.append('?');
				urlBuilder.append(builder);
				urlBuilder.append(urlString.substring(anchorIndex));
			}
			// If there wasn't neither '?' nor anchor, then simply place
			// all required query parameters
			else {
				urlBuilder.append(urlString);
				urlBuilder.append('?');
				urlBuilder.append(builder);
			}
			requestUrl = new URL(urlBuilder.toString());
		}
		// Open connection
		HttpURLConnection connection;
		if (proxy == null) {
			connection = (HttpURLConnection) requestUrl.openConnection();
		} else {
			connection = (HttpURLConnection) requestUrl.openConnection(proxy);
		}
		// If the call is a plain http URL connection and it has to send
		// content, then disable keep alive on the connection.
		if (!(connection instanceof HttpsURLConnection)
				&& HTTP_METHODS_WITH_BODY.contains(method)
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			connection.setRequestProperty("Connection", "close");
		}
		// Special handling of 'HEAD' method. Setting the accept-encoding to ""
		// to get
		// the response size from the response as the server response will
		// contain
		// content-length corresponding to GET method.
		if (method == HttpMethod.HEAD) {
			// An empty Accept-Encoding is sent for HEAD so the Content-Length reported matches
			// what an uncompressed GET would return.
			connection.setRequestProperty("Accept-Encoding", "");
		}
		// Redirects are not followed automatically by the connection
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod(method.name());
		connection.setDoInput(true);
		connection.setDefaultUseCaches(false);
		connection.setUseCaches(false);
		// Set connection timeout for this call if specified
		if (timeoutInMillis >= 0) {
			connection.setConnectTimeout(timeoutInMillis);
		}
		// Set the body streaming mode to avoid malloc-ing the whole
		// body.
		if (HTTP_METHODS_WITH_BODY.contains(method)) {
			connection.setDoOutput(true);
			// Now set streaming mode
			if (chunkSize >= 0) {
				connection.setChunkedStreamingMode(chunkSize);
			} else {
				connection.setFixedLengthStreamingMode(length);
			}
		}

		return connection;
	}
}
