package com.sap.mobile.lib.persistence.dao.model;

/**
 * The single row of the route table: all routes, serialized.
 */
@Deprecated
public class RouteManagerSchema implements IDbSchema {

	/**
	 * PersistenceManagerImpl uses this name unquoted, so it must stay a plain SQL identifier.
	 */
	public static final String TABLE_NAME = "ROUTE_MANAGER";

	private byte[] blob;

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public byte[] getBlobCloumn() {
		return blob;
	}

	public void setBlobCloumn(byte[] blob) {
		this.blob = blob;
	}
}
