/*
 * Holds server connection settings parsed from registration JSON and builds the server base URL
 * from them. getBaseURL joins scheme, host and port with the relay path from getRelayPath, which
 * appends the resource path and farm id with single slashes between them.
 */
package com.sap.mp.cordova.plugins.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection information read from the registration JSON
 */
public class ConnectionInfo {

	public String appId;
	public String connectionId;
	public String domain;
	public String securityConfig;
	public String urlSuffix;
	public String farm;
	public String serverName;
	public int port = 80;
	public String username;
	public String psswrd;
	public boolean useHTTPS = false;

	// Obtaining the ConnectionInformation Object from JSON
	public ConnectionInfo(JSONObject jsonData) throws JSONException {
        // Absent or null keys become null, except port and https, which fall back to 80 and false;
        // a missing registrationContext throws JSONException.
        appId = jsonData.isNull("applicationId") ? null : jsonData.getString("applicationId");
        connectionId = jsonData.isNull("applicationConnectionId") ? null : jsonData.getString("applicationConnectionId");
		JSONObject registrationContext = jsonData.getJSONObject("registrationContext");
        domain = registrationContext.isNull("domain") ? null : registrationContext.getString("domain");
        securityConfig = registrationContext.isNull("securityConfig") ? null : registrationContext.getString("securityConfig");
		urlSuffix = registrationContext.isNull("resourcePath") ? null : registrationContext.getString("resourcePath");
        farm = registrationContext.isNull("farmId") ? null : registrationContext.getString("farmId");
        serverName = registrationContext.isNull("serverHost") ? "80" : registrationContext.getString("serverHost");
        port = registrationContext.isNull("serverPort") ? 80 : registrationContext.getInt("serverPort");
        username = registrationContext.isNull("user") ? null : registrationContext.getString("user");
        psswrd = registrationContext.isNull("password") ? null : registrationContext.getString("password");
        useHTTPS = registrationContext.isNull("https") ? false : registrationContext.getBoolean("https");
	}

	public String getBaseURL() {
		StringBuilder path = new StringBuilder(64);
		if (useHTTPS)
			path.append("https:");
		else
			path.append("http:");
		path.append("//");
		if(port >= 0) 
		{
			path.append(serverName);
			path.append(":");
			path.append(port);
		}

		path.append(getRelayPath());
		path.append("/");

		return path.toString();
	}

	public String getRelayPath() {
		StringBuilder path = new StringBuilder(64);

		if (urlSuffix == null || urlSuffix.length() == 0)
		{
			// A farm id of 0 without a resource path is cleared in the field itself, so later
			// calls see an empty farm.
			if (farm != null && farm.equals("0"))
			{
				farm = "";
			}
		}

		if (urlSuffix != null && urlSuffix.length() > 0) {
			// The literal string null counts as absent.
			if (!urlSuffix.equals("null")) {
				if (!urlSuffix.startsWith("/"))
					path.append("/");
				path.append(urlSuffix);
			}
		}
		if (farm != null && farm.length() > 0) {
			if (!farm.equals("null")) {
				// A slash is added unless the path already ends with one or the farm starts with
				// one: suffix /a/ with farm f gives /a/f.
				if ((path.length() == 0 || path.lastIndexOf("/")+ 1 != path.length()) && !farm.startsWith("/"))
				{
					path.append("/");
				}
				path.append(farm);
			}
		}
		return path.toString();
	}
}
