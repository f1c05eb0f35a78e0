package com.sap.smp.rest;

import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.request.BaseRequest;
import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;
import com.sybase.persistence.DataVault;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * Provide various interfaces to the app settings.
 */
@Deprecated
public class AppSettings implements INetListener
{
	private HashMap<String, String> settingsMap = new HashMap<String, String>();

	private ClientConnection clientConnection;
	private byte []  CustomizationBundle;
	private boolean isCustomization = false;
	/**
	 * Maps each updatable key to its m:type attribute; an empty type means no m:type is written
	 * for that property.
	 */
	private static HashMap<String, String> editable_hashmap = new HashMap<String, String>();
	private Object lockObject = new Object();
	private SMPException smpException = null;
	private SMPException tempException = null;
	static {
			// settings that may be updated, with their OData types
			editable_hashmap.put("d:AndroidGcmPushEnabled", "Edm.Boolean");
			editable_hashmap.put("d:AndroidGcmRegistrationId", "");
			editable_hashmap.put("d:ApnsPushEnable", "Edm.Boolean");
			editable_hashmap.put("d:ApnsAlerts", "Edm.Boolean");
			editable_hashmap.put("d:ApnsBadges", "Edm.Boolean");
			editable_hashmap.put("d:ApnsSounds", "Edm.Boolean");
			editable_hashmap.put("d:ApnsDeviceToken", "");
			editable_hashmap.put("d:ApplicationVersion", "");
			editable_hashmap.put("d:ClientSdkVersion", "");
			editable_hashmap.put("d:BlackberryPushEnabled", "Edm.Boolean");
			editable_hashmap.put("d:BlackberryDevicePin", "");
			editable_hashmap.put("d:BlackberryBESListenerPort", "Edm.Int32");
			editable_hashmap.put("d:CapabilitiesPasswordPolicy", "Edm.Boolean");
			editable_hashmap.put("d:CustomCustom1", "");
			editable_hashmap.put("d:CustomCustom2", "");
			editable_hashmap.put("d:CustomCustom3", "");
			editable_hashmap.put("d:CustomCustom4", "");
			editable_hashmap.put("d:DeviceModel", "");
			editable_hashmap.put("d:DeviceType", "");
			editable_hashmap.put("d:DeviceSubType", "");
			editable_hashmap.put("d:DevicePhoneNumber", "");
			editable_hashmap.put("d:DeviceIMSI", "");			
	}

	public AppSettings(final ClientConnection clientConnection)
	{
		this.clientConnection = clientConnection;
	}

	/**
	 * Gets the Customization Resource Bundle.<br>
	 * This method blocks until the request is complete or fails.
	 * Ensure that this method does not get called on the main/UI thread.
	 * 
	 * @param bundleName The name of the resource bundle
	 * @return a byte array of the resource bundle
	 * @throws SMPException if an error occurs. The errorCode and message contain the root cause details.
	 */
	public byte[] getCustomizationResourceBundle(final String bundleName)
			throws SMPException
	{
		// Tells onSuccess to keep the next response body as raw bytes instead of parsing it into
		// settingsMap.
		isCustomization = true;
		final String endPointURL = clientConnection.getServerHost()
				+ "/bundles/" + clientConnection.getApplicationID() + "/"
				+ bundleName;
		BaseRequest csoReq = new BaseRequest();
		csoReq.setRequestUrl(endPointURL);
		// GET
		csoReq.setRequestMethod(1);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/atom+xml;charset=utf-8");
		csoReq.setHeaders(headers);
		performRequest(csoReq);
		isCustomization = false;
		// The listener stores the failure in smpException, so it is cleared before rethrowing;
		// otherwise a later call would see a stale error.
		if (getSmpException() != null)
		{
			tempException = getSmpException();
			setSmpException(null);
			throw (new SMPException(tempException.getErrorCode(),
					tempException.getMessage()));
		}

		return CustomizationBundle;
	}

	/**
	 * Retrieves the password policy.
	 * 
	 * @return Password Policy object from the server.
	 * @throws SMPException if an error occurs. The errorCode and message contain the root cause details.
	 */
	public DataVault.DVPasswordPolicy getPasswordPolicy() throws SMPException
	{
		// Refreshes settingsMap from the server first, so every policy read below reflects the
		// current server values.
		getSettings();
		DataVault.DVPasswordPolicy passwordPolicyObj = new DataVault.DVPasswordPolicy();
		Integer valueNumber;
		String value = null;

		valueNumber = getPolicyItemIntValue("d:PasswordPolicyExpiresInNDays");
		if (valueNumber != null)
		{
			passwordPolicyObj.setExpirationDays(valueNumber);
		}

		// Missing or empty entries leave the policy object's default in place, and any other text
		// than "true" parses as false.
		value = settingsMap.get("d:PasswordPolicyDigitRequired");
		if ((value != null) && (value.length() > 0))
		{
			passwordPolicyObj.setHasDigits(Boolean.parseBoolean(value));
		}

		value = settingsMap.get("d:PasswordPolicyLowerRequired");
		if ((value != null) && (value.length() > 0))
		{
			passwordPolicyObj.setHasLower(Boolean.parseBoolean(value));
		}
		value = settingsMap.get("d:PasswordPolicySpecialRequired");
		if ((value != null) && (value.length() > 0))
		{
			passwordPolicyObj.setHasSpecial(Boolean.parseBoolean(value));
		}
		value = settingsMap.get("d:PasswordPolicyUpperRequired");
		if ((value != null) && (value.length() > 0))
		{
			passwordPolicyObj.setHasUpper(Boolean.parseBoolean(value));
		}
		value = settingsMap.get("d:PasswordPolicyDefaultPasswordAllowed");
		if ((value != null) && (value.length() > 0))
		{
			passwordPolicyObj.setIsDefaultPasswordAllowed(Boolean
					.parseBoolean(value));
		}
		valueNumber = getPolicyItemIntValue("d:PasswordPolicyLockTimeout");
		if (valueNumber != null)
		{
			passwordPolicyObj.setLockTimeout(valueNumber);
		}
		valueNumber = getPolicyItemIntValue("d:PasswordPolicyMinLength");
		if (valueNumber != null)
		{
			passwordPolicyObj.setMinLength(valueNumber);
		}

		valueNumber = getPolicyItemIntValue("d:PasswordPolicyMinUniqueChars");
		if (valueNumber != null)
		{
			passwordPolicyObj.setMinUniqueChars(valueNumber);
		}
		valueNumber = getPolicyItemIntValue("d:PasswordPolicyRetryLimit");
		if (valueNumber != null)
		{
			passwordPolicyObj.setRetryLimit(valueNumber);
		}

		return passwordPolicyObj;
	}

	/**
	 * Returns null for a missing or empty entry, so the caller keeps the default; text that is not
	 * a whole number throws instead of being skipped.
	 */
	private Integer getPolicyItemIntValue(final String key)
			throws SMPException
	{
		Integer retVal = null;
		String value = settingsMap.get(key);
		if ((value != null) && (value.length() > 0))
		{
			try
			{
				retVal = Integer.parseInt(value);
			} catch (NumberFormatException e)
			{
				throw (new SMPException("Failed to parse password policy item '"
						+ key + "'. " + e.getMessage(), e));
			}
		}
		return retVal;
	}

	/**
	 * Gets the Push End Point url created by the server.
	 * 
	 * @return the push end point url as a String.
	 * @throws SMPException if an error occurs. The errorCode and message contain the root cause details.
	 */
	public String getPushEndPoint() throws SMPException
	{
		return (String) getConfigProperty("d:ProxyPushEndpoint");

	}
	/**
	 * Gets the Application End Point url.
	 * 
	 * @return the Application url as a String.
	 * @throws SMPException if an error occurs. The errorCode and message contain the root cause details.
	 */

	public String getApplicationEndPoint() throws SMPException
	{
		return clientConnection.getServerHost() + "/"
			+ clientConnection.getApplicationID() + "/";
		}


	/**
	 * Gets the setting corresponding to the key in the hashmap retrieved from the setting request.
	 * 
	 * @param key The key to look up in settings hashmap
	 *            <p>For example, the following keys can be used (as well as other keys returned in the response):<br>
	 *            "d:CONN_Connection.Version",<br>
							"d:CONN_Name",<br>
							"d:ApnsPushEnable",<br>
							"d:ApnsAlerts",<br>
							"d:ApnsBadges",<br>							
							"d:ApnsSounds",<br>
							"d:ApplicationVersion",<br>
							"d:ClientSdkVersion",<br>
							"d:BlackberryPushEnabled",<br>
							"d:CapabilitiesPasswordPolicy",<br>
							"d:CustomCustom1",<br>
							"d:CustomCustom2",<br>
							"d:CustomCustom3",<br> 
							"d:CustomCustom4",<br>
							"d:DeviceModel",<br>
							"d:DeviceType",<br>
							"d:DeviceSubType",<br>
							"d:DevicePhoneNumber",<br>
							"d:DeviceIMSI",<br>
							"d:AndroidGcmPushEnabled"				
	 *            </p>
	 * @return the setting value for the key parameter. Because Hashmap is returned, ensure that you cast the returned object to the appropriate type.
	 * @throws SMPException if an error occurs. The errorCode and message contain the root cause details.
	 * 
	 */
	public Object getConfigProperty(final String key) throws SMPException
	{
		// An empty key is rejected along with null, before any request is made.
		if (key == null || "".equals(key))
		{
			if (clientConnection.getDefaultLogger()!=null)
				clientConnection.getDefaultLogger().e("SMP_REST", "Key is null");
			else if (clientConnection.getLogger() != null)
				clientConnection.getLogger().e("SMP_REST", "Key is null");
		if (clientConnection.getSMPLogger() != null)
		{
			clientConnection.getSMPLogger().logError("Key is null");
		}
			throw (new SMPException(70000, "Key is null"));
		}
		// Each call fetches the settings again, so every lookup costs one blocking request.
		getSettings();
		if (!settingsMap.containsKey(key))
		{
			if (clientConnection.getDefaultLogger()!=null)
				clientConnection.getDefaultLogger().e("SMP_REST", "Key not found");
			else if (clientConnection.getLogger() != null)
				clientConnection.getLogger().e("SMP_REST", "Key not found");				
		if (clientConnection.getSMPLogger() != null)
		{
			clientConnection.getSMPLogger().logError("Key not found");
		}
			// A key the server did not return is reported as error 70006, never as a null value.
			throw (new SMPException(70006, "Key not found"));
		} else
		{
			return settingsMap.get(key);
		}
	}

	/**
	 * Gets all configuration properties.
	 * 
	 * @return the settings map retrieved from the server.
	 * @throws SMPException
	 */
	public HashMap<String, String> getConfigPropertyMap() throws SMPException
	{
		getSettings();
		// Returns the live field, so changes by the caller or a later refresh show through.
		return settingsMap;
	}

	/**
	 * Sets the setting corresponding to the key in the hashmap in the settings Url.<br>
	 * This method blocks until the request is complete or fails.<br>
	 * Ensure that this method does not get called on the main/UI thread.
	 * 
	 * @param settingsMap HashMap containing the updated key-value pairs
	 *            <p>For example, The update request may contain some or all of the following keys to be modified:
	 *            "d:AndroidGcmPushEnabled",<br>
							"d:AndroidGcmRegistrationId",<br>
							"d:ApnsPushEnable",<br>
							"d:ApnsDeviceToken",<br>
							"d:ApplicationVersion",<br>
							"d:BlackberryPushEnabled",<br>
							"d:CustomCustom1",<br>
							"d:DeviceModel",<br>
							"d:DeviceType",<br>
	 *            </p><p>Any key that is not updatable causes an SMPException to be thrown.
	 * @throws SMPException if an error occurs. The errorCode and message contain the root cause details.
	 * 
	 */
	public void setConfigProperty(final HashMap<String, String> settingsMap)
			throws SMPException
	{
		// A copy of the caller's map replaces the stored settings, so later reads use it until getSettings
		// parses new content into it.
		this.settingsMap = new HashMap<String, String>(settingsMap);
		boolean settings_allowed = true;

		// Add the headers.
		String xml_elements = "<?xml version='1.0' encoding='utf-8'?>\n"
				+ "<entry xmlns=\"http://www.w3.org/2005/Atom\"\n"
				+ "xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"\n"
				+ "xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\n"
				+ "<title type=\"text\"/>\n" + "<updated>"
				+ System.currentTimeMillis()
				+ "</updated>\n"
				+ "<author><name/></author>\n"
				+ "<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>\n"
				+ "<content type=\"application/xml\">\n"
				+ "<m:properties>\n";

		// ADD PROPERTIES WHICH ARE ALLOWED TO BE UPDATED
		Set<Map.Entry<String, String>> set = this.settingsMap.entrySet();

		// One key that is not in editable_hashmap stops the loop, and nothing is sent.
		for (Map.Entry<String, String> me : set)
		{

			if (editable_hashmap.containsKey(me.getKey()))
			{
				xml_elements += ("<" + me.getKey());
				// This compares references; it only holds for the empty literal stored in
				// editable_hashmap.
				if (editable_hashmap.get(me.getKey()) != "")
				{
					xml_elements += (" m:type=\"" + editable_hashmap.get(me
							.getKey()) + "\"");
				}
				// Values are XML escaped, so characters such as < do not change the document
				// structure.
				xml_elements += (">" + escapeXml(me.getValue()) + "</" + me.getKey() + ">\n");
				settings_allowed = true;
			} else
			{
				settings_allowed = false;
				break;
			}
		}

		if (settings_allowed)
		{
			// Add the footers
			xml_elements += "</m:properties>\n" + "</content>\n"
					+ "</entry>\n";

			final String endPointURL = clientConnection.getServerHost()
					+ "/odata/applications/v1/"
					+ clientConnection.getApplicationID() + "/Connections('"
					+ clientConnection.getAppConnID() + "')";

			BaseRequest csoReq = new BaseRequest();
			csoReq.setRequestUrl(endPointURL);
			// The body is always encoded as UTF-8, matching the charset declared in the
			// Content-Type header.
			csoReq.setData(xml_elements.getBytes(Charset.forName("UTF-8")));
			// POST
			csoReq.setRequestMethod(2);

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/atom+xml;charset=utf-8");
			// The request goes out as a POST, and this header asks the server to merge the sent
			// fields into the stored connection.
			headers.put("X-HTTP-METHOD", "MERGE");
			csoReq.setHeaders(headers);

			performRequest(csoReq);
			if (getSmpException() != null)
			{
				tempException = getSmpException();
				setSmpException(null);
				throw (new SMPException(tempException.getErrorCode(),
						tempException.getMessage()));
			}
		} else
		{
			throw (new SMPException(70008,
					"Update Settings consists wrong or read-only fields."));
		}
	}

	private static String escapeXml(final String value)
	{
		if (value == null)
			return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	protected void getSettings() throws SMPException
	{
		final String endPointURL = clientConnection.getServerHost()
				+ "/odata/applications/v1/"
				+ clientConnection.getApplicationID() + "/Connections('"
				+ clientConnection.getAppConnID() + "')";

		BaseRequest csoReq = new BaseRequest();
		csoReq.setRequestUrl(endPointURL);
		// GET
		csoReq.setRequestMethod(1);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/atom+xml");
		csoReq.setHeaders(headers);
		// Delta handling is turned off so the response carries the full settings entry.
		csoReq.disableDeltaHandling(true);

		performRequest(csoReq);
		if (getSmpException() != null)
		{
			tempException = getSmpException();
			setSmpException(null);
			throw new SMPException(tempException.getErrorCode(),
					tempException.getMessage());
		}
		// Appends the connection ID to the push endpoint each time settings are fetched. A missing
		// entry becomes the text "null/<id>/".
		settingsMap
				.put("d:ProxyPushEndpoint",
						settingsMap
								.get("d:ProxyPushEndpoint")
								+ "/" + clientConnection.getAppConnID() + "/");

	}

	private void performRequest(final IRequest request)
	{
		// Registers this object as the listener, so the callbacks below release the wait at the
		// end of this method.
		request.setListener(this);
		try
		{
			// every method other than GET is a core service request
			if (request.getRequestMethod() != 1)
				request.setCoreServiceRequest(true);

			// Forces the socket connection handler for the shared request manager; a preferences
			// failure is only printed and the request still goes out.
			clientConnection
					.getDefaultRequestManager()
					.getPreferences()
					.setStringPreference(
							"CONNECTIVITY_HANDLER_CLASS_NAME",
							"com.sap.mobile.lib.request.SocketConnectionHandler");

		} catch (PreferencesException e)
		{
			e.printStackTrace();
		}
		// Block until the request completes
		synchronized (lockObject)
		{
			try
			{
				// Sent under the lock, which the callbacks take to notify, so the notify cannot
				// come before this wait starts. An interrupt ends the wait silently.
				clientConnection.getDefaultRequestManager().makeRequest(request);
				lockObject.wait();
			} catch (InterruptedException e)
			{
			}
		}

	}

	/**
	 * @return the smpException
	 */
	protected SMPException getSmpException()
	{
		return smpException;
	}

	/**
	 * @param smpException the smpException to set
	 */
	protected void setSmpException(SMPException smpException)
	{
		this.smpException = smpException;
	}

	
	@Override
	public void onSuccess(IRequest request, IResponse response)
	{
		try
		{
			if (response != null)
			{
                  if (response.getEntity() != null) {
                    // The flag is also reset by the caller once the bundle request ends, so a
                    // failed bundle request does not leave it set for the next response.
                    if (isCustomization) {
                      CustomizationBundle = EntityUtils.toByteArray(response.getEntity());
                      isCustomization = false;
                    } else {
                      String content = EntityUtils.toString(response.getEntity());
                      SMPParser smpParser = new SMPParser();
                      // Parsed entries are added to the existing map, so keys that are missing
                      // from a new response keep their old values.
                      if ((content != null) && (!(content.equals(""))))
                        smpParser.parseXmlFile(content, settingsMap);
                    }
                  }

                }
			// Any earlier error is cleared after a successful response, before the waiting thread
			// is released.
			setSmpException(null);
		} catch (ParseException e)
		{
			e.printStackTrace();
			setSmpException(new SMPException(e.getMessage()));
		} catch (IOException e)
		{
			setSmpException(new SMPException(e.getMessage()));
		}

		synchronized (lockObject)
		{
			lockObject.notify();
		}

	}

	@Override
	public void onError(IRequest request, IResponse response,
			IRequestStateElement elem)
	{
		
		String content = "";

		if (response != null)
		{
			if (response.getEntity() != null)
			{
				try
				{
					content = EntityUtils.toString(response.getEntity());
				} catch (ParseException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// The HTTP status code becomes the error code, and the reason phrase is followed by
			// the response body, which is empty if it could not be read.
			setSmpException(new SMPException(response.getStatusLine()
					.getStatusCode(), response.getStatusLine().getReasonPhrase()
					+ ": " + content));
		} else if (elem != null)
		{
			// Request-layer error codes are offset by 80000 to keep them apart from HTTP status
			// codes.
			setSmpException(new SMPException(elem.getErrorCode() + 80000, elem
					.getException().getMessage()));
		}
		// When both response and elem are null, no error is set, so the waiting caller continues
		// as if it had succeeded.
		synchronized (lockObject)
		{
			lockObject.notify();
		}
	}
}
