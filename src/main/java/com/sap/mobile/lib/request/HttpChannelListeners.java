package com.sap.mobile.lib.request;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;

/**
 * 
 * interface definition for a callback to be invoked when authentication is required.
 * 
 * @deprecated this class has no more use in the future
 */
@Deprecated
public class HttpChannelListeners
{

	/**
	 * 
	 * HTTP authentication listener interface. Implemented by handlers. RequestManager does not use any authetication for
	 * hitting the requests, but if any request specific authentication needs to be set, the implemented
	 * IAuthenticationChallengeListner needs t be passed and OnAuthenticationFailed method needs to be overridden.
	 * 
	 */
	public interface IAuthenticationChallengeListner
	{
		/**
		 * 
		 * Method to be overriden when making the requests with the specified authentication schema
		 * 
		 * @param schema
		 *            : The authentication schema to be implemented for the requests
		 * @param response
		 *            : http response returned for the request made
		 * @return ICredentials : the credentials to be passed for the request for success authorisation
		 */
		public ICredential OnAuthenticationFailed(Authenticationschema schema,
				HttpResponse response);
	}

	/**
	 * 
	 * interface definition for a callback to be invoked when verification of server's certificate is required.
	 * 
	 */
	public interface ISSLChallengeListener
	{
		/**
		 * 
		 * Checks whether the server's certificate chain is trusted.
		 * 
		 * @param sseScertificate
		 *            the server's certificate chain
		 * @return true if the server is trusted, false otherwise
		 * 
		 */
		public boolean isServerTrusted(X509Certificate[] sseScertificate);
	}

	/**
	 * 
	 * interface definition for a callback to be invoked when client's certificate verification is required.
	 * 
	 */
	public interface IMutualSSLChallengeListener
	{
		/**
		 * 
		 * To get the client certificate which is used in Mutual SSL
		 * 
		 * @return the client certificate info
		 */
		public HttpsTrustManager.HttpsClientCertInfo getClientCertificate();
	}

	/**
	 * 
	 * interface definition for authentication schemes like basic authentication, client certificate or cookies.
	 * 
	 */
	public interface ICredential
	{
		/*
		 * Returns a Map that has the authorisation headers
		 */
		public Map<String, Object> getAuthHeader();
	}

	/**
	 * 
	 * Provides basic authentication credentials. Constructs an user name and password pair and sends the same along with method
	 * getAuthHeader() so that RequestManager can then apply the same to requests
	 * 
	 */
	public static final class BasicCredetials implements ICredential
	{
		/**
		 * Empty defaults; the constructor overwrites them, and a null passed in is appended as the
		 * text "null".
		 */
		private String uName = "";
		private String passwd = "";

		/**
		 * 
		 * Constructs an user name and password pair
		 * 
		 * @param username
		 *            : The user name for basic authentication
		 * @param password
		 *            : The password for basic authentication
		 */
		public BasicCredetials(String username, String password)
		{
			this.uName = username;
			this.passwd = password;
		}

		/**
		 * A Map containing the key 'Authorization' with the username, password pair when using Basic authentication
		 * 
		 * @return A Map sent through 'Authorisation' header do server with the user name password in base 64 format
		 * 
		 */
		@Override
		public Map<String, Object> getAuthHeader()
		{
			Map<String, Object> headers = new HashMap<String, Object>();
			StringBuffer sb;
			String encodedcreds;
			try {
				sb = new StringBuffer();
				sb.append(uName);
				sb.append(":");
				sb.append(passwd);
				// The credentials are "user:password" in UTF-8, then Base64 without line breaks
				// because a header value cannot hold newlines; e.g. "a:b" encodes to "YTpi".
				byte[] credBytes = sb.toString().getBytes("UTF-8");
				encodedcreds = Base64.encodeToString(credBytes, 0,
						credBytes.length, Base64.NO_WRAP);
				headers.put("Authorization", "Basic " + encodedcreds.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return headers;
		}

	}

	/**
	 * 
	 * Provides Cookie authentication credentials. Constructs an cookie to be added to HTTP headers.
	 * 
	 */
	public static final class CookieCredetials implements ICredential
	{
		protected Cookie cookieValue = null;

		/**
		 * 
		 * Constructs a cookie pair
		 * 
		 * @param obj
		 *            : Cookie object
		 * 
		 */
		public CookieCredetials(Cookie obj)
		{
			cookieValue = obj;
		}

		/**
		 * Returns a hash map containing auth headers. A key with name "Cookie" and the cookie objected set as value is
		 * created and the result is returned.
		 * 
		 * @return Auth token hash map
		 * 
		 */
		@Override
		public Map<String, Object> getAuthHeader()
		{
			Map<String, Object> headers = new HashMap<String, Object>();
			try {
				new Object();
				// The Cookie object itself is stored, not a header string; processChallenge casts
				// it back to Cookie.
				headers.put("Cookie", cookieValue);
			} catch (Exception e) {

				e.printStackTrace();
			}
			return headers;
		}
	}

	/**
	 * 
	 * Authentication schema for basic and cookies.
	 * 
	 */
	public static final class Authenticationschema
	{
		public String schemaName;
		public String realm;

		/**
		 * Applies the credential's authorization header or cookie to the route of the current host.
		 */
		public void processChallenge(ICredential cred, IRequest request)
		{
			Map<String, Object> authToken = new HashMap<String, Object>();
			// Credentials go to the route registered for BaseRequest.HostURL.
			SUPRoute newRoute = RouteManager.getRoute(BaseRequest.HostURL);

			// Authorization wins: a credential carrying both keys only applies the header.
			// getAuthHeader is called anew for each check, so basic credentials are re-encoded
			// each time.
			if (cred.getAuthHeader().containsKey("Authorization")) {
				newRoute.setheaders("Authorization",
						(String) cred.getAuthHeader().get("Authorization"));
			}

			else if (cred.getAuthHeader().containsKey("Cookie")) {
				Cookie obj = (Cookie) cred.getAuthHeader().get("Cookie");
				newRoute.cookieJar.addCookie(obj);
				// The route's full cookie list is stored under "Cookie", replacing the previous
				// value.
				newRoute.supRoute.put("Cookie", newRoute.cookieJar.getCookies());
			}
		}

		/**
		 * 
		 * Returns the realm name
		 * 
		 * @return Realm name
		 * 
		 */
		public String getRealm()
		{
			return realm;
		}

		/**
		 * 
		 * Returns schema name created
		 * 
		 * @return Schema name
		 * 
		 */
		public String getSchemeName()
		{
			return schemaName;
		}

	}

}
