package com.sybase.persistence;

import java.util.Iterator;

// gateway to a legacy data vault for migration, unlocks and deletion.
interface ILegacyDataVault {
	/**
	 * Interface for reading a legacy vault so its entries can be migrated and then deleted.
	 */
	boolean isLegacyVaultPresent();
	
	boolean unlock(char[] oldPassword, char[] newPassword);

	DataVault.DVPasswordPolicy getPasswordPolicy();
	Long getLastUnlockTime();
	Long getRetryCount();
	int getRetryLimit();
	boolean canBeOpenedWithDefaultPassword();

	Iterator<DataEntry> retrieveAllDataEntries();
	
	void delete();
};
