package com.sap.mobile.lib.request;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

/**
 * The headers and cookies that are sent with every request to one host (see {@link RouteManager}).
 * Key "Cookie" of {@link #supRoute} holds the host's cookies as a List of
 * {@link org.apache.http.cookie.Cookie}; every other key is a header name.
 */
@Deprecated
public class SUPRoute implements Serializable {

	private static final long serialVersionUID = 1L;

	public Map<String, Object> supRoute = new HashMap<String, Object>();

	/**
	 * Not serialized; a restored route gets a new jar.
	 */
	public transient CookieJar cookieJar = new CookieJar();

	/**
	 * A cookie in serializable form.
	 */
	public static class HttpCookie implements Serializable {
		private static final long serialVersionUID = 1L;
	}

	public void setheaders(String name, String value) {
		supRoute.put(name, value);
	}

	public void removeHeader(String name) {
		supRoute.remove(name);
	}

	/**
	 * Keeps the given cookies in the jar and sends the jar's cookies with later requests.
	 */
	public void storeCookie(List<Cookie> cookies) {
		for (Cookie cookie : cookies) {
			cookieJar.addCookie(cookie);
		}
		// Stores the whole jar's list, so the route carries every cookie kept so far, not only the
		// new ones.
		supRoute.put("Cookie", cookieJar.getCookies());
	}

	/**
	 * Rebuilds the jar from the restored cookie list, so that later storeCookie calls add to those
	 * cookies. Entries that are not a Cookie are skipped.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Needed because deserialization does not run this class's field initializers, so the
		// transient jar would be null.
		cookieJar = new CookieJar();
		Object stored = supRoute.get("Cookie");
		if (stored instanceof List) {
			for (Object cookie : (List<?>) stored) {
				if (cookie instanceof Cookie) {
					cookieJar.addCookie((Cookie) cookie);
				}
			}
		}
	}
}
