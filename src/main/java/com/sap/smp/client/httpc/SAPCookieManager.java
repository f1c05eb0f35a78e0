package com.sap.smp.client.httpc;

import android.util.Log;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SAPCookieManager extends CookieManager {

	/**
	 * Each thread starts out accepting cookies; setAcceptingCookies changes the setting only for
	 * the calling thread.
	 */
	private final ThreadLocal<Boolean> acceptingCookies = new ThreadLocal<Boolean>() {
		protected Boolean initialValue() {
			return Boolean.TRUE;
		}
	};

	/**
	 * Only stored and read through its getter and setter; nothing shown here reads it.
	 */
	private boolean forceOverride = true;
	private CookiePolicy policy = CookiePolicy.ACCEPT_ALL;
	private final CookieStoreProxy store = new CookieStoreProxy();

	private static class SingletonHolder {    
		private static SAPCookieManager instance = new SAPCookieManager();     
	}

	public static SAPCookieManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Returns the force override flag of this cookie manager.
	 *
	 * @return the current value of the force override flag
	 */
	public boolean isForceOverride() {
		return forceOverride;
	}

	/**
	 * Sets the force override flag of this cookie manager.
	 *
	 * @param forceOverride
	 */
	public void setForceOverride(boolean forceOverride) {
		this.forceOverride = forceOverride;
	}

	void setAcceptingCookies(boolean enabled) {
		this.acceptingCookies.set(enabled);
	}


	/**
	 * A null policy is ignored and the current policy is kept, so the policy is never null.
	 */
	public void setPolicy(CookiePolicy cookiePolicy) {
		if (cookiePolicy != null) {
			policy = cookiePolicy;
		}
	}

	@Override
	public CookieStore getCookieStore() {
		return store;
	}

	@Override
	public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders)
			throws IOException {
		// Create a HEADERS dictionary with only ONE entry: the 'cookie' header. The
		// value of this header is a List containing at most one string with all
		// cookies of the WebKit store for the URI.
		Map<String, List<String>> headers = new HashMap<String, List<String>>();
		List<String> cookies = new ArrayList<String>();
		headers.put("Cookie", cookies);
		android.webkit.CookieManager manager = android.webkit.CookieManager.getInstance();
		// Expired cookies are removed first so they are not sent with the request.
		manager.removeExpiredCookie();
		String allCookies = manager.getCookie(uri.toString());
		if (allCookies != null) {
			cookies.add(allCookies.trim());
		}
		// The map always has a "Cookie" entry, possibly with an empty list, and cannot be changed
		// by callers.
		return Collections.unmodifiableMap(headers);
	}

	@Override
	public void put(URI uri, Map<String, List<String>> responseHeaders) {
		// Place all cookies into the WebKit cookie store
		if (acceptingCookies.get().booleanValue()) {
			// Cookies received while this thread has acceptance turned off are dropped. Header names
			// are case-insensitive, so "set-cookie" counts as well.
			for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
					putIntoWebkitStore(uri, header.getValue());
				}
			}
		}
	}

	private void putIntoWebkitStore(URI uri, List<String> cookieStringHeaders) {
		if (cookieStringHeaders == null) {
			return;
		}
		// Parse all cookies read from the provided list of Strings and then add each
		// separated cookie.
		for (String header : cookieStringHeaders) {
			// Avoid blowing up if the cookie was malformed
			List<HttpCookie> cookies;
			try {
				cookies = HttpCookie.parse(header);
			} catch (IllegalArgumentException iae) {
				Log.e("com.sap.smp.http", "Cannot place malformed cookie into webkit store");
				// A malformed header is skipped and later headers in the list are still processed.
				continue;
			}
			for (HttpCookie cookie : cookies) {
				acceptAndStore(uri, cookie, header);
			}
		}
	}

	private void acceptAndStore(URI uri, HttpCookie cookie, String rawHeader) {
		if (policy.shouldAccept(uri, cookie)) {
			if (rawHeader != null) {
				// The raw header is stored unchanged, once per cookie it parses to; if the policy
				// accepts several of them, the same string is written more than once.
				android.webkit.CookieManager.getInstance().setCookie(uri.toString(), rawHeader);
			} else {
				android.webkit.CookieManager.getInstance().setCookie(uri.toString(), cookieToString(cookie));
			}
		}
	}

	private static String cookieToString(HttpCookie cookie) {
		StringBuilder builder = new StringBuilder();
		builder.append(cookie.getName());
		builder.append('=');
		builder.append(cookie.getValue());
		//
		// Domain -----------
		String domain = cookie.getDomain();
		if (domain != null) {
			builder.append("; Domain=").append(domain);
		}
		//
		// Path -----------
		String path = cookie.getPath();
		if (path != null) {
			builder.append("; Path=").append(path);
		}
		//
		// Max-Age -----------
		long maxAge = cookie.getMaxAge();
		// A max-age of -1 marks a session cookie, so no Max-Age attribute is written.
		if (maxAge > -1) {
			builder.append("; Max-Age=").append(maxAge);
		}
		//
		// Secure -----------
		if (cookie.getSecure()) {
			builder.append("; Secure");
		}
		return builder.toString();
	}

	/**
	 * Session cookies from earlier runs are removed when this singleton is first created;
	 * persistent ones are kept.
	 */
	private SAPCookieManager() {
		// Flush ONLY the session based cookies when starting
		android.webkit.CookieManager.getInstance().removeSessionCookie();
	}

	/**
	 * Implementation of the CookieStore providing a view over Android's WebKit
	 * storage.
	 *
	 */
	private class CookieStoreProxy implements CookieStore {

		@Override
		public void add(URI uri, HttpCookie cookie) {
			acceptAndStore(uri, cookie, null);
		}

		@Override
		public List<HttpCookie> get(URI uri) {
			// Obtain all cookies and convert them into a List of HttpCookie.
			List<HttpCookie> cookies = new ArrayList<HttpCookie>();
			try {
				List<String> orgCookies = SAPCookieManager.this.get(uri, null).get("Cookie");
				for (String cookieString : orgCookies) {
					// The WebKit string joins cookies with ";", so each piece is parsed alone;
					// leading spaces and other pieces that fail to parse are logged and skipped.
					String[] separatedCookies = cookieString.split(";");
					for (String string : separatedCookies) {
						try {
							cookies.addAll(HttpCookie.parse(string));
						} catch (IllegalArgumentException iae) {
							Log.e("com.sap.smp.http", "Ignoring malformed cookie string");
						}
					}
				}
			} catch (IOException e) {
				Log.w("com.sap.smp.http", "Could not get cookies from WebKit cookie store. Ignoring.", e);
			}

			return cookies;
		}

		@Override
		public List<HttpCookie> getCookies() {
			throw new UnsupportedOperationException();
		}

		@Override
		public List<URI> getURIs() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean remove(URI uri, HttpCookie cookie) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean removeAll() {
			android.webkit.CookieManager manager = android.webkit.CookieManager.getInstance();
			boolean hadCookies = manager.hasCookies();
			manager.removeAllCookie();
			// Returns true only if the hasCookies() result changed, meaning cookies were there
			// before and are gone now.
			return hadCookies != manager.hasCookies();
		}

	}

}
