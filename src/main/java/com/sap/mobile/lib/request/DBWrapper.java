package com.sap.mobile.lib.request;

import android.content.ContentValues;
import android.content.Context;

import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.persistence.PersistenceManagerImpl;
import com.sap.mobile.lib.persistence.dao.model.IDbSchema;
import com.sap.mobile.lib.persistence.dao.model.RequestSchema;
import com.sap.mobile.lib.persistence.dao.model.RouteManagerSchema;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * 
 * This class provides storage functionalities in local data base for supplying request list to the
 * offline queue. The class also provides storage functionalities for routes to be persisted.
 * 
 * @deprecated this class has no more use in the future
 */
@Deprecated
public class DBWrapper
{

	/**
	 * STATE_COLUMN is used in readRequests to build both the new value and the where clause of the
	 * update, so it must name the state column of the request table.
	 */
	public final static String STATE_COLUMN = "STATE";
	public final static String PRIMARY_KEY = "ID";
	public final static String BLOB_COUMN = "REQUEST_BLOB";
	public final static String BLOB_ID_COUMN = "BLOB_ID";
	public final static String TABLE_MASTER = "TABLE_MASTER";
	public final static String NAME_COLUMN = "NAME";
	private ILogger logger;
	private String tableName;
	private PersistenceManagerImpl pm;
	private static final String TAG = "Connectivity";
	private ClientLogger clientLogger;

	/**
	 * enum definition for states like not processed and processing
	 * 
	 */
	public enum STATE
	{
		/**
		 * These texts are what get stored in and matched against the state column; changing them
		 * would stop rows already saved under the old text from being found.
		 */
		PROCESSING("PROCESSING"), NOT_PROCESSED("NOT_PROCESSED");
		private final String text;

		private STATE(String text)
		{
			this.text = text;
		}

		public String toString()
		{
			return text;
		}
	}

	/**
	 * 
	 * Creates a database and creates tables for storing requests and route caching.
	 * 
	 * @param logger
	 *            : ILogger instance to be used for logging.
	 * @param context
	 *            : Application's context to be used for database creation
	 * @param tableName
	 *            : The table name is the name of the queue in the case of a request table or "ROUTE_MANAGER"
	 *            in the case of route caching table
	 * @throws Exception
	 *             if a request table is requested while the request manager is not offline
	 */
	public DBWrapper(ILogger logger, Context context, String tableName) throws Exception {
		// The client logger is obtained before the null check, so even a wrapper built with a null
		// table name has one.
		clientLogger = Supportability.getInstance().getClientLogger(context,
				"com.sap.smp.request");
		// With a null table name the wrapper keeps pm, logger and tableName null, so its instance
		// methods must not be called on it.
		if (tableName == null) {
			return;
		}
		// The route table skips the offline check and leaves tableName unset; the route methods
		// never put tableName on their schema.
		if (tableName.equals("ROUTE_MANAGER") == true) {
			pm = new PersistenceManagerImpl(context, logger);
			this.logger = logger;
		} else {
			// Request tables may only be created while the request manager is offline; otherwise
			// construction fails here.
			if (RequestManager.isOffline() == false) {
				throw new Exception("Not an offline queue. Unable to create");
			}
			pm = new PersistenceManagerImpl(context, logger);
			this.logger = logger;
			if (tableName != null) {
				// Square brackets quote the name as an SQL identifier so queue names with spaces
				// or reserved words still work, e.g. "Q1" becomes "[Q1]"; an already bracketed
				// name is kept as is.
				if (tableName.startsWith("[") == false) {
					tableName = "[" + tableName + "]";
				}
				RequestSchema schema = new RequestSchema(tableName, null, null, null);
				// A failure creating the table is only logged; the wrapper is still built and
				// later calls use the same name.
				try {
					pm.createTable(schema);
				} catch (PersistenceException p) {
					if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
						logger.e(TAG, "Error occurred " + p);
					} else {
						clientLogger.logError("Error occurred " + p);
					}
				}
				// The bracketed name is stored and passed unchanged to every request schema this
				// wrapper builds.
				this.tableName = tableName;
			}
		}

	}

	/**
	 * 
	 * Persists requests in a database. Creates a Request schema object with blobId and state as columns,
	 * sets the current state as processing and proceeds with request insertion into database.
	 * 
	 * @param request
	 *            : The request to be persisted
	 */
	public synchronized void persistRequest(SerializableOfflineObject request)
	{
		if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
			logger.d(TAG, "persistRequest");
		} else {
			clientLogger.logDebug("persistRequest");
		}
		// Requests without an inner request or without a blob id are dropped without notice; the
		// blob id is the key for the later lookup, status update and delete.
		if (request == null) {
			return;
		}
		if (request.getRequest() == null) {
			return;
		}
		if (request.getRequest().getBlobId() == null) {
			return;
		}
		ObjectOutputStream oos;
		byte[] buff = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			// The whole offline object is Java-serialized into the blob and cast back in
			// readRequests, so its class must stay serialization-compatible.
			oos.writeObject(request);
			buff = baos.toByteArray();
			oos.close();
		} catch (IOException e) {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
				logger.d(TAG, "persistRequest error" + e);
			} else {
				clientLogger.logDebug("persistRequest error" + e);
			}
		}

		RequestSchema schema = new RequestSchema();
		schema.setBlobCloumn(buff);
		// New rows start as PROCESSING, so readRequests does not return them until
		// updateRequestStatus sets them to NOT_PROCESSED.
		schema.setStateColumn(STATE.PROCESSING.toString());
		schema.setBlobIdColumn(request.getRequest().getBlobId());
		schema.setTableName(tableName);

		try {
			// Persistence failures are only logged; the caller gets no signal.
			pm.persistEntry(schema);
		} catch (PersistenceException p) {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
				logger.e(TAG, "Error occurred " + p);
			} else {
				clientLogger.logDebug("persistRequest error" + p);
			}
		}
	}

	/**
	 * 
	 * Persists routes in a database. Serializes all routes of the RouteManager into a route manager schema
	 * object and replaces the stored entry with it.
	 * 
	 */
	public synchronized void persistRouteManager()
	{
		if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
			logger.d(TAG, "persistRouteManager");
		} else {
			clientLogger.logDebug("persistRouteManager");
		}

		HashMap<String, SUPRoute> requestList = RouteManager.getAllRoutes();
		// An absent or empty route map writes nothing, so the previously stored routes stay in
		// place.
		if (requestList == null || requestList.isEmpty() == true) {
			return;
		}
		ObjectOutputStream oos;
		byte[] buff = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			// The entire route map is stored as one blob, which readRoutes casts back to a
			// HashMap.
			oos.writeObject(requestList);
			buff = baos.toByteArray();
			oos.close();
		} catch (IOException e) {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
				logger.d(TAG, "readRequests error" + e);
			} else {
				clientLogger.logDebug("readRequests error" + e);
			}
		}

		RouteManagerSchema schema = new RouteManagerSchema();
		schema.setBlobCloumn(buff);
		try {
			pm.replace(schema);
		} catch (PersistenceException p) {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
				logger.e(TAG, "Error occurred " + p);
			} else {
				clientLogger.logError("Error occurred " + p);
			}
		}
	}

	/**
	 * 
	 * Static methods to drop request table for a specified context
	 * 
	 * @param logger
	 *            The logger instance that is to be used for logging.
	 * @param context
	 *            : Application's context to used for dropping the table.
	 */
	public static synchronized void dropRequestTable(ILogger logger, Context context)
	{
		PersistenceManagerImpl pm;
		ClientLogger clientLogger = Supportability.getInstance().getClientLogger(context,
				"com.sap.smp.request");

		try {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
				logger.d(TAG, "dropRequestTable");
			} else {
				clientLogger.logDebug("dropRequestTable");
			}

			pm = new PersistenceManagerImpl(context, logger);
			// Entries are dropped from every table the persistence manager lists, each addressed
			// through a request schema carrying that name.
			List<String> queues = pm.getTableNames();
			for (String tableName : queues) {
				RequestSchema schema = new RequestSchema();
				schema.setTableName(tableName);
				pm.dropEntries(schema);
			}
		} catch (PersistenceException p) {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
				logger.e(TAG, "Error Occurred in RequestManager" + p);
			} else {
				clientLogger.logError("Error Occurred in RequestManager" + p);
			}
		}
	}

	/**
	 * 
	 * Static method to get a list of offline queue tables
	 * 
	 * @param logger
	 *            The logger instance that is to be used for logging.
	 * @param context
	 *            : Application's context to used for retrieving the list of tables.
	 * @return a list of queue names available
	 */
	public static synchronized List<String> getTables(ILogger logger, Context context)
	{
		PersistenceManagerImpl pm;
		ClientLogger clientLogger = Supportability.getInstance().getClientLogger(context,
				"com.sap.smp.request");
		List<String> queues = null;

		try {
			pm = new PersistenceManagerImpl(context, logger);
			queues = pm.getTableNames();
		} catch (PersistenceException p) {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
				logger.e(TAG, "Error Occurred in RequestManager" + p);
			} else {
				clientLogger.logError("Error Occurred in RequestManager" + p);
			}
		}
		// Null, not an empty list, when listing the tables failed.
		return queues;

	}

	/**
	 * 
	 * Reads all the requests with "NOT_PROCESSED" status from the queue. Creates an input stream for reading the objects from
	 * data base to create a vector of supplied serializable offline objects. The status of the requests that are fetched
	 * are changed to "PROCESSING".
	 * 
	 * @return a vector of the stored serializable offline objects
	 */
	public synchronized Vector<SerializableOfflineObject> readRequests()
	{
		if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
			logger.d(TAG, "readRequests");
		} else {
			clientLogger.logDebug("readRequests");
		}

		Vector<SerializableOfflineObject> requestList = new Vector<SerializableOfflineObject>();
		// Holds the state text used in the where clause of the update below.
		String condition = STATE.NOT_PROCESSED.toString();
		List<IDbSchema> response = null;
		RequestSchema schema = new RequestSchema();
		schema.setTableName(tableName);
		schema.setStateColumn(STATE.NOT_PROCESSED.toString());
		try {
			// The state set on the schema selects only NOT_PROCESSED rows.
			response = pm.getEntry(schema, null);
		} catch (PersistenceException pe) {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
				logger.e(TAG, "Error occurred " + pe);
			} else {
				clientLogger.logError("Error occurred " + pe);
			}
		}
		if (response != null) {

			for (IDbSchema object : response) {
				RequestSchema requestRow = (RequestSchema) object;
				if (requestRow == null) {
					continue;
				}

				ByteArrayInputStream bais = new ByteArrayInputStream(
						requestRow.getBlobCloumn());
				ObjectInputStream ois;
				try {
					ois = new ObjectInputStream(bais);
					// A row that cannot be deserialized is logged and left out of the result.
					SerializableOfflineObject obj = (SerializableOfflineObject) ois.readObject();
					requestList.add(obj);
				} catch (StreamCorruptedException e) {
					if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
						logger.d(TAG, "readRequests error" + e);
					} else {
						clientLogger.logDebug("readRequests error" + e);
					}
				} catch (IOException e) {
					if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
						logger.d(TAG, "readRequests error" + e);
					} else {
						clientLogger.logDebug("readRequests error" + e);
					}

				} catch (ClassNotFoundException e) {
					if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
						logger.d(TAG, "readRequests error" + e);
					} else {
						clientLogger.logDebug("readRequests error" + e);
					}

				}

			}
			// After reading, every row of the table still marked NOT_PROCESSED is switched to
			// PROCESSING, so a second call returns nothing until rows are reset.
			ContentValues newValues = new ContentValues();
			newValues.put(STATE_COLUMN, STATE.PROCESSING.toString());
			RequestSchema schemaBlob = new RequestSchema();
			schemaBlob.setTableName(tableName);

			try {
				// The clause comes out as STATE='NOT_PROCESSED'; it is built from the enum text,
				// not from caller input.
				pm.update(schemaBlob, newValues, STATE_COLUMN + "='" + condition + "'", null);
			} catch (PersistenceException pe) {
				if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
					logger.e(TAG, "Error occurred " + pe);
				} else {
					clientLogger.logError("Error occurred " + pe);
				}
			}

		} else {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
				logger.d(TAG, "readRequests() list is empty");
			} else {
				clientLogger.logDebug("readRequests() list is empty");
			}

		}

		// Never null; empty when nothing is pending or the query failed.
		return requestList;

	}

	/**
	 * 
	 * Reads persisted routes from data base and returns a list of routes persisted in a hash map.
	 * 
	 * @return a hash map of routes
	 */
	public synchronized HashMap<String, SUPRoute> readRoutes()
	{
		if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
			logger.d(TAG, "readRoutes");
		} else {
			clientLogger.logDebug("readRoutes");
		}

		List<IDbSchema> response = null;
		RouteManagerSchema schema = new RouteManagerSchema();
		// Stays null when there is no row or every read fails.
		HashMap<String, SUPRoute> objectList = null;
		try {
			response = pm.getEntry(schema, null);
		} catch (PersistenceException pe) {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
				logger.e(TAG, "Error occurred " + pe);
			} else {
				clientLogger.logError("Error occurred " + pe);
			}
		}
		if (response != null) {

			for (IDbSchema object : response) {
				RouteManagerSchema routeRow = (RouteManagerSchema) object;
				if (routeRow == null) {
					continue;
				}

				ByteArrayInputStream bais = new ByteArrayInputStream(
						routeRow.getBlobCloumn());
				ObjectInputStream ois;
				try {
					ois = new ObjectInputStream(bais);
					// Each row overwrites the result, so with several rows the last one read is
					// returned.
					objectList = (HashMap<String, SUPRoute>) ois.readObject();
				} catch (StreamCorruptedException e) {
					if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
						logger.d(TAG, "readRequests error" + e);
					} else {
						clientLogger.logDebug("readRequests error" + e);
					}

				} catch (IOException e) {
					if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
						logger.d(TAG, "readRequests error" + e);
					} else {
						clientLogger.logDebug("readRequests error" + e);
					}

				} catch (ClassNotFoundException e) {
					if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
						logger.d(TAG, "readRequests error" + e);
					} else {
						clientLogger.logDebug("readRequests error" + e);
					}

				}

			}

		}
		return objectList;
	}

	/**
	 * 
	 * Determine whether a blob has been inserted to the queue with the given blobId.
	 * 
	 * @param blobId
	 *            the keyword used to search blob from queue
	 * @return True if this blob has been inserted to the queue, false otherwise
	 */
	public synchronized boolean isRequestInserted(String blobId)
	{
		if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
			logger.d(TAG, "isRequestInserted");
		} else {
			clientLogger.logDebug("isRequestInserted");
		}
		RequestSchema schema = new RequestSchema();
		schema.setTableName(tableName);
		schema.setBlobIdColumn(blobId);

		try {
			return pm.isRequestInserted(schema);
		} catch (PersistenceException pe) {
			pe.printStackTrace();
			// A failed lookup is reported as not inserted.
			return false;
		}

	}

	/**
	 * 
	 * Changes the request status to "NOT_PROCESSED"
	 * 
	 * @param blobId
	 *            : the id of the stored serializable object
	 */
	public synchronized void updateRequestStatus(String blobId)
	{
		if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
			logger.d(TAG, "updateRequestStatus");
		} else {
			clientLogger.logDebug("updateRequestStatus");
		}
		RequestSchema schema = new RequestSchema();
		// Setting the row for this blob id back to NOT_PROCESSED lets the next readRequests return
		// it again.
		schema.setStateColumn(STATE.NOT_PROCESSED.toString());
		schema.setTableName(tableName);
		schema.setBlobIdColumn(blobId);
		try {
			pm.updateEntry(schema);
		} catch (PersistenceException pe) {
			pe.printStackTrace();
		}
	}

	/**
	 * 
	 * Deletes request entry with the specified blobId from the request queue
	 * 
	 * @param blobId
	 *            : the id of the stored serializable object
	 */
	public synchronized void deleteRequest(String blobId)
	{
		if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
			logger.d(TAG, "deleteFromQueue() : deleteing blob " + blobId);
		} else {
			clientLogger.logDebug("deleteFromQueue() : deleteing blob " + blobId);
		}
		RequestSchema schema = new RequestSchema();
		schema.setBlobIdColumn(blobId);
		schema.setTableName(tableName);
		try {
			// A failed delete is only printed; the caller gets no signal.
			pm.deleteEntry(schema);
		} catch (PersistenceException pe) {
			pe.printStackTrace();
		}
	}

}
