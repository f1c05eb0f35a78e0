/*
 * Holds five device strings fixed at construction, with no setters; each getter returns the value
 * that was passed in.
 */
package com.sap.maf.tools.logon.core.reg;

/**
 * The device properties of an application connection, as read and updated through {@link AppSettings}.
 */
@Deprecated
public class DeviceInfo {
	private final String model;
	private final String type;
	private final String subType;
	private final String phoneNumber;
	private final String imsi;

	/**
	 * The values are stored as given, with no checks, so any of them may be null or empty, and the
	 * matching getter then returns exactly that.
	 */
	public DeviceInfo(String model, String type, String subType, String phoneNumber, String imsi) {
		this.model = model;
		this.type = type;
		this.subType = subType;
		this.phoneNumber = phoneNumber;
		this.imsi = imsi;
	}

	public String getModel() {
		return model;
	}

	public String getType() {
		return type;
	}

	public String getSubType() {
		return subType;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getImsi() {
		return imsi;
	}
}
