package com.sap.mobile.lib.persistence.dao.model;

/**
 * A row of a table of the {@link com.sap.mobile.lib.persistence.PersistenceManagerImpl} database.
 */
@Deprecated
public interface IDbSchema {

	/**
	 * The name may be given with or without brackets; PersistenceManagerImpl adds them when they
	 * are missing.
	 */
	String getTableName();
}
