/*
 * Background thread that replays requests queued in the local encrypted store. run first requires
 * the "KeyAlreadyGenerated" flag, then checks once per process that the persistence library class
 * exists and caches the answer in the static LibraryEnum. It then loads stored routes into
 * RouteManager and walks every table. For each table it restores each serialized request's
 * preferences into one shared Preferences object and hands the request alone to a new
 * RequestManager. Failures are logged through the logger chosen by RequestSupportabilitySettings
 * and never rethrown, so the thread simply ends.
 */
package com.sap.mobile.lib.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * @deprecated	This class is used to execute any queued store&forward requests that are stored in the local SQLCipher Database.
 * 				It is no longer needed. 
 * 
 *
 */
@Deprecated
public class PendingRequestProcessor extends Thread {

	/**
	 * @deprecated
	 */
	private  final static String TAG = "Connectivity";
	
	/**
	 * Both loggers are created in run rather than in the constructor, so they stay null until the
	 * thread starts; populatePrefernces relies on run having set clientLogger.
	 */
	private Logger logger = null;
	private ClientLogger clientLogger = null;
	
	private  Context context;
	/**
	 * reqmgr and param are overwritten for every replayed request, so after run they hold the
	 * values of the last request processed.
	 */
	private IRequestManager reqmgr;
	private Preferences pref;
	private IConnectivityParameters param;
	
	/**
	 * @deprecated
	 * @param context
	 */
	public PendingRequestProcessor(Context context) 
	{
		this.context = context;
	}

	// availability state of the persistence library, determined once
	private enum LIBRARY{
		/**
		 * LOAD means the library has not been probed yet in this process.
		 */
		LOAD,
		MISSING,
		PRESENT
	};
	/**
	 * Static, so the probe result outlives this thread and applies to every later processor in the
	 * same process.
	 */
	private static LIBRARY LibraryEnum = LIBRARY.LOAD; 
	
	/**
	 * @deprecated
	 */
	@Override
	public void run() {

		// Without the boolean in the "SQLCipher" preferences file, the default false sends run to
		// the final else branch and nothing is replayed.
		SharedPreferences sp = context.getSharedPreferences("SQLCipher", Context.MODE_PRIVATE);
		boolean keyAlreadyThere = sp.getBoolean("KeyAlreadyGenerated", false);
		
		logger = new Logger();
		logger.logToAndroid(true);
		
		// Get the handle to supportability component.
		clientLogger = Supportability.getInstance().getClientLogger(context, "com.sap.smp.request");
		
		//proceed only if encryption key is present
		if(keyAlreadyThere){
				
			// Only the first run in a process probes; PRESENT falls through to processing and
			// MISSING returns at the branch below.
			if(LibraryEnum == LIBRARY.LOAD)
			{			
				try {
					// Loading by name tests at runtime whether the persistence library is on the
					// classpath, without a compile-time link to it.
					Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
					LibraryEnum = LIBRARY.PRESENT;
				} catch (ClassNotFoundException e) {

					// Caching MISSING means later runs log the shorter message and return without
					// probing again.
					LibraryEnum = LIBRARY.MISSING;
					if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					{
						logger.e(TAG,"Exception in PendingRequestProcessor.Persistence library is missing. Please add persistence library when offline is enabled. "+ e);
					}
					else
					{
						clientLogger.logError("Exception in PendingRequestProcessor.Persistence library is missing. Please add persistence library when offline is enabled. " + e);
					}
					
					return;
				}
			}
			else if(LibraryEnum == LIBRARY.MISSING)
			{
				if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				{
					logger.e(TAG,"Persistence library is missing. Please add persistence library when offline is enabled. ");
				}
				else
				{
					clientLogger.logError("Persistence library is missing. Please add persistence library when offline is enabled. ");
				}
								
				
				return;
				
			}
			
			// One Preferences instance serves all requests, so a value restored for an earlier
			// request stays in place for later ones unless they overwrite the same key.
			pref = new Preferences(context,logger);
			
			try{

				// get the list of paths from the store
				List<String> result = DBWrapper.getTables(logger, context);
				// A null list is logged as "getTables returned nothing"; an empty list just runs
				// the loop zero times with no log.
				if(result!=null)
				{
					// also read the routes and populate them
					DBWrapper dbw = new DBWrapper(logger, context, "ROUTE_MANAGER");
					HashMap<String, SUPRoute> routeMap = dbw.readRoutes();
					if(routeMap!=null)
					{	
						// An empty route map leaves the existing static routes untouched; a
						// non-empty one replaces the whole map rather than merging into it.
						if(!routeMap.isEmpty())
						RouteManager.routeManager = routeMap;
					}
					//for every table name, create a new wrapper
					for( String tableName : result)
					{
										
						dbw = new DBWrapper(logger, context, tableName);
						final List<SerializableOfflineObject> prq = dbw.readRequests();
						if(prq != null && !prq.isEmpty())
						{
							//setup the parameters back from the object
							for(SerializableOfflineObject sor : prq ){
								// get any preferences if present in the store, 
								Map<String, ?> prefs = sor.getPrefernces();
								// prefs.keySet is dereferenced inside populatePrefernces, so a
								// null map there would be caught by the generic catch below and
								// end the remaining replay.
								populatePrefernces(pref, prefs, logger);
												
								//read params again 
								param = sor.getParameters();
								// read the request
								IRequest request = sor.getRequest(); 
								// run the request

								try {
									reqmgr = new RequestManager(logger, pref, param, 1);

									Vector<IRequest> requestQueue = new Vector<IRequest>();

									// The queue holds just this one request, so each stored
									// request runs through its own RequestManager.
									requestQueue.add(request);//add to the list for executing

									reqmgr.setModifyingRequestQueue(requestQueue); 

									// An InvalidHandlerClassException here skips only the current
									// request; the other requests and tables still run.
									reqmgr.prepareSocketHandler(true, false, true); 
								} 
								catch (RequestManager.InvalidHandlerClassException e) {										
									
									
									if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
									{
										logger.d(TAG,"Exception while reading Request"+ e);
									}
									else
									{
										clientLogger.logDebug("Exception while reading Request"+ e);
									}
									
									// Being the last statement of the loop body, this continue has
									// the same effect as falling through to the next request.
									continue;
								}

							}
						}
						else{
							
							if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
							{
								logger.d(TAG,"readRequests() returned empty");
							}
							else
							{
								clientLogger.logDebug("readRequests() returned empty");
							}
						}

						
					}	
				}
				else{
					
					if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					{
						logger.d(TAG,"getTables returned nothing");
					}
					else
					{
						clientLogger.logDebug("getTables returned nothing");
					}
				}

			}
			catch(PersistenceException pe){				
				
				// PersistenceException is caught before the generic Exception, so store failures
				// get their own message; either way processing stops for all remaining tables.
				if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				{
					logger.e(TAG,"Persistence exception in PendingRequestProcessor "+ pe);
				}
				else
				{
					clientLogger.logError("Persistence exception in PendingRequestProcessor "+ pe);
				}
			}
			catch(Exception e	){
				
				if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				{
					logger.e(TAG,"Exception  in PendingRequestProcessor "+ e);
				}
				else
				{
					clientLogger.logError("Exception  in PendingRequestProcessor "+ e);
				}
			}
		}//end if

		else{	

			if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			{
				// Reached when the encryption-key flag is absent or false.
				logger.d(TAG,"encryption key is null. Terminating execution of pending requests.");
			}
			else
			{
				clientLogger.logDebug("encryption key is null. Terminating execution of pending requests.");
			}
			
		}

	}
	
	/**
	 * @deprecated
	 * @param pref1
	 * @param prefs
	 * @param logger
	 */
	private void populatePrefernces(IPreferences pref1, Map<String, ?> prefs,ILogger logger)
	{
		// Copies each stored value into pref1 by its runtime type; for example {"timeout": 30}
		// with an Integer calls setIntPreference("timeout", 30).
		for (String key : prefs.keySet()) 
		{
			
			Object object = prefs.get(key);
			try
			{
			// Values of any other type, such as Double or null, match no branch and are skipped
			// without a log.
			if(object instanceof Integer)
			{
				pref1.setIntPreference(key, ((Integer)object).intValue());
				
			}
			else if(object instanceof Long)
			{
				pref1.setLongPreference(key, ((Long)object).longValue());
				
			}
			else if(object instanceof Float)
			{
				pref1.setFloatPreference(key, ((Float)object).floatValue());
				
			}
			else if(object instanceof String)
			{
				pref1.setStringPreference(key, (String)object);
				
			}
			else if(object instanceof Boolean)
			{
				pref1.setBooleanPreference(key, ((Boolean)object).booleanValue());				
			}
			
			}
			catch(PreferencesException pe)
			{				
				// A failing key is logged and the loop goes on with the next key.
				if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				{
					logger.d(TAG,"Exception while reading prefernce from serialized Request"+ pe);
				}
				else
				{
					clientLogger.logDebug("Exception while reading prefernce from serialized Request"+ pe);
				}
			}			
			
		}
	}
	
}
