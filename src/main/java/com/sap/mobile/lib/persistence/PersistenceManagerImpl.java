package com.sap.mobile.lib.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sap.mobile.lib.persistence.dao.model.IDbSchema;
import com.sap.mobile.lib.persistence.dao.model.RequestSchema;
import com.sap.mobile.lib.persistence.dao.model.RouteManagerSchema;
import com.sap.mobile.lib.supportability.ILogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQLite database of the offline request queue. Each queue is a table (its name in brackets)
 * with the columns ID, STATE, REQUEST_BLOB and BLOB_ID, listed in TABLE_MASTER; the routes are the
 * one row of ROUTE_MANAGER.
 */
@Deprecated
public class PersistenceManagerImpl {

	public static final String DATABASE_NAME = "com.sap.mobile.lib.persistence.db";

	private static final String TAG = "Persistence";
	private static final String ID = "ID";
	private static final String STATE = "STATE";
	private static final String BLOB = "REQUEST_BLOB";
	private static final String BLOB_ID = "BLOB_ID";
	private static final String TABLE_MASTER = "TABLE_MASTER";
	private static final String NAME = "NAME";

	/**
	 * Shared by every manager built on the same application context, so they all use one open
	 * database.
	 */
	private static DatabaseHelper sHelper;

	private final ILogger mLogger;
	private final DatabaseHelper mHelper;

	public PersistenceManagerImpl(Context context, ILogger logger) {
		mLogger = logger;
		mHelper = helper(context);
	}

	private static synchronized DatabaseHelper helper(Context context) {
		// Keeping the application context stops the static helper holding on to a shorter-lived
		// context; if there is none, the given context is used.
		Context appContext = (context.getApplicationContext() == null) ? context : context.getApplicationContext();
		// The helper is rebuilt only when the application context differs.
		if (sHelper == null || sHelper.context != appContext) {
			sHelper = new DatabaseHelper(appContext);
		}
		return sHelper;
	}

	/**
	 * Creates the table of a request queue unless it exists.
	 */
	public void createTable(IDbSchema schema) throws PersistenceException {
		// The bracketed name is also what TABLE_MASTER stores, so getTableNames returns bracketed
		// names, and quote() leaves them as they are.
		String table = quote(schema.getTableName());
		try {
			SQLiteDatabase db = mHelper.getWritableDatabase();
			// AUTOINCREMENT never reuses an ID, so ordering by ID gives the order of insertion
			// even after deletes.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + STATE
					+ " TEXT, " + BLOB + " BLOB, " + BLOB_ID + " TEXT)");
			ContentValues values = new ContentValues();
			values.put(NAME, table);
			// CONFLICT_IGNORE keeps a repeated call for one queue from failing on the NAME primary
			// key.
			db.insertWithOnConflict(TABLE_MASTER, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (SQLException e) {
			throw failure("createTable " + table, e);
		}
	}

	public void persistEntry(IDbSchema schema) throws PersistenceException {
		try {
			// insertOrThrow raises SQLException instead of returning -1, so a failed insert
			// reaches the catch.
			mHelper.getWritableDatabase().insertOrThrow(quote(schema.getTableName()), null, values(schema));
		} catch (SQLException e) {
			throw failure("persistEntry", e);
		}
	}

	public void replace(IDbSchema schema) throws PersistenceException {
		try {
			// For ROUTE_MANAGER the fixed ID 1 makes this overwrite the one route row.
			mHelper.getWritableDatabase().replaceOrThrow(quote(schema.getTableName()), null, values(schema));
		} catch (SQLException e) {
			throw failure("replace", e);
		}
	}

	/**
	 * @return the names of the request queue tables
	 */
	public List<String> getTableNames() throws PersistenceException {
		List<String> names = new ArrayList<String>();
		try {
			Cursor cursor = mHelper.getReadableDatabase().query(TABLE_MASTER, new String[] { NAME }, null, null, null,
					null, null);
			try {
				while (cursor.moveToNext()) {
					names.add(cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
		} catch (SQLException e) {
			throw failure("getTableNames", e);
		}
		return names;
	}

	/**
	 * Drops the table of a request queue with all its entries.
	 */
	public void dropEntries(IDbSchema schema) throws PersistenceException {
		String table = quote(schema.getTableName());
		try {
			SQLiteDatabase db = mHelper.getWritableDatabase();
			db.execSQL("DROP TABLE IF EXISTS " + table);
			// The row is removed by the same bracketed name that createTable stored.
			db.delete(TABLE_MASTER, NAME + "=?", new String[] { table });
		} catch (SQLException e) {
			throw failure("dropEntries " + table, e);
		}
	}

	/**
	 * Reads the rows that match the set columns of a {@link RequestSchema} (its state and blob id),
	 * or the routes for a {@link RouteManagerSchema}.
	 * 
	 * @param orderBy
	 *            an SQL ORDER BY clause, or null for the order of insertion
	 */
	public List<IDbSchema> getEntry(IDbSchema schema, String orderBy) throws PersistenceException {
		List<IDbSchema> entries = new ArrayList<IDbSchema>();
		// Only the set columns become conditions. For example, a state S with a null blob id gives
		// "STATE=?" with one argument, and both null give no WHERE clause, so every row is read.
		StringBuilder where = new StringBuilder();
		List<String> args = new ArrayList<String>();
		if (schema instanceof RequestSchema) {
			addCondition(where, args, STATE, ((RequestSchema) schema).getStateColumn());
			addCondition(where, args, BLOB_ID, ((RequestSchema) schema).getBlobIdColumn());
		}
		try {
			Cursor cursor = mHelper.getReadableDatabase().query(quote(schema.getTableName()), null,
					(where.length() == 0) ? null : where.toString(), args.toArray(new String[args.size()]), null, null,
					(orderBy == null) ? ID : orderBy);
			try {
				while (cursor.moveToNext()) {
					byte[] blob = cursor.getBlob(cursor.getColumnIndexOrThrow(BLOB));
					if (blob == null) {
						// nothing was serialized (the writer logged why)
						continue;
					}
					if (schema instanceof RouteManagerSchema) {
						RouteManagerSchema routes = new RouteManagerSchema();
						routes.setBlobCloumn(blob);
						entries.add(routes);
					} else {
						// The table name is taken unquoted from the query schema, as callers
						// passed it.
						entries.add(new RequestSchema(schema.getTableName(), cursor.getString(cursor
								.getColumnIndexOrThrow(STATE)), cursor.getString(cursor.getColumnIndexOrThrow(BLOB_ID)), blob));
					}
				}
			} finally {
				cursor.close();
			}
		} catch (SQLException e) {
			throw failure("getEntry", e);
		}
		return entries;
	}

	public void update(IDbSchema schema, ContentValues values, String where, String[] whereArgs)
			throws PersistenceException {
		try {
			mHelper.getWritableDatabase().update(quote(schema.getTableName()), values, where, whereArgs);
		} catch (SQLException e) {
			throw failure("update", e);
		}
	}

	/**
	 * @return true if a row with the schema's blob id exists
	 */
	public boolean isRequestInserted(IDbSchema schema) throws PersistenceException {
		try {
			// Only a RequestSchema is accepted here; any other schema fails the cast with
			// ClassCastException.
			return DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), quote(schema.getTableName()),
					BLOB_ID + "=?", new String[] { ((RequestSchema) schema).getBlobIdColumn() }) > 0;
		} catch (SQLException e) {
			throw failure("isRequestInserted", e);
		}
	}

	/**
	 * Sets the state of the row with the schema's blob id.
	 */
	public void updateEntry(IDbSchema schema) throws PersistenceException {
		ContentValues values = new ContentValues();
		values.put(STATE, ((RequestSchema) schema).getStateColumn());
		// Every row with that blob id gets the new state.
		update(schema, values, BLOB_ID + "=?", new String[] { ((RequestSchema) schema).getBlobIdColumn() });
	}

	/**
	 * Deletes the row with the schema's blob id.
	 */
	public void deleteEntry(IDbSchema schema) throws PersistenceException {
		try {
			// Every row with that blob id is deleted, not only the first.
			mHelper.getWritableDatabase().delete(quote(schema.getTableName()), BLOB_ID + "=?",
					new String[] { ((RequestSchema) schema).getBlobIdColumn() });
		} catch (SQLException e) {
			throw failure("deleteEntry", e);
		}
	}

	private static ContentValues values(IDbSchema schema) {
		ContentValues values = new ContentValues();
		if (schema instanceof RouteManagerSchema) {
			// The fixed ID 1 is what keeps ROUTE_MANAGER to a single row when replace is used.
			values.put(ID, Integer.valueOf(1));
			values.put(BLOB, ((RouteManagerSchema) schema).getBlobCloumn());
		} else {
			RequestSchema request = (RequestSchema) schema;
			values.put(STATE, request.getStateColumn());
			values.put(BLOB, request.getBlobCloumn());
			values.put(BLOB_ID, request.getBlobIdColumn());
		}
		return values;
	}

	private static void addCondition(StringBuilder where, List<String> args, String column, String value) {
		if (value != null) {
			where.append((where.length() == 0) ? "" : " AND ").append(column).append("=?");
			args.add(value);
		}
	}

	/**
	 * Queue names are URLs, so they are quoted as identifiers in brackets.
	 */
	private static String quote(String table) {
		// ROUTE_MANAGER stays unquoted, as in onCreate. For example, q1 becomes [q1], and [q1] is
		// left as it is.
		return (table.startsWith("[") || RouteManagerSchema.TABLE_NAME.equals(table)) ? table : "[" + table + "]";
	}

	/**
	 * Returns rather than throws, so callers write "throw failure(...)" and the compiler sees the
	 * path end.
	 */
	private PersistenceException failure(String operation, Exception e) {
		if (mLogger != null) {
			mLogger.e(TAG, operation + " failed", e);
		}
		return new PersistenceException(operation + " failed", e);
	}

	private static final class DatabaseHelper extends SQLiteOpenHelper {

		final Context context;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, 1);
			this.context = context;
		}

		/**
		 * The database is not encrypted; the "SQLCipher" flag tells PendingRequestProcessor that
		 * the store exists.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// NAME as the primary key holds each queue name once.
			db.execSQL("CREATE TABLE " + TABLE_MASTER + " (" + NAME + " TEXT PRIMARY KEY)");
			db.execSQL("CREATE TABLE " + RouteManagerSchema.TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY, " + BLOB
					+ " BLOB)");
			context.getSharedPreferences("SQLCipher", Context.MODE_PRIVATE).edit().putBoolean("KeyAlreadyGenerated", true)
					.commit();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
