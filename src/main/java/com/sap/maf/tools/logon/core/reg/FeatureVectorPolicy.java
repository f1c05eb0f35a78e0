/*
 * Holds the read-only description of one policy feature: its identifiers, plug-in and JS module
 * names, version, display texts, whitelist and a map of extra AppSettingsReadOnlyProperty values.
 * Getters are public and setters package-private, so only code in this package can fill an
 * instance; it implements Serializable.
 */
package com.sap.maf.tools.logon.core.reg;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Represents a single data item of the policy feature.
 * 
 * @deprecated
 */
@Deprecated
public class FeatureVectorPolicy implements Serializable {

    /**
     * Must stay unchanged for instances serialized earlier to deserialize into this class.
     */
    private static final long serialVersionUID = 9003005030756748142L;
 
    /**
	 * name
	 */
	private String name;

	/**
	 * name of the plug-in providing the Feature
	 */
	private String pluginName;

	/**
	 * identifier of the Feature
	 */
	private String id;

	/**
	 * JS module
	 */
	private String jsModule;

	/**
	 * version
	 */
	private String version;

	/**
	 * display name
	 */
	private String displayName;

	/**
	 * whitelist
	 */
	private String whitelist;

	/**
	 * additional properties of the Feature
	 */
    private HashMap<String, AppSettingsReadOnlyProperty> additionalProperties;
    
	/**
	 * description
	 */
	private String description;


    /** Getters */
    public String getName() {
		return name;
	}

	public String getPluginName() {
		return pluginName;
	}

	public String getId() {
		return id;
	}

	public String getJsModule() {
		return jsModule;
	}

	public String getVersion() {
		return version;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getWhitelist() {
		return whitelist;
	}

	/**
	 * Returns the stored map itself, so changes made by a caller show up in this object; it is
	 * null until set.
	 */
	public HashMap<String, AppSettingsReadOnlyProperty> getAdditionalProperties() {
		return additionalProperties;
	}

	public String getDescription() {
		return description;
	}
	
	/** Setters */
	void setName(String name) {
		this.name = name;
	}

	void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	void setId(String id) {
		this.id = id;
	}

	void setJsModule(String jsModule) {
		this.jsModule = jsModule;
	}

	void setVersion(String version) {
		this.version = version;
	}

	void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	void setWhitelist(String whitelist) {
		this.whitelist = whitelist;
	}

	/**
	 * Keeps the passed reference rather than a copy; passing null makes the getter return null.
	 */
	void setAdditionalProperties(HashMap<String, AppSettingsReadOnlyProperty> additionalProperties) {
		this.additionalProperties = additionalProperties;
	}
	
	void setDescription(String description) {
		this.description = description;
	}

}
