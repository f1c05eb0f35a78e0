package com.sap.mobile.lib.clientHubSLL;

@Deprecated
public class ConnectionSettings {
	
	private String host;
	private String port;
	private String farmId;
	private String relayServerURLsuffix;
	private String domain;
	private Boolean isHttps;
	private String securityConfig;
	
		/**
	 * Returns the mandatory host parameter from the ConnectionSettings.
	 * 
	 * @return String with the host name for the connection. This might also be an IP address.
	 */
	public String getHost() {
		return host;
	}
	
	/**
	 * Sets the host parameter in the ConnectionSettings. Leading and trailing
	 * whitespace will be trimmed. This is a mandatory field for everything
	 * other than the ad-hoc connection settings.
	 * 
	 * @param host String with the host name for the connection. This might also be an IP address.
	 */
	protected void setHost(String host) {
		// Every string setter trims non-null input and keeps null as null, so missing optional
		// keys stay null rather than becoming "".
		if (host != null) {
			this.host = host.trim();
		} else {
			this.host = host;
		}
	}
	
	/**
	 * Returns the mandatory port parameter from the ConnectionSettings.
	 * 
	 * @return String with the port of the host.
	 */
	public String getPort() {
		return port;
	}
	
	/**
	 * Sets the port parameter in the ConnectionSettings. Leading and trailing
	 * whitespace will be trimmed. This is a mandatory field for everything
	 * other than the ad-hoc connection settings.
	 * 
	 * @param port String with the port of the host.
	 */
	protected void setPort(String port) {
		if (port != null) {
			this.port = port.trim();
		} else {
			this.port = port;
		}
	}
	
	/**
	 * Returns the optional parameter farmId from the ConnectionSettings.
	 * <p>
	 * This is a SAP Internal parameter used in specific usage scenarios and should be omitted for general usage.
	 * 
	 * @return String containing the farmId.
	 */
	public String getFarmId() {
		return farmId;
	}
	
	/**
	 * Sets the optional farmId parameter in the ConnectionSettings. Leading and
	 * trailing whitespace will be trimmed. 
	 * <p>
	 * This is a SAP Internal parameter used in specific usage scenarios and should be omitted for general usage.
	 * 
	 * @param farmId String containing the farmId.
	 */
	protected void setFarmId(String farmId) {
		if (farmId != null) {
			this.farmId = farmId.trim();
		} else {
			this.farmId = farmId;
		}
	}
	
	/**
	 * Returns the optional parameter relayServerURLsuffix from the
	 * ConnectionSettings.
	 * <p>
	 * This is a SAP Internal parameter used in specific usage scenarios and should be omitted for general usage.
	 * 
	 * @return String with the suffix which is used during reverse proxy invocation.
	 */
	public String getRelayServerURLsuffix() {
		return relayServerURLsuffix;
	}
	
	/**
	 * Sets the optional relayServerURLsuffix parameter in the
	 * ConnectionSettings. Leading and trailing whitespace will be trimmed.
	 * <p>
	 * This is a SAP Internal parameter used in specific usage scenarios and should be omitted for general usage.
	 * 
	 * @param relayServerURLsuffix String with the suffix which is used during reverse proxy invokation.
	 */
	protected void setRelayServerURLsuffix(String relayServerURLsuffix) {
		if (relayServerURLsuffix != null) {
			this.relayServerURLsuffix = relayServerURLsuffix.trim();
		} else {
			this.relayServerURLsuffix = relayServerURLsuffix;
		}
	}
	
	/**
	 * Returns the optional parameter domain, used for NTLM authentication, from the ConnectionSettings.
	 * 
	 * @return String with the name of the domain which will be prefixed to the HTTP authentication headers. 
	 */
	public String getDomain() {
		return domain;
	}
	
	/**
	 * Sets the optional domain parameter in the ConnectionSettings. Leading and trailing whitespace will be trimmed.
	 * <p>
	 * This parameter is used for NTLM authentication.
	 * 
	 * @param domain String with the name of the domain which will be prefixed to the HTTP authentication headers.
	 */
	protected void setDomain(String domain) {
		if (domain != null) {
			this.domain = domain.trim();
		} else {
			this.domain = domain;
		}
	}
	
	/**
	 * Returns the mandatory isHttps flag from the ConnectionSettings.
	 * 
	 * @return flag denoting whether the connection to the host is made using SSL/https
	 */
	public Boolean getIsHttps() {
		return isHttps;
	}
	
	/**
	 * Sets the mandatory isHttps flag in the ConnectionSettings. 
	 * This is a mandatory field for everything other than the ad-hoc
	 * connection settings.
	 * 
	 * @param isHttps flag denoting whether the connection to the host is made using SSL/https
	 */
	protected void setIsHttps(Boolean isHttps) {
		// Stored as a Boolean object, so it is null until set; getConnectionSettings always sets
		// it.
		this.isHttps = isHttps;
	}
	
	/**
	 * Returns the mandatory securityConfig parameter from the ConnectionSettings.
	 * 
	 * @return String with the securityConfig. If the Connection/Security settings are altogether different for each 
	 * service in an application its highly encouraged that these settings provide a securityConfig ID to be able to 
	 * distinctly identify the settings. In absense of which the caller is expected to leave this value null.
	 */
	public String getSecurityConfig() {
		return securityConfig;
	}
	
	/**
	 * Sets the mandatory securityConfig parameter in the ConnectionSettings.
	 * Leading and trailing whitespace will be trimmed. This is a mandatory
	 * field for everything other than the ad-hoc connection settings.
	 * 
	 * @param securityConfig String with the securityConfig for session and HTTP authentication contexts. 
	 */
	protected void setSecurityConfig(String securityConfig) {
		// "default" in any case and with surrounding spaces is stored as "", so callers see an
		// empty string for the default configuration, while null input stays null.
		if (securityConfig != null) {
			// A "default" security configuration is reported as an empty string.
			if(securityConfig.trim().equalsIgnoreCase("default")) {
				this.securityConfig = "";
			} else {
				this.securityConfig = securityConfig.trim();
			}
		} else {
			this.securityConfig = securityConfig;
		}		
	}
	
	
}
