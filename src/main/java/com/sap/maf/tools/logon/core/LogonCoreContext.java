package com.sap.maf.tools.logon.core;

import com.sap.maf.tools.logon.core.reg.AppSettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * This Class holds the information that should be preserved over a context where several logon related operations are called. 
 * A reference is passed along to provide the required data or modify the Context information. 
 *
 */
@Deprecated
public class LogonCoreContext
{
	private static final String LOG_TAG = "LOGONCORECONTEXT";
	private static final String SLASH = "/";
	private static final String EMPTY = "";

	/*
	 * Connection parameters
	 */
	private String host;
	private Integer port;
	private String resourcePath;	
	private boolean isHttps;
	private String farmId;
	private String securtityConfig;
	private String domain;
	private String gatewayClient;
	private String userName;
	private LogonCore.DVType dvType;
	private int vaultTimeout;
	private String lastDVException;
	private String pingpath;
	private Map<Object, Object> provParameters;
	private HashMap<String, HashMap<String, String>> settingsMetadata;
	private String userIdentity;
	private final ClientLogger smpLogger;
	private AppSettings.SETTINGS_INPUT_FORMAT settingsFormat;
	private AppSettings.SETTINGS_VERSION registrationServiceVersion = AppSettings.SETTINGS_VERSION.VERSION_DEFAULT; //deprecated
	private AppSettings.SERVICE_REGISTRATION_VERSION serviceVersionForRegistration = AppSettings.SERVICE_REGISTRATION_VERSION.DEFAULT;
	
	/*
	 * To disable passcode prompt
	 */
	private boolean isDisablePasscode = false;
	
	/*
	 * Serialized Backend method related variables
	 */
	private char[] appEndPointUrl;
	private char[] backendUser;
	private char[] backendPassword;
	private char[] connId;
	private char[] mcimPin;
	private char[] afariaUser;
	private char[] afariaPassword;
	private char[] certificate;
	
	private String supUserName;   /* Support user name  */
	private String supPassword;   /* Support password  (optional) */
	private LogonCore.Channel channel; /* Connection channel */

	private String otp;
	
	/*
	 * Tracks the logon state.
	 */
	private LogonState lState;

	private LogonCore.UserCreationPolicy userCreationPolicy;

	/**
	 * Map to hold all the parameters in the configuration.properties file
	 */
	private Map<String, String> confPropMap;

	/*
	 * SSO Token
	 */
	private String ssoToken;
	
	/*
	 * Boolean to indicate whether the context is persisted data
	 */
	private boolean isPersisted;

	/**
	 * Returns the list of parameters needed by the Storage provider
	 * @return encryption and unlock parameters for the Storage key. If used in conjunction with setProvParameters,
	 * it will return the same data that was passed in.
	 */
	public Map<Object, Object> getProvParameters()
	{
			// Memory wins over the store. The store is read only when no map is held in memory,
			// and a missing, empty or unreadable stored entry gives null.
			Map<Object, Object> map = null;
			if(null == provParameters)
			{
				if(LogonCore.getInstance().isStoreAvailable())
				{
					try 
					{
						byte[] params = LogonCore.getInstance().getByteObjectFromStore("VK_PROVIDER_PARAMETERS");
						if(null != params && params.length > 0)
						{
							map = mapFromBytes(params);
						}
					} 
					catch (LogonCoreException e) 
					{
						e.printStackTrace();
					}
				}
			}
			else
				map = provParameters;
					
			return map;
	}
	
	/**
	 * This method will return the Map as a byte array or returns null if no data in the context
	 * @return
	 */
	public byte[] getProvParametersAsBytes()
	{
		byte[] data = null;
		if(null != provParameters)
		{			 
			// A map held in memory is serialized fresh on each call. Otherwise the raw stored
			// bytes are returned unchanged, including a zero-length array, which getProvParameters
			// treats as absent.
			data = mapToBytes(provParameters);
		}
		else if(LogonCore.getInstance().isStoreAvailable())
		{
			try 
			{
				byte[] parms = LogonCore.getInstance().getByteObjectFromStore("VK_PROVIDER_PARAMETERS");
				if(null != parms)
				{
					data = parms;
				}
			} 
			catch (LogonCoreException e) 
			{
				e.printStackTrace();
			}
		}
		
		return data;
	}
	
	/**
	 * Set the map of parameters that will be used by the storage provider.
	 * If the store cannot be written, the map is kept in memory.
	 * @param map the map containing the metadata for the storage provider being used.
	 */
	public void setProvParameters(Map<Object, Object> map)
	{
		if(LogonCore.getInstance().isStoreAvailable())
		{
			try 
			{
				// The map is stored as Java-serialized bytes, so every key and value must be
				// Serializable. Otherwise mapToBytes returns null and that null is what gets
				// written.
				LogonCore.getInstance().addObjectToStore("VK_PROVIDER_PARAMETERS", mapToBytes(map));
				provParameters = null;
			} 
			catch (LogonCoreException e) 
			{
				// The in-memory map is used only when the store write fails. After a successful
				// write provParameters is cleared, so getProvParameters reads the newly stored map.
				provParameters = map;
			}
		}
		else
			provParameters = map;
	}
	
	/**
	 * This method will convert a Map to a byte array
	 * @param data Map To be converted
	 * @return The Map in array form
	 */
	public static byte[] mapToBytes(Map<Object, Object> data) 
	{
		// Returns null if writeObject fails, for example on a non-serializable entry; the error is
		// printed and not thrown.
		byte[] bytes = null;
		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = null;
		try 
		{
			baos = new ByteArrayOutputStream();
			// The stream header is written here, so the bytes are only readable by
			// ObjectInputStream, which is what mapFromBytes uses.
			oos = new ObjectOutputStream(baos);
			oos.writeObject(data);
			// flush must come before toByteArray, or buffered object data would be missing from
			// the result.
			oos.flush();
			bytes = baos.toByteArray();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			try 
			{
				if (oos != null)
				{
					oos.close();
				}
				if (baos != null)
				{
					baos.close();
				}
			} 
			catch (IOException e) 
			{
				MAFLogger.w(LOG_TAG, e.getMessage(), e);
			}
		}

		return bytes;
	}
	
	/**
	 * This method converts the byte array into the Map representation of the data
	 * @param bytes the serialized map
	 * @return the map, or null if it could not be read
	 */
	public static Map<Object, Object> mapFromBytes(byte[] bytes) 
	{
		ByteArrayInputStream bais = null;
		ObjectInputStream ois = null;
		// Any read or class-resolution failure, or a payload that is not a Map, yields null or a
		// ClassCastException at the caller. The cast is unchecked, so entry types are not
		// verified.
		Map<Object, Object> map = null;
		try
		{
			// A null array throws NullPointerException here; it is not caught by the IOException
			// handlers.
			bais = new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(bais);
			map = (Map<Object, Object>) ois.readObject();
		} 
		catch (StreamCorruptedException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			try 
			{
				if (bais != null)
				{
					bais.close();
				}
				if (ois != null)
				{
					ois.close();
				}
			} 
			catch (IOException e) 
			{
			}
		}

		return map;
	}
	
	 
	
	/**
	 * Get Connection Id.
	 * @return connection ID.
	 * @throws LogonCoreException 
	 */
	public String getConnId() throws LogonCoreException 
	{
		if (connId != null) 
		{
			return String.valueOf(connId);
		} 
		else 
		{
			String val = null;
			if (LogonCore.getInstance().isStoreAvailable()) 
			{
				val = LogonCore.getInstance().getObjectFromStore("VK_CONNECTION_ID");
				
			}
			return val;
		}
	}
	
	/**
	 * Set the Connection ID
	 * @param connID
	 * @throws LogonCoreException 
	 */
	public void setConnId(String connID) throws LogonCoreException 
	{
		if(LogonCore.getInstance().isStoreAvailable())
		{
			LogonCore.getInstance().addObjectToStore("VK_CONNECTION_ID", connID);
		}
		else
		{
			this.connId = connID.toCharArray();
		}
	}
		

	/**
	 * Constructor
	 */
	public LogonCoreContext() {
		this(null);
	}
	
	public LogonCoreContext(final ClientLogger smpLogger) {
		this.smpLogger = smpLogger;
		lState = new LogonState();
	}

	/**
	 * Get the app id.
	 * 
	 * @return the app id
	 */
	public String getAppId() {
		return lState.getAppId();
	}

	/**
	 * Set the app id
	 * 
	 * @param appId
	 *            the app id
	 */
	public void setAppId(String appId) {
		lState.setAppId(appId);
	}
	
	/**
	 * Get the app end point URL
	 * @return the terminating URL
	 * @throws LogonCoreException if reading from the store fails
	 */
	public String getAppEndPointUrl() throws LogonCoreException 
	{
		if (appEndPointUrl != null) 
		{
			return String.valueOf(appEndPointUrl);
		} 
		else 
		{
			String val = null;
			if (LogonCore.getInstance().isStoreAvailable()) 
			{
				val = LogonCore.getInstance().getObjectFromStore("VK_ENDPOINT_URL");
				
			}
			return val;
		}
	}

	/**
	 * Set the app endpoint URL.
	 * 
	 * @param AppendpointURL
	 *            the connection URL
	 * @throws LogonCoreException 
	 */
	public void setAppEndPointUrl(String AppendpointURL) throws LogonCoreException 
	{
		// A null URL is logged and ignored, so any previously stored endpoint stays in place.
		if(AppendpointURL == null)
		{
			if( !MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
				MAFLogger.w(LOG_TAG, "AppendpointURL must not be null.");
			}else if( smpLogger != null ){
				smpLogger.logWarning("AppendpointURL must not be null.");
			}
			return;
		}
		
		if(AppendpointURL.endsWith(SLASH))
			AppendpointURL = AppendpointURL.substring(0, AppendpointURL.length() - 1);
		
		if(LogonCore.getInstance().isStoreAvailable())
		{
			LogonCore.getInstance().addObjectToStore("VK_ENDPOINT_URL", AppendpointURL);
		}
		else 
			this.appEndPointUrl = AppendpointURL.toCharArray();
	}

	/**
	 * Return true if registered.
	 * 
	 * @return true if registered, false if not.
	 */
	public boolean isRegistered() {
		return lState.isRegistered();
	}

	/**
	 * Set the registered flag.
	 * 
	 * @param isRegistered
	 *            the status of registration.
	 */
	public void setRegistered(boolean isRegistered) {
		lState.setRegistered(isRegistered);
	}

	/**
	 * @return true if secure store is open, false if not.
	 */
	public boolean isSecureStoreOpen() {
		return lState.isSecureStoreOpen();
	}

	/**
	 * @param isOpen
	 *            the open state of secure store.
	 */
	public void setSecureStoreOpen(boolean isOpen) {
		lState.setSecureStoreOpen(isOpen);
	}

	/**
	 * Get the Host. Check for the host in the DataVault; if it's not there,
	 * falls back to the value held in memory.
	 * 
	 * @return the host
	 */
	public String getHost() {
		String host_ = null;
		try {
			// Store values are read only while the store is open. A stored value overrides the
			// field set by setHost, and the field is the fallback when nothing is stored or the
			// read fails.
			if (LogonCore.getInstance().isStoreOpen())
				host_ = LogonCore.getInstance().getObjectFromStore(
						"VK_HOST_NAME");
		} catch (LogonCoreException e) {
			if( !MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
			MAFLogger.e(LOG_TAG, "Error getting host from logon core", e);
			}else if( smpLogger != null ){
				smpLogger.logError("Error getting host from logon core", e);
			}
		}
		if (host_ == null)
			host_ = host;
		return host_;
	}

	/**
	 * Set the host.
	 * 
	 * @param host
	 *            the host string.
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Get the port. Check for the port in the DataVault; if it's not there,
	 * falls back to the value held in memory.
	 * 
	 * @return the port number.
	 */
	public Integer getPort() {
		String portStr = null;
		Integer port_ = null;
		try {
			if (LogonCore.getInstance().isStoreOpen()) {
				portStr = LogonCore.getInstance().getObjectFromStore(
						"VK_HOST_PORT");
				// An empty stored string is treated as absent. A non-numeric one throws
				// NumberFormatException, which is not caught by the LogonCoreException handler.
				if (portStr != null && portStr.length() > 0)
					port_ = Integer.valueOf(portStr);
			}
		} catch (LogonCoreException e) {
			if( !MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
				MAFLogger.e(LOG_TAG, "Error getting port from logon core", e);
			}else if( smpLogger != null ){
				smpLogger.logError("Error getting port from logon core", e);
			}
		}

		if (port_ == null)
			port_ = port;

		return port_;
	}

	/**
	 * Set the port number.
	 * 
	 * @param port
	 *            the port number.
	 */
	public void setPort(Integer port) {
		this.port = port;
	}

	/**
	 * Get resource path.
	 * 
	 * @return the resource path.
	 */
	public String getResourcePath() {
		String resourcePathVal = null;
		try {
			if (LogonCore.getInstance().isStoreOpen())
				resourcePathVal = LogonCore.getInstance().getObjectFromStore(
						"VK_RESOURCEPATH");
		} catch (LogonCoreException e) {
			if( !MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
			MAFLogger.e(LOG_TAG, "Error getting resource path from logon core",
					e);
			}else if( smpLogger != null ){
				smpLogger.logError("Error getting resource path from logon core",
						e);
			}
		}

		if (resourcePathVal == null) {
			// For a registered, persisted context with nothing in the store, the result is ""
			// rather than the in-memory value, so setResourcePath has no effect in that state.
			if (isRegistered() && isPersisted())
				resourcePathVal = EMPTY;
			else
				resourcePathVal = resourcePath;
		}
		// One trailing slash is removed, after the fallback, so an in-memory value is also
		// trimmed: "/odata/" becomes "/odata".
		if (resourcePathVal != null && resourcePathVal.endsWith(SLASH)) {
			return resourcePathVal.substring(0, resourcePathVal.length() - 1);
		} else {
			return resourcePathVal;
		}
	}

	/**
	 * Set the resource path.
	 * 
	 * @param resourcePath
	 *            the resource path
	 */
	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	/**
	 * Get the HTTP flag. Check if the property is available in the Logon core
	 * DB, if not then check it's local list.
	 * 
	 * @return true if HTTPS, false if HTTP.
	 */
	public boolean isHttps() {
		boolean ishttps = isHttps;
		try {
			if (LogonCore.getInstance().isStoreOpen()) {
				String ishttpsStr = LogonCore.getInstance().getObjectFromStore(
						"VK_ISHTTPS");
				if (ishttpsStr != null) {
					// Boolean.valueOf gives false for any text other than "true" in any letter
					// case, so an unexpected stored value turns HTTPS off rather than falling back
					// to the field.
					ishttps = Boolean.valueOf(ishttpsStr);
				}
			}
		} catch (LogonCoreException e) {
			if( !MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
			MAFLogger.e(LOG_TAG, "Error getting HTTP/HTTPS flag from logon core",
					e);
			}else if( smpLogger != null ){
				smpLogger.logError("Error getting HTTP/HTTPS flag from logon core",
						e);
			}
		}
		return ishttps;
	}

	/**
	 * Set the HTTPS flag
	 * 
	 * @param isHttps
	 *            true if HTTPS, false if HTTP
	 */
	public void setHttps(boolean isHttps) {
		this.isHttps = isHttps;
	}

	/**
	 * Get farm id. If none is stored and the context is registered and
	 * persisted, an empty string is returned.
	 * 
	 * @return the farm id
	 */
	public String getFarmId() {
		String farmIdVal = null;
		try {
			if (LogonCore.getInstance().isStoreOpen())
				farmIdVal = LogonCore.getInstance().getObjectFromStore(
						"VK_FARMID");

		} catch (LogonCoreException e) {
			if( !MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
				MAFLogger.e(LOG_TAG, "Error getting farm ID from logon core",
						e);
			}else if( smpLogger != null ){
				smpLogger.logError("Error getting farm ID from logon core",
						e);
			}
		}
		if (farmIdVal == null) {
			// Same rule as getResourcePath: a registered, persisted context with no stored farm id
			// yields "" and ignores the field.
			if (isRegistered() && isPersisted())
				farmIdVal = EMPTY;
			else
				farmIdVal = farmId;
		}
		return farmIdVal;
	}

	/**
	 * Set the farm id.
	 * 
	 * @param farmId
	 *            the farm id.
	 */
	public void setFarmId(String farmId) {
		this.farmId = farmId;
	}

	/**
	 * Get the security config. The DataVault is checked first.
	 * 
	 * @return security config name.
	 */
	public String getSecurtityConfig() {
		String config = null;
		try {
			if (LogonCore.getInstance().isStoreOpen())
				config = LogonCore.getInstance().getObjectFromStore(
						"VK_SEC_CONFIG");

		} catch (LogonCoreException e) {
			if( !MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
			MAFLogger.e(LOG_TAG, "Error getting security config from logon core",
					e);
			}else if( smpLogger != null ){
				smpLogger.logError("Error getting security config from logon core",
						e);
			}
		}
		return (null != config) ? config : securtityConfig;
	}

	/**
	 * Set the security config.
	 * 
	 * @param securtityConfig
	 *            the security config name
	 */
	public void setSecurtityConfig(String securtityConfig) {
		this.securtityConfig = securtityConfig;
	}

	public LogonCore.DVType getDVType() {
		return dvType;
	}

	/**
	 * Set the DV type.
	 * 
	 * @param dvType
	 *            the dv type
	 */
	public void setDVType(LogonCore.DVType dvType) {
		this.dvType = dvType;
		// The field is assigned before persistDVType so that the call sees the new type.
		LogonCore.getInstance().persistDVType();
	}

	/**
	 * Get Backend user id.
	 * 
	 * @return the backend user.
	 * @throws LogonCoreException 
	 */
	public String getBackendUser() throws LogonCoreException {
		String val = null;
		String userName;
		
		if (backendUser != null) 
		{
			userName = String.valueOf(backendUser);
		} 
		else 
		{		
			// Never returns null: an absent user, whether in memory or in the store, comes back as
			// "". The store is read twice when the value exists.
			if (LogonCore.getInstance().isStoreAvailable())
			{
				if(LogonCore.getInstance().getObjectFromStore("VK_ENDPOINT_USER") != null)
				{
					userName = LogonCore.getInstance().getObjectFromStore("VK_ENDPOINT_USER");
				}
				else
					userName = null;				
			} 
			else
				userName = null;
		}		
		
		/* Don't return null. */		
		val = (userName == null) ? EMPTY : userName;

		return val;
	}

	public void setBackendUser(String user) throws LogonCoreException {
		if (LogonCore.getInstance().isStoreAvailable())
		{
			LogonCore.getInstance().addObjectToStore("VK_ENDPOINT_USER", user);
		}
		else
		{
			// A null user is ignored when the store is unavailable, so an earlier in-memory value
			// cannot be cleared this way; use clearSensitiveData instead.
			if (user != null)
				this.backendUser = user.toCharArray();
		}
	}

	public String getBackendPassword() throws LogonCoreException 
	{
		String val = null;
		String pw;
		
		if (backendPassword != null) 
		{
			pw = String.valueOf(backendPassword);
		} 
		else 
		{		
			if (LogonCore.getInstance().isStoreAvailable())
			{
				if(LogonCore.getInstance().getObjectFromStore("VK_ENDPOINT_PASSWORD") != null)
				{
					pw = LogonCore.getInstance().getObjectFromStore("VK_ENDPOINT_PASSWORD");
				}
				else
					pw = null;				
			} 
			else
				pw = null;
		}		
			
		// Like getBackendUser, an absent password is returned as "", never null.
		return (null == pw) ? EMPTY : pw;
	}

	public void setBackendPassword(String password) throws LogonCoreException 
	{
		if (LogonCore.getInstance().isStoreAvailable()) 
		{
			LogonCore.getInstance().addObjectToStore("VK_ENDPOINT_PASSWORD", password);
		} 
		else 
		{
			// A null password leaves any earlier in-memory value in place.
			if (password != null)
				this.backendPassword = password.toCharArray();
		}
	}

	/**
	 * clear backend password from memory if Logon Core DB is not available.
	 */
	private void clearBackendPassword() {
		if (backendPassword != null) {
			// The array is overwritten before release so the characters do not linger in the
			// discarded array. Strings handed out earlier by the getters are separate copies and
			// are not affected.
			Arrays.fill(backendPassword, ' ');
			backendPassword = null;
		}
	}

	/**
	 * clear backend URL from memory if Logon Core DB is not available.
	 */
	private void clearBackendURL() {
		if (appEndPointUrl != null) {
			Arrays.fill(appEndPointUrl, ' ');
			appEndPointUrl = null;
		}
	}

	/**
	 * clear backend user from memory if Logon Core DB is not available.
	 */
	private void clearBackendUser() {
		if (backendUser != null) {
			Arrays.fill(backendUser, ' ');
			backendUser = null;
		}
	}

	/**
	 * clear connection ID from memory if Logon Core DB is not available
	 */
	private void clearConnectionId() {
		if (connId != null) {
			Arrays.fill(connId, ' ');
			connId = null;
		}
	}

	/**
	 * Wipes only the in-memory char arrays. Store entries, supPassword, ssoToken and otp are plain
	 * Strings or fields that are left untouched.
	 */
	public void clearSensitiveData() {
		clearBackendPassword();
		clearBackendURL();
		clearBackendUser();
		clearAfariaUser();
		clearAfariaPassword();
		clearConnectionId();
		clearCertificate();
		clearSSOPin();
	}

	/**
	 * clear Afaria password from memory if Logon Core DB not available.
	 */
	private void clearAfariaPassword() {
		if (afariaPassword != null) {
			Arrays.fill(afariaPassword, ' ');
			afariaPassword = null;
		}

	}

	/**
	 * clearAfariaUser from memory if Logon Core DB not available.
	 */
	private void clearAfariaUser() {
		if (afariaUser != null) {
			Arrays.fill(afariaUser, ' ');
			afariaUser = null;
		}
	}

	/**
	 * clear SSO pin from memory.
	 */
	private void clearSSOPin() {
		if (mcimPin != null) {
			Arrays.fill(mcimPin, ' ');
			mcimPin = null;
		}
	}

	/**
	 * Get support username.
	 * 
	 * @return support username
	 */
	public String getSupUserName() {
		return supUserName;
	}

	/**
	 * Set support username.
	 * 
	 * @param supUserName
	 *            support user name
	 */
	public void setSupUserName(String supUserName) {
		this.supUserName = supUserName;
	}

	/**
	 * Get support password.
	 * 
	 * @return the support password
	 */
	public String getSupPassword() {
		return supPassword;
	}

	/**
	 * Set support password
	 * 
	 * @param supPassword
	 *            the support password
	 */
	public void setSupPassword(String supPassword) {
		this.supPassword = supPassword;
	}

	public LogonCore.Channel getChannel() {
		return channel;
	}

	public void setChannel(LogonCore.Channel channel) {
		this.channel = channel;
	}

	public boolean isAfaria() {
		return lState.isAfaria();
	}

	public void setAfaria(boolean isafaria) {
		lState.setAfaria(isafaria);
	}

	public boolean isMCIM() {
		return lState.isMCIM();
	}

	@Deprecated
	public void setMCIM(boolean ismcim) {
		lState.setMCIM(ismcim);
	}

	public LogonCore.AfariaStatus getAfariaState() {
		return lState.getAfariaState();
	}

	public void setAfariaState(LogonCore.AfariaStatus status) {
		lState.setAfariaState(status);

	}

	public LogonCore.MCIMStatus getMCIMState() {
		return lState.getMcimState();
	}

	public void setMCIMState(LogonCore.MCIMStatus status) {
		lState.setMcimState(status);
	}

	public LogonCore.UserCreationPolicy getUserCreationPolicy() {
		return userCreationPolicy;
	}

	public void setUserCreationPolicy(LogonCore.UserCreationPolicy policy) {
		userCreationPolicy = policy;
	}

	public LogonState getLogonState() {
		return lState;
	}

	public void setLogonState(LogonState logonState) {
		this.lState = logonState;
	}

	/**
	 * Set the configuration properties map.
	 * 
	 * @param hashMap
	 */
	public void setConfPropMap(HashMap<String, String> hashMap) {
		confPropMap = hashMap;

	}

	public Map<String, String> getConfPropMap() {
		return confPropMap;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getGatewayClient() {
		String gateway = null;
		try {
			if (LogonCore.getInstance().isStoreOpen())
				gateway = LogonCore.getInstance().getObjectFromStore(
						"VK_GATEWAYCLIENT");

		} catch (LogonCoreException e) {
			if( !MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
			MAFLogger.e(LOG_TAG, "Error getting gateway client from logon core",
					e);
			}else if( smpLogger != null ){
				smpLogger.logError("Error getting gateway client from logon core",
						e);
			}
		}
		return (null != gateway) ? gateway : gatewayClient;
	}

	public void setGatewayClient(String gatewayClient) {
		this.gatewayClient = gatewayClient;
	}

	/**
	 * Get the certificate for the X509 cert.
	 * 
	 * @return the certificate string
	 * @throws LogonCoreException 
	 */
	public String getCertificate() throws LogonCoreException 
	{
		if (certificate != null) 
		{
			return String.valueOf(certificate);
		} 
		else 
		{
			String val = null;
			if (LogonCore.getInstance().isStoreAvailable()) 
			{
				if (LogonCore.getInstance().getObjectFromStore("VK_CERTIFICATE") != null) 
				{
					val = LogonCore.getInstance().getObjectFromStore("VK_CERTIFICATE");
				}
			}
			return val;
		}
	}

	/**
	 * Set the certificate string
	 * 
	 * @param certificate
	 *            the certificate string
	 * @throws LogonCoreException 
	 */
	public void setCertificate(String certificate) throws LogonCoreException 
	{
		if (LogonCore.getInstance().isStoreAvailable()) 
		{
			LogonCore.getInstance().addObjectToStore("VK_CERTIFICATE", certificate);
		}
		else
		{
			// A null certificate throws NullPointerException here when the store is unavailable.
			this.certificate = certificate.toCharArray();
		}
	}

	/**
	 * Clear the certificate
	 */
	private void clearCertificate() {
		if (certificate != null)
		{
			Arrays.fill(certificate, ' ');
		}
		// Set to null unconditionally, unlike the other clear methods; the result is the same.
		certificate = null;
	}

	/**
	 * Get the SSO Token
	 * 
	 * @return the SSO token
	 */
	public String getSsoToken() {
		return ssoToken;
	}

	/**
	 * Set the SSO token.
	 * 
	 * @param ssoToken
	 *            the new SSO token
	 */
	public void setSsoToken(String ssoToken) {
		this.ssoToken = ssoToken;
	}

	/**
	 * Get the SSO pin, located in the DataVault
	 * 
	 * @return the SSO pin
	 * @throws LogonCoreException 
	 */
	public String getSSOPin() throws LogonCoreException 
	{
		if (mcimPin != null) 
		{
			return String.valueOf(mcimPin);
		} 
		else 
		{
			String val = null;
			if (LogonCore.getInstance().isStoreAvailable()) 
			{
				// The store key is spelled as it is here; getSSOPin and setSSOPin must keep the
				// same spelling or the stored pin will not be found.
				if (LogonCore.getInstance().getObjectFromStore("VK_MCIM_PASSOCDE") != null) {
					val = LogonCore.getInstance().getObjectFromStore("VK_MCIM_PASSOCDE");
				}
			}
			return val;
		}
	}

	/**
	 * Set the SSO pin
	 * 
	 * @param pin
	 *            the pin for soft tokens
	 * @throws LogonCoreException 
	 */
	public void setSSOPin(String pin) throws LogonCoreException 
	{
		if (LogonCore.getInstance().isStoreAvailable()) 
		{
			LogonCore.getInstance().addObjectToStore("VK_MCIM_PASSOCDE", pin);
		} 
		else 
		{
			// A null pin throws NullPointerException when the store is unavailable.
			this.mcimPin = pin.toCharArray();
		}
	}

	/**
	 * Get the timeout policy
	 * 
	 * @return the timeout policy
	 */
	public int getVaultTimeout() {
		return vaultTimeout;
	}

	/**
	 * Set the timeout policy
	 * 
	 * @param vaultTimeout
	 *            the new timeout policy
	 */
	public void setVaultTimeout(int vaultTimeout) {
		// The field is always updated, even if the store write below fails, for example while the
		// vault is locked. The failure is only logged.
		this.vaultTimeout = vaultTimeout;
		try
		{
		LogonCore.getInstance().addObjectToStore(
				"VK_TIMEOUT", String.valueOf(vaultTimeout));
		} catch (LogonCoreException e)
		{
			if( !MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
				MAFLogger.e(LOG_TAG,
					"Datavault is locked, timeout was not saved");
			}else if( smpLogger != null ){
				smpLogger.logError("Datavault is locked, timeout was not saved");
			}
		}
	}

	/**
	 * Query whether the timeout is editable
	 * 
	 * @return true if the policy is editable
	 */
	public boolean isVaultTimeoutWritable() {
		return LogonCore.getInstance().isPolicyWritable();
	}

	/**
	 * @return the last memorized exception thrown by the DV
	 */
	public String getLastException() {
		return lastDVException;
	}

	/**
	 * Record the last exception thrown by the DV
	 * 
	 * @param errorCode
	 *            the exception message
	 */
	public void setLastException(String errorCode) {
		this.lastDVException = errorCode;
	}

	/**
	 * @param isPersisted
	 *            the persistence state of the context
	 */
	public void setPersisted(boolean isPersisted) {
		this.isPersisted = isPersisted;
	}

	/**
	 * Return true if the state is persisted
	 * 
	 * @return true if the state data is persisted
	 */
	public boolean isPersisted() {
		return isPersisted;
	}

	/*
	 * Get Afaria user.
	 * 
	 * @return the Afaria user.
	 * @throws LogonCoreException 
	 */
	public char[] getAfariaUser() throws LogonCoreException {
		char[] val = null;
		if (afariaUser == null) {
			if (LogonCore.getInstance().isStoreAvailable()) {
				if (LogonCore.getInstance().getObjectFromStore(
						"VK_AFARIA_USER") != null) {
					val = LogonCore
							.getInstance()
							.getObjectFromStore("VK_AFARIA_USER")
							.toCharArray();
				}
			}
		} else {
			// The in-memory array itself is returned, not a copy, so the caller can alter it, and
			// clearAfariaUser will blank the caller's reference as well.
			val = afariaUser;
		}
		return val;
	}

	/**
	 * Set class Afaria User
	 * @param auser
	 * @throws LogonCoreException 
	 */
	public void setAfariaUser(char[] auser) throws LogonCoreException {
		// A null user, or an unavailable store, puts the value in memory, so passing null clears
		// the in-memory copy but not a stored one.
		if (LogonCore.getInstance().isStoreAvailable() && auser != null)
			LogonCore.getInstance().addObjectToStore(
					"VK_AFARIA_USER", String.valueOf(auser));
		else
			this.afariaUser = auser;
	}

	/**
	 * Get class Afaria Password.
	 * 
	 * @return the Afaria password
	 * @throws LogonCoreException 
	 */
	public char[] getAfariaPassword() throws LogonCoreException {
		char[] val = null;
		if (afariaPassword == null) {
			if (LogonCore.getInstance().isStoreAvailable()) {
				if (LogonCore.getInstance().getObjectFromStore(
						"VK_AFARIA_PASSWORD") != null) {
					val = LogonCore
							.getInstance()
							.getObjectFromStore(
									"VK_AFARIA_PASSWORD")
							.toCharArray();
				}
			}
		} else {
			// As with getAfariaUser, the internal array is returned directly and not copied.
			val = afariaPassword;
		}
		return val;
	}

	/**
	 * Set Afaria password
	 * @param apassword
	 * @throws LogonCoreException 
	 */
	public void setAfariaPassword(char[] apassword) throws LogonCoreException {
		// Same rule as setAfariaUser: null or no store means the value goes to memory only.
		if (LogonCore.getInstance().isStoreAvailable() && apassword != null)
			LogonCore.getInstance().addObjectToStore(
					"VK_AFARIA_PASSWORD",
					String.valueOf(apassword));
		else
			this.afariaPassword = apassword;
	}

	@Deprecated
	public void setChallengeCode(String otp) {
		this.otp = otp;
	}

	@Deprecated
	public String getChallengeCode() {
		return otp;
	}

	public String getPingpath() {
		return pingpath;
	}

	public void setPingpath(String pingpath) {
		this.pingpath = pingpath;
	}

	public HashMap<String, HashMap<String, String>> getSettingsMetadata() {
		return settingsMetadata;
	}

	/**
	 * set setting persistence metadata e.g. type of the encryption
	 * used, initialization vectors, anything else
	 *
	 * @param settingsMetadata 
	 */
	public void setSettingsMetadata(
			HashMap<String, HashMap<String, String>> settingsMetadata) {
		this.settingsMetadata = settingsMetadata;
	}

	/**
	 * get setting passed in as clear text or include Metadata.
	 * 
	 * @return the setting passed in format
	 */
	public AppSettings.SETTINGS_INPUT_FORMAT getSettingsFormat() {
		return this.settingsFormat;
	}

	/**
	 * indicates whether the settings have Metadata fields, e.g. type of the
	 * encryption used, i.e. clear text, or include metadata.
	 * 
	 * @param settingFormat
	 * 
	 */
	public void setSettingsFormat(AppSettings.SETTINGS_INPUT_FORMAT settingFormat) {
		this.settingsFormat = settingFormat;

	}
	

	/**
	 * Deprecated in favor of getServiceVersionForRegistration
	 * @return AppSettings.SETTINGS_VERSION
	 */
	@Deprecated
	public AppSettings.SETTINGS_VERSION getRegistrationServiceVersion() {
		AppSettings.SETTINGS_VERSION registrationServiceVersion_ = AppSettings.SETTINGS_VERSION.VERSION_DEFAULT;	
		// Maps the newer enum onto the deprecated one. A value with no case here keeps
		// VERSION_DEFAULT, and a null version throws NullPointerException at the switch.
		switch(this.getServiceVersionForRegistration()){
		case V1:
			registrationServiceVersion_= AppSettings.SETTINGS_VERSION.VERSION_V1;
			break;
		case V2:
			registrationServiceVersion_= AppSettings.SETTINGS_VERSION.VERSION_V2;
			break;
		case V3:
			registrationServiceVersion_= AppSettings.SETTINGS_VERSION.VERSION_V3;
			break;
			
		case V4:
			registrationServiceVersion_= AppSettings.SETTINGS_VERSION.VERSION_V4;
			break;
		case LATEST:
			registrationServiceVersion_= AppSettings.SETTINGS_VERSION.VERSION_LATEST;
			break;
			
		case DEFAULT:
			registrationServiceVersion_= AppSettings.SETTINGS_VERSION.VERSION_DEFAULT;
			break;
		}
		
		
		return registrationServiceVersion_;
	}
	
	public AppSettings.SERVICE_REGISTRATION_VERSION getServiceVersionForRegistration() {
		return this.serviceVersionForRegistration;
	}

	/**
	 *Deprecated in favor of setServiceVersionForRegistration
	 * @param registrationServiceVersion
	 */
	@Deprecated
	public void setRegistrationServiceVersion(AppSettings.SETTINGS_VERSION registrationServiceVersion) {

		// A value with no case leaves the current version unchanged, and null throws
		// NullPointerException. The deprecated registrationServiceVersion field is never written
		// here.
		switch (registrationServiceVersion) {
		case VERSION_DEFAULT:
			setServiceVersionForRegistration(AppSettings.SERVICE_REGISTRATION_VERSION.DEFAULT);
			break;
		case VERSION_V1:
			setServiceVersionForRegistration(AppSettings.SERVICE_REGISTRATION_VERSION.V1);
			break;
		case VERSION_V2:
			setServiceVersionForRegistration(AppSettings.SERVICE_REGISTRATION_VERSION.V2);
			break;

		case VERSION_V3:
			setServiceVersionForRegistration(AppSettings.SERVICE_REGISTRATION_VERSION.V3);
			break;

		case VERSION_V4:
			setServiceVersionForRegistration(AppSettings.SERVICE_REGISTRATION_VERSION.V4);
			break;
		case VERSION_LATEST:
			setServiceVersionForRegistration(AppSettings.SERVICE_REGISTRATION_VERSION.LATEST);
			break;
		}
	}
	
	public void setServiceVersionForRegistration(
			AppSettings.SERVICE_REGISTRATION_VERSION serviceVersionForRegistration) {
		this.serviceVersionForRegistration = serviceVersionForRegistration;
	}
	
    public String getUserIdentity() 
    {
        String userIdentity = null;
        try 
        {
            if (LogonCore.getInstance().isStoreOpen()) 
            {
                userIdentity = LogonCore.getInstance().getObjectFromStore("VK_USER_IDENTITY");
            }
        } catch (LogonCoreException e) 
        {
            if(!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability())
            {
                MAFLogger.e(LOG_TAG, "Error getting user identity from LogonCore", e);
            }
            else if(smpLogger != null)
            {
                smpLogger.logError("Error getting user identity from LogonCore", e);
            }
        }
        
        // The stored identity takes precedence. The field is returned only when the store is
        // closed, holds nothing or fails to read.
        return (null != userIdentity) ? userIdentity : this.userIdentity;
    }
    
    public void setUserIdentity(String userIdentity) 
    {
        this.userIdentity = userIdentity;
    }

    /**
     * Sets whether to disable passcode or enable passcode
     * @param isDisablePasscode
     */
	public void setDisablePasscode(boolean isDisablePasscode) {
		this.isDisablePasscode = isDisablePasscode;
	}

	public boolean isDisablePasscode() {
		return isDisablePasscode;
	}
}
