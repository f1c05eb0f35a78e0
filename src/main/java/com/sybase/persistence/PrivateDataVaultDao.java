/*
 * Reads and writes vault rows in one SQLite table, where each row is keyed by vault id, item key
 * and a config flag and holds a blob value. Single-row operations all use the same three-column
 * filter. Listing skips config rows, and bulk deletion first checks that the table and the vault's
 * rows exist.
 */
package com.sybase.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

final class PrivateDataVaultDao
{
    private static final String ERR_MSG_INSERT_ROW_FAILED = "Error inserting row into DB";

    /**
     * Bound in the order vault id, key, config flag, with the flag passed as a decimal string.
     */
    private static final String ENTRY_FILTER = "vault_id = ? and item_key = ? and is_config = ?";

    private final SQLiteDatabase db;
    private final String tableName;

    PrivateDataVaultDao(SQLiteDatabase db, String tableName)
    {
        this.db = db;
        this.tableName = tableName;
    }

    SQLiteDatabase getDb()
    {
        return db;
    }

    /**
     * Checks sqlite_master first, so a missing table yields false instead of an error from
     * querying it; otherwise the result is true when at least one row has this vault id.
     */
    boolean exists(String vaultId)
    {
        Cursor mastersCursor = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{ tableName });

        try
        {
            if (!mastersCursor.moveToFirst())
            {
                return false;
            }
        }
        finally
        {
            mastersCursor.close();
        }

        String[] refMap = { "vault_id" };

        String filterExpression = "vault_id = ? ";

        String[] filterParams = new String[]{ vaultId };

        Cursor rawCursor = db.query(tableName, refMap, filterExpression,
                filterParams, null, null, null);

        try
        {
            return rawCursor.moveToFirst();
        }
        finally
        {
            rawCursor.close();
        }
    }

    byte[] queryEntry(String vaultId, String key, int isConfig)
    {
        String[] refMap = new String[]{ "item_value" };

        Cursor rawCursor = db.query(tableName, refMap, ENTRY_FILTER,
                new String[]{ vaultId, key, Integer.toString(isConfig) },
                null, null, null);

        try
        {
            // Returns the value of the first matching row, or null when no row matches.
            if (rawCursor.moveToFirst())
            {
                return rawCursor.getBlob(0);
            }
            else
            {
                return null;
            }
        }
        finally
        {
            rawCursor.close();
        }
    }

    /**
     * The cursor is returned open, so the caller must close it.
     */
    Cursor queryAllDataEntries(String vaultId)
    {
        String[] refMap = { "item_key", "item_value", "is_config" };

        String filterExpression = "vault_id = ? and is_config <> 1";
        String[] filterParams = new String[]{ vaultId };

        return db.query(tableName, refMap, filterExpression, filterParams, null, null, null);
    }

    void deleteAll(String vaultId)
    {
        // nothing to delete if the vault doesn't exist
        if (!exists(vaultId))
        {
            return;
        }

        db.delete(tableName, "vault_id = ?", new String[]{ vaultId });
    }

    /**
     * Changes only item_value and returns the number of rows changed; 0 tells the caller no row
     * existed yet.
     */
    int updateEntry(String vaultId, String key, byte[] data, int isConfig)
    {
        // we want to update the value for the given key

        ContentValues newValues = new ContentValues();
        newValues.put("item_value", data);

        return db.update(tableName, newValues, ENTRY_FILTER,
                new String[]{ vaultId, key, Integer.toString(isConfig) });
    }

    int deleteEntry(String vaultId, String key, int isConfig)
    {
        return db.delete(tableName, ENTRY_FILTER,
                new String[]{ vaultId, key, Integer.toString(isConfig) });
    }

    void insertEntry(String vaultId, String key, byte[] data, int isConfig)
    {
        ContentValues newValues = new ContentValues();
        newValues.put("vault_id", vaultId);
        newValues.put("item_key", key);
        newValues.put("item_value", data);
        newValues.put("is_config", isConfig);

        try
        {
            // A -1 result and an SQLException are both reported as DataVaultException with code 7;
            // the SQLException is kept as the cause.
            if (db.insertOrThrow(tableName, null, newValues) == -1)
            {
                throw new DataVaultException(ERR_MSG_INSERT_ROW_FAILED, 7);
            }
        }
        catch (SQLException e)
        {
            throw new DataVaultException(ERR_MSG_INSERT_ROW_FAILED, 7, e);
        }
    }
}
