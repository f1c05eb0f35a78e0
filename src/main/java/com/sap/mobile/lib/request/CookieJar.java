package com.sap.mobile.lib.request;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * <p>
 * Used to keep track of user cookies on the device. This implementation
 * keeps multiple cookies in memory, one per cookie name.
 * </p>
 */
@Deprecated
public class CookieJar implements CookieStore {
	/**
	 * Static maps shared by all instances. Each constructor replaces them, dropping cookies kept
	 * by earlier instances.
	 */
	protected static transient Map<String, Cookie> httpCookieList;
	protected static Map<String, Map> cookieArray;
	ArrayList<SUPRoute.HttpCookie> httpcookies;

	public CookieJar() {
		CookieJar.cookieArray = new HashMap<String, Map>();
		CookieJar.httpCookieList = new HashMap<String, Cookie>();
	}

	protected void setCookie(DefaultHttpClient httpClient, Object list) {
		List<Cookie> httpCookies = new ArrayList<Cookie>();
		
		// list must be a List of Cookie. The client gets a fresh BasicCookieStore, and nothing is
		// added to this jar.
		List<Cookie> cookieList = (List<Cookie>) list;
		
		CookieStore cookieStore = new BasicCookieStore();

		for (Cookie httpCookie : cookieList){
			cookieStore.addCookie(httpCookie);
		}
		httpClient.setCookieStore(cookieStore);

	}

	/**
	 * Saves a cookie in the in memory storage
	 */
	public void addCookie(Cookie httpCookie) {
		// One cookie per name: a later cookie replaces an earlier one of the same name, whatever
		// its domain or path. Empty values are not stored and leave any existing cookie in place.
		if (!"".equals(httpCookie.getValue()))
			httpCookieList.put(httpCookie.getName(), httpCookie);
	}

	/**
	 * Clears all cookies from the in memory storage
	 */
	public void clear() {
		CookieJar.httpCookieList.clear();
	}


	@Override
	public List<Cookie> getCookies() {

		List<Cookie> cookies = new ArrayList<Cookie>();
		for (Map.Entry<String, Cookie> entry : CookieJar.httpCookieList
				.entrySet()) {
			Cookie cookie = entry.getValue();
			
			cookies.add(cookie);
		}
		return cookies;
	}

	@Override
	public boolean clearExpired(Date date) {
		// Never removes anything; expired cookies stay until clear is called.
		return false;

	}

	

}
