/*
 * Gives legacy shared vaults the same storage interface as private ones, but routes each call
 * through the content provider at its unversioned base URI. Config reads and writes use a flag of
 * 1 and reuse the static row helpers in SharedDataVault, so they follow the same
 * update-then-insert and null-deletes rules. Existence is asked of the provider through a MIME
 * type query instead of a row query.
 */
package com.sybase.persistence;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

final class SharedDataVaultLegacy extends DataVaultLegacy
{
	private final ContentResolver contentResolver;

	SharedDataVaultLegacy(String id, ContentResolver contentResolver)
	{
		super(id, new SharedLegacyLowLevelStorage(id, contentResolver));
		this.contentResolver = contentResolver;
	}
	
	private final static class SharedLegacyLowLevelStorage implements LegacyLowLevelStorage
	{
		private final static Uri DATA_VAULT_CONTENT_URI = SharedDataVault.getDataProviderUri(null);
		/**
		 * Existence checks go to a separate "existence" path below the base URI, with the vault id
		 * appended per call.
		 */
		private final static Uri DATA_VAULT_EXISTS_URI = 
			DATA_VAULT_CONTENT_URI.buildUpon().appendPath("existence").build();
		private final String id;
		private final ContentResolver contentResolver;

		private SharedLegacyLowLevelStorage(String id, ContentResolver contentResolver)
		{
			this.id = id;
			this.contentResolver = contentResolver;
		}
		
		@Override
		public boolean exists()
		{
			Uri existsUri = DATA_VAULT_EXISTS_URI.buildUpon().appendPath(id).build();
			// The provider reports existence through getType; only a type string whose first
			// character is '1' counts as existing, and a null or empty result means the vault does
			// not exist.
			String existsStatus = contentResolver.getType(existsUri);
			return null != existsStatus && 
				existsStatus.length() > 0 && 
				'1' == existsStatus.charAt(0);
		}

		@Override
		public void saveConfigEntry(String itemKey, byte[] value)
		{
			// A null value deletes the config row, because saveEntry treats null as a delete
			// request.
			SharedDataVault.saveEntry(DATA_VAULT_CONTENT_URI, contentResolver, id, itemKey, value, 1);
		}

		@Override
		public byte[] loadConfigEntry(String itemKey)
		{
			return SharedDataVault.loadEntry(DATA_VAULT_CONTENT_URI, contentResolver, id, itemKey, 1);
		}

		@Override
		public Cursor allDataEntries()
		{
			return SharedDataVault.getDataEntries(DATA_VAULT_CONTENT_URI, contentResolver, id);
		}

		@Override
		public void delete()
		{
			// Removes every row for this vault id at the legacy URI, config and data alike.
			SharedDataVault.deleteSharedDataVault(DATA_VAULT_CONTENT_URI, contentResolver, id);
		}
		
	}
}
