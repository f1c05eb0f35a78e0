/*
 * Adapts the private SQLite DAO to the legacy storage interface, scoping every call to one vault
 * id. Config entries are the rows whose flag is 1.
 */
package com.sybase.persistence;

import android.database.Cursor;

final class PrivateDataVaultLegacy extends DataVaultLegacy
{
	private final PrivateDataVaultDao dao;

	PrivateDataVaultLegacy(String id, PrivateDataVaultDao dao)
	{
		super(id, new PrivateLegacyLowLevelStorage(id, dao));
		this.dao = dao;
	}
	
	private final static class PrivateLegacyLowLevelStorage implements LegacyLowLevelStorage
	{
		private final String id;
		private final PrivateDataVaultDao dao;

		public PrivateLegacyLowLevelStorage(String id, PrivateDataVaultDao dao)
		{
			this.id = id;
			this.dao = dao;
		}

		@Override
		public boolean exists()
		{
			return dao.exists(id);
		}

		@Override
		public void saveConfigEntry(String itemKey, byte[] value)
		{
			// The update returns the number of rows changed, and zero means no config row exists
			// yet for this vault and key, so it is inserted instead; this avoids a primary key
			// clash on the second save.
			if(dao.updateEntry(id, itemKey, value, 1) == 0)
			{
				dao.insertEntry(id, itemKey, value, 1);
			}
		}

		@Override
		public byte[] loadConfigEntry(String data)
		{
			return dao.queryEntry(id, data, 1);
		}

		@Override
		public Cursor allDataEntries()
		{
			return dao.queryAllDataEntries(id);
		}

		@Override
		public void delete()
		{
			dao.deleteAll(id);
		}
	}
}
