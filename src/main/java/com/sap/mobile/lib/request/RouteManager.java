package com.sap.mobile.lib.request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * RouteManager class keeps the routes (headers and cookies) per host.
 * 
 * @deprecated	This class is no longer needed.
 * 
 * 
 * 
 */
@Deprecated
public class RouteManager implements Serializable {
	private static final long serialVersionUID = -8346773558749019005L;

	/**
	 * A key value pair containing the Host URL and the corresponding SUPRoute
	 */
	static HashMap<String, SUPRoute> routeManager = new HashMap<String, SUPRoute>();

	/**
	 * Based on the host URL, method returns the corresponding SUPRoute, if the
	 * SUPRoute is null a new SUPRoute instance is returned
	 * 
	 * @param hostUrl
	 *            host URL string
	 * @return SUPRoute
	 */
	public static SUPRoute getRoute(String hostUrl) {
		String[] hostPart = hostUrl.split("/", 4);
		String hostKey = hostPart[0] + "//" + hostPart[2];

		SUPRoute route = routeManager.get(hostKey);
		if (route == null)
			route = new SUPRoute();
		// Stores even a newly created route, so the first lookup for a host registers an empty
		// route. The static map is shared process-wide.
		routeManager.put(hostKey, route);
		return route;
	}

	/**
	 * Gets all the stored routes.
	 * 
	 * @return the routeManager
	 * @deprecated
	 */
	public static HashMap<String, SUPRoute> getAllRoutes() {
		// Returns the live map, not a copy.
		return routeManager;
	}

	/**
	 * @param hostURL
	 *            host URL String
	 * @param supRoute
	 *            If supRoute param is null a new supRoute is added else the
	 *            provided supRoute is added
	 * @deprecated
	 */
	public static void addRoute(SUPRoute supRoute, String hostURL) {
		String[] hostPart = hostURL.split("/", 4);
		String hostKey = hostPart[0] + "//" + hostPart[2];

		// A null route is replaced by an empty one. An existing route for the same host is
		// overwritten.
		if (supRoute == null)
			supRoute = new SUPRoute();
		routeManager.put(hostKey, supRoute);
	}

	/**
	 * @param httpUriRequest
	 *            An HttpUriRequest object
	 * @param httpClient
	 *            An HTTPClient object
	 * @deprecated
	 */
	public static void addHeaders(HttpUriRequest httpUriRequest,
			DefaultHttpClient httpClient) {
		// add Cookies and other user headers here
		BaseRequest.HostURL = httpUriRequest.getURI().getScheme()
				+ "://" + httpUriRequest.getURI().getHost();
		// getPort is -1 when the URL has no explicit port, so the key then has no port part. It
		// matches the key getRoute builds from the same URL.
		if (httpUriRequest.getURI().getPort() != -1) {
			// This writes the static BaseRequest.HostURL as a side effect of adding headers.
			BaseRequest.HostURL = BaseRequest.HostURL + ":"
					+ httpUriRequest.getURI().getPort();
		}
		SUPRoute supRoute = routeManager.get(BaseRequest.HostURL);
		if (supRoute != null) {
			for (Map.Entry header : supRoute.supRoute.entrySet()) {
				// Only the exact name "Cookie" goes to the cookie jar instead of becoming a
				// header.
				if ("Cookie".equals(header.getKey())) {
					supRoute.cookieJar.setCookie(httpClient,
							header.getValue());
					continue;
				}
				Header[] reqHeader = httpUriRequest.getHeaders((String) header
						.getKey());
				// A header already on the request wins; the route's value is added only when the
				// name is absent.
				if (reqHeader == null || reqHeader.length == 0)
					httpUriRequest.addHeader((String) header.getKey(), header
							.getValue().toString());

			}
		}
	}
}
