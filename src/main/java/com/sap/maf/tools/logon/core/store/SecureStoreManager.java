package com.sap.maf.tools.logon.core.store;

import android.content.Context;

import com.sap.maf.tools.logon.core.LogonCoreListener;
import com.sybase.persistence.DataVault.DVPasswordPolicy;
import com.sybase.persistence.DataVaultException;
import com.sybase.persistence.PrivateDataVault;

import java.nio.charset.Charset;

/**
 * The secure store of LogonCore: a wrapper around the application's PrivateDataVault, whose vault id is
 * the application id. Failures surface as the unchecked DataVaultException.
 */
@Deprecated
public class SecureStoreManager {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private LogonCoreListener lcListener;
	private String vaultId;
	private PrivateDataVault dataVault;

	public void setLogonCoreListener(LogonCoreListener listener) {
		lcListener = listener;
	}

	/**
	 * Initializes the data vault library with the context and binds this manager to the vault of the
	 * application, if one exists.
	 */
	public void init(Context ctx, String appId) {
		PrivateDataVault.init(ctx);
		vaultId = appId;
		// A null here is not final: vault() looks the vault up again on first use, so a vault
		// created after init is still found.
		dataVault = PrivateDataVault.vaultExists(appId) ? PrivateDataVault.getVault(appId) : null;
	}

	/**
	 * Creates the vault of the application and leaves it unlocked. A null password creates a vault
	 * with the default password.
	 */
	public void createStore(String pwd, String appId) {
		vaultId = appId;
		dataVault = PrivateDataVault.createVault(appId, toChars(pwd));
		// The same password creates and unlocks the vault, and a null one means the default
		// password in both calls.
		dataVault.unlock(toChars(pwd));
	}

	/**
	 * A vault with the default password is unlocked with it, whatever password is given.
	 */
	public void unlockStore(String pwd) {
		// getPwdOn() goes through vault(), so with no vault this throws DataVaultException before
		// anything is unlocked.
		vault().unlock(getPwdOn() ? toChars(pwd) : null);
	}

	/**
	 * The call is ignored if there is no vault or it is already locked.
	 */
	public void lockStore() {
		if (dataVault != null && !dataVault.isLocked()) {
			dataVault.lock();
		}
	}

	public boolean isStoreAvailable() {
		// Asks the library by id, so this is true even before the vault has been loaded into this
		// manager.
		return PrivateDataVault.vaultExists(vaultId);
	}

	public boolean isStoreOpen() {
		// Only the loaded vault counts: a vault that exists but has not yet gone through vault()
		// reads as not open.
		return dataVault != null && !dataVault.isLocked();
	}

	/**
	 * A null new password sets the default password.
	 */
	public void changeApplicationPassword(String oldPwd, String newPwd) {
		// With the default password in use, the given old password is ignored and null is passed
		// instead.
		vault().modifyPassword(getPwdOn() ? toChars(oldPwd) : null, toChars(newPwd));
	}

	/**
	 * @return true if a password other than the default one protects the vault
	 */
	public boolean getPwdOn() {
		return !vault().isDefaultPasswordUsed();
	}

	/**
	 * A null policy sets the default policy.
	 */
	public void setSecureStorePasswordPolicy(DVPasswordPolicy policy) {
		vault().setPasswordPolicy(policy);
	}

	public DVPasswordPolicy getSecureStorePasswordPolicy() {
		return vault().getPasswordPolicy();
	}

	public void removeStore() {
		// The check lets removeStore run when no vault exists, and the cached vault is dropped
		// either way so later calls look it up again.
		if (PrivateDataVault.vaultExists(vaultId)) {
			PrivateDataVault.deleteVault(vaultId);
		}
		dataVault = null;
	}

	/**
	 * Strings are stored as UTF-8 bytes, so they read back both with {@link #getDataFromStore(String)}
	 * and with {@link #getByteDataFromStore(String)}. A null value deletes the key.
	 */
	public void addDataToStore(String key, String value) {
		// A null String stays null so the byte overload deletes the key.
		addDataToStore(key, value == null ? null : value.getBytes(UTF8));
	}

	/**
	 * A null value deletes the key.
	 */
	public void addDataToStore(String key, byte[] value) {
		vault().setValue(key, value);
	}

	public String getDataFromStore(String key) {
		byte[] data = getByteDataFromStore(key);
		// A missing key gives null rather than a decoded value.
		return data == null ? null : new String(data, UTF8);
	}

	public byte[] getByteDataFromStore(String key) {
		return vault().getValue(key);
	}

	/**
	 * Restarts the lock timeout of an open vault.
	 */
	public void resetTimestamp() {
		// Only the loaded vault is checked, so before vault() has loaded it this does nothing and
		// never throws.
		if (isStoreOpen()) {
			dataVault.resetLockTimeout();
		}
	}

	/**
	 * Sets the lock timeout of an open vault; 0 turns it off.
	 * 
	 * @param seconds
	 *            the timeout in seconds
	 */
	public void setTimeout(int seconds) {
		// As with resetTimestamp, a vault that is not loaded or is locked is skipped without
		// error.
		if (isStoreOpen()) {
			dataVault.setLockTimeout(seconds);
		}
	}

	/**
	 * The vault of the application, taken up when it was created after init.
	 */
	private PrivateDataVault vault() {
		if (dataVault == null) {
			if (!PrivateDataVault.vaultExists(vaultId)) {
				throw new DataVaultException("No vault is present!", DataVaultException.DOES_NOT_EXIST);
			}
			dataVault = PrivateDataVault.getVault(vaultId);
		}
		return dataVault;
	}

	private static char[] toChars(String pwd) {
		return pwd == null ? null : pwd.toCharArray();
	}
}
