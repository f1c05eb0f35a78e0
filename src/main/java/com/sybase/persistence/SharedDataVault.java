/*
 * Provides the public entry points for vaults stored through another app's content provider, plus
 * static row helpers shared by the current and legacy storage classes. init must store the static
 * ContentResolver first, because every public call checks it and the private constructor reads it.
 * Each public call rejects a null id, then delegates to the lifecycle manager, which builds vaults
 * through the private constructor. New vaults get a password and no salt check, while existing
 * vaults are opened with a salt check and no password.
 */
package com.sybase.persistence;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.Iterator;

public final class SharedDataVault extends DataVault
{
	private static final String ERR_MSG_CONTENT_PROVIDER_NOT_INSTALLED = "Content provider not installed";
	private static final String ERR_MSG_CONTEXT_MISSING = "The context has not been specified. " +
			"A call to 'SharedDataVault.init()' is required before anything else. " +
			"Did you forget to call it?";
	private final static Uri SHARED_DATAVAULT_CONTENT_URI_BASE = 
		Uri.parse("content://com.sybase.dataprovider.datavaultprovider");
	private static ContentResolver contentResolver;

	private static final DataVaultLifecycleManager<SharedDataVault> LIFECYCLE_MANAGER = 
		new DataVaultLifecycleManager<SharedDataVault>()
		{
			@Override
			protected SharedDataVault initializeNewVault(String id, char[] password)
			{
				return new SharedDataVault(id, false, password);
			}
			
			@Override
			protected SharedDataVault initializeExistingVault(String id)
			{
				return new SharedDataVault(id, true, null);
			}
		};
	
	public static synchronized void init(Context context)
	{
		// Only the first successful call keeps its resolver, so later calls with other contexts
		// change nothing.
		if(null != contentResolver)
			return;
		
		try
		{
			// This only confirms that the provider package is installed; a missing package turns
			// into a DataVaultException.
			context.getPackageManager().getPackageInfo("com.sybase.dataprovider", 0);
		}
		catch(PackageManager.NameNotFoundException exception)
		{
			throw new DataVaultException(ERR_MSG_CONTENT_PROVIDER_NOT_INSTALLED, 100);
		}
		
		contentResolver = context.getContentResolver();		
	}
	
	public static synchronized SharedDataVault createVault(String id, char[] password)
	{
		if(null == id)
			throw new DataVaultException("Invalid parameter", 4);
		
		checkContentResolver();
		return LIFECYCLE_MANAGER.createVault(id, password);
	}
	
	/**
	 * @param legacyPassword Ignored, does not have to be specified.
	 */
	@Deprecated
	public static SharedDataVault createVault(String id, String password, String legacyPassword)
	{
	    // A null password stays null rather than failing on toCharArray.
	    return createVault(id, (password != null) ? password.toCharArray() : null);
	}

	public static synchronized SharedDataVault getVault(String id)
	{
		if(null == id)
			throw new DataVaultException("Invalid parameter", 4);
		
		checkContentResolver();
		return LIFECYCLE_MANAGER.getVault(id);
	}
	
	public static synchronized void deleteVault(String id)
	{
		if(null == id)
			throw new DataVaultException("Invalid parameter", 4);
		
		checkContentResolver();
		LIFECYCLE_MANAGER.deleteVault(id);
	}
	
	@Override
	DataVaultLifecycleManager<?> getLifecycleManager()
	{
		return LIFECYCLE_MANAGER;
	}
	
	public static synchronized boolean vaultExists(String id) 
	{
		if(null == id)
			throw new DataVaultException("Invalid parameter", 4);
		
		checkContentResolver();
		return LIFECYCLE_MANAGER.vaultExists(id);
	}
	
	private static void checkContentResolver()
	{
		if(null == contentResolver)
			throw new DataVaultException(ERR_MSG_CONTEXT_MISSING, 0);
	}
	
	static Uri getDataProviderUri(String version)
	{
		// For example, "v2" is appended as one extra path segment, while null returns the base URI
		// unchanged, which is the form the legacy storage uses.
		return (version != null) ? 
			SHARED_DATAVAULT_CONTENT_URI_BASE.buildUpon().appendPath(version).build() : 
			SHARED_DATAVAULT_CONTENT_URI_BASE;
	}
	
	static void saveEntry(Uri uri, ContentResolver resolver, String id, String key, byte[] value,
			int isConfig)
	{
		if(null == value) // Caution: we accept null as a "delete" command!
		{
			// The delete matches on all three key columns, so it removes only the row with this
			// exact config flag.
			resolver.delete(
				uri,
				"vault_id = ? and item_key = ? and is_config = ?", 
				new String[] { id, key, Integer.toString(isConfig) });
			return;
		}
		
		ContentValues updateValues = new ContentValues();
		updateValues.put("item_value", value);
		// Acts as an upsert: it tries an update first and inserts only when no row matched.
		int rowsAffected = resolver.update(
			uri,
			updateValues, 
			"vault_id = ? and item_key = ? and is_config = ?", 
			new String[] { id, key, Integer.toString(isConfig) });
		if(rowsAffected == 0)
		{
			ContentValues insertValues = new ContentValues();
			insertValues.put("vault_id", id);
			insertValues.put("item_key", key);
			insertValues.put("is_config", isConfig);
			insertValues.put("item_value", value);
			Uri insertUri = resolver.insert(
				uri, 
				insertValues);
			// A returned row id of -1 is treated as a failed insert and reported as an exception.
			if(-1 == ContentUris.parseId(insertUri))
			{
				throw new DataVaultException("Error inserting row into DB", 7);
			}
		}
	}
	
	static byte[] loadEntry(Uri uri, ContentResolver resolver, String id, String key, int isConfig)
	{
		Cursor cursor = resolver.query(
			uri, 
			new String[] { "item_value", "is_config" }, 
			"vault_id = ? and item_key = ? and is_config = ?",
			new String[] { id, key, Integer.toString(isConfig) },
			null);
		try
		{
			// Only the first matching row's value column is read, and the result is null when no
			// row matches; the finally block closes the cursor on both paths.
			return cursor.moveToFirst() ? cursor.getBlob(0) : null;
		}
		finally
		{
			cursor.close();
		}
	}
	
	static Cursor getDataEntries(Uri uri, ContentResolver resolver, String id)
	{
		// Rows with a config flag of 1 are left out; the open cursor is handed to the caller, who
		// must close it.
		return resolver.query(
			uri,
			new String[] { "item_key", "item_value", "is_config" },
			"vault_id = ? and is_config <> 1",
			new String[] { id },
			null);
	}

	static void deleteSharedDataVault(Uri uri, ContentResolver resolver, String id) 
	{
		resolver.delete(uri, "vault_id = ?", new String[]{ id });
	}

	private SharedDataVault(String id, boolean checkSalt, char[] password)
	{
		// The two key derivations differ only in iteration count, 1000 against 10000. The resolver
		// captured here is the static one set by init.
		super(
			id, checkSalt, password,
			new SharedDataVaultLegacy(id, contentResolver), 
			"AES/CBC/PKCS5Padding",
			new SharedLowLevelStorage(id, contentResolver),
			new EncryptionKeyDerivation("PBKDF2WithHmacSHA1", 1000, 256, "AES"),
			new EncryptionKeyDerivation("PBKDF2WithHmacSHA1", 10000, 256, "AES"));
	}

	/**
	 * Class encapsulating low level access to the shared DataVault content provider.
	 */
	private static final class SharedLowLevelStorage extends LowLevelStorage
	{
		/**
		 * Current vault data lives under the "v2" path of the provider, apart from the legacy rows
		 * at the base URI.
		 */
		private final static Uri DATA_VAULT_CONTENT_URI = getDataProviderUri("v2");
		private final String id;
		private final ContentResolver contentResolver;
		
		protected SharedLowLevelStorage(String id, ContentResolver contentResolver) 
		{
			this.id = id;
			this.contentResolver = contentResolver;
		}

		void saveEntry(String key, byte[] value, int isConfig)
		{
			SharedDataVault.saveEntry(DATA_VAULT_CONTENT_URI, contentResolver, id, key, value, isConfig);
		}
		
		byte[] loadEntry(String key, int isConfig)
		{
			return SharedDataVault.loadEntry(DATA_VAULT_CONTENT_URI, contentResolver, id, key, isConfig);
		}
		
		void delete() 
		{
			SharedDataVault.deleteSharedDataVault(DATA_VAULT_CONTENT_URI, contentResolver, id);
		}

		@Override
		protected Iterator<DataEntry> rawEntries(boolean decrypt, boolean includeConfig) 
		{
	        // The cursor already excludes config rows; the iterator applies the decrypt and
	        // includeConfig flags to it.
	        return DataEntryIterator.getRawEntriesFromCursor(
	        	SharedDataVault.getDataEntries(DATA_VAULT_CONTENT_URI, contentResolver, id),
	        	decrypt, includeConfig);
		}
	}
}
