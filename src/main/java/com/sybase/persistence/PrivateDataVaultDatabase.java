/*
 * Opens the app-private SQLite database that backs private data vaults and hands out DAOs bound to
 * either the current table or the legacy table. The first getWritableDatabase call lets
 * SQLiteOpenHelper run onCreate or onUpgrade, so the table exists before any DAO uses it.
 */
package com.sybase.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class PrivateDataVaultDatabase extends SQLiteOpenHelper
{
	private static final String LOG_TAG = "PrivateDataVaultDB";
	private static final String DATABASE_NAME = "DataVault";
	private static final int DATABASE_VERSION_LEGACY = 1;
	private static final int DATABASE_VERSION = 2;
	
	private static final String TABLE_DATA_VAULT_LEGACY = "DATA_VAULT";
	private static final String TABLE_DATA_VAULT = "DATA_VAULT_2";
	/**
	 * The composite primary key allows one row per vault, key and config flag, so the same key can
	 * hold both a config value and a data value.
	 */
	private static final String SQL_CREATE_TABLE = 
	"CREATE TABLE " + TABLE_DATA_VAULT + " (\n" + 
	"vault_id TEXT,\n" +
	"item_key TEXT,\n" +
	"is_config INT,\n" +
	"item_value BLOB,\n" +
	"PRIMARY KEY ( vault_id, item_key, is_config ) )";

	PrivateDataVaultDatabase(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	PrivateDataVaultDao createCurrentDao()
	{
		return new PrivateDataVaultDao(getWritableDatabase(), TABLE_DATA_VAULT);
	}

	PrivateDataVaultDao createLegacyDao()
	{
		return new PrivateDataVaultDao(getWritableDatabase(), TABLE_DATA_VAULT_LEGACY);
	}

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		Log.i(LOG_TAG, "Creating private data vault SQLite database from scratch.");
		database.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		Log.i(LOG_TAG, "Migrating private data vault SQLite database from version " + oldVersion +
				" to " + newVersion);
		// Only the 1 to 2 step is handled: the new table is added beside the legacy one, which
		// stays in place so legacy rows can still be read through createLegacyDao, while a fresh
		// install gets only the new table from onCreate.
		if(DATABASE_VERSION_LEGACY == oldVersion && DATABASE_VERSION == newVersion)
		{
			database.execSQL(SQL_CREATE_TABLE);
		}
	}
}
