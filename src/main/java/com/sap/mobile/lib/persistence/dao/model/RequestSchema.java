package com.sap.mobile.lib.persistence.dao.model;

/**
 * A row of an offline request table: the serialized request, its state and its blob id. Unset
 * columns are null; a null column matches any row where the row is a query.
 */
@Deprecated
public class RequestSchema implements IDbSchema {

	private String tableName;
	private String state;
	private String blobId;
	private byte[] blob;

	/**
	 * With only the table name set, getEntry reads every row of that table.
	 */
	public RequestSchema() {
	}

	public RequestSchema(String tableName, String state, String blobId, byte[] blob) {
		this.tableName = tableName;
		this.state = state;
		this.blobId = blobId;
		this.blob = blob;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getStateColumn() {
		return state;
	}

	public void setStateColumn(String state) {
		this.state = state;
	}

	public String getBlobIdColumn() {
		return blobId;
	}

	public void setBlobIdColumn(String blobId) {
		this.blobId = blobId;
	}

	/**
	 * The held array is returned, not copied, so changes to it show in this schema.
	 */
	public byte[] getBlobCloumn() {
		return blob;
	}

	/**
	 * A row whose blob is null is skipped by getEntry.
	 */
	public void setBlobCloumn(byte[] blob) {
		this.blob = blob;
	}
}
