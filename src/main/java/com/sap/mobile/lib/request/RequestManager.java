/*
 * Queues outgoing requests and serves them to a pool of connection-handler threads, which are
 * created by reflection and take work through getRequest. Success callbacks are delivered in order
 * on a single notifier thread. makeRequest puts requests with priority 3 in mHQueue and all others
 * in mQueue. In offline mode, non-core requests whose method is not 1 go instead to
 * modifyingRequestQueue and are written to a database on a background thread. When
 * business-transaction tracing is on, each request gets a passport header and a correlation header
 * and is recorded as a trace step, and sendOnSuccess completes that step with the response and its
 * byte timings. The offline flag, the offline listener and the context are static, so every
 * instance shares them, and setListener needs an instance to have been constructed first so that
 * the context is set.
 */
package com.sap.mobile.lib.request;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.sap.mobile.lib.configuration.IPreferenceChangeListener;
import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.performance.android.lib.PerformanceAgent;
import com.sap.performance.android.lib.PerformanceAgentImpl;
import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smd.e2e.trace.bustrans.impl.Request;
import com.sap.smd.e2e.trace.bustrans.impl.Response;
import com.sap.smd.e2e.trace.bustrans.impl.TraceController;
import com.sap.smd.e2e.trace.passport.GuidGenerator;
import com.sap.smd.e2e.trace.passport.IGuid;
import com.sap.smd.e2e.trace.passport.IPassport;
import com.sap.smd.e2e.trace.passport.PassportFactory;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.version.request.ComponentVersion;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeaderIterator;

/**
 * Request manager that also listens for preference changes. It keeps the queues, the handler
 * array, the success notifier and the trace bookkeeping for all requests passed to it.
 */
@Deprecated
public class RequestManager implements IRequestManager, IPreferenceChangeListener{

	/**
	 * Upper bound for the number of handler threads; the constructor clamps the requested count to
	 * 1..MAX_THREADS.
	 */
	public static final int MAX_THREADS = 4; // sane limit 
	protected static final String TAG = "Connectivity";
	/**
	 * Static, so the wrapper set by setAuthenticationChallengeListener is shared by every
	 * instance; each call replaces the previous wrapper.
	 */
	public static AuthenticationChallengeListener authenticationListener;
	private IConnectivityParameters mParameters = null;
	MutualSSLChallengeListener msslListener;
 	/**
 	 * Normal-priority requests. The element type is Object, but getAllRequests casts every element
 	 * to IRequest, so only requests may be added here.
 	 */
 	protected Vector<Object> mQueue = new Vector<Object>();
	/**
	 * Requests with priority 3; getRequest(false) drains this queue completely before it takes
	 * anything from mQueue.
	 */
	protected Vector<IRequest> mHQueue = new Vector<IRequest>();
	/**
	 * Offline listener, static and set only by setListener; used to report errors for requests
	 * that were persisted rather than queued.
	 */
	private static INetListener iNetListener;
	/**
	 * Static context taken from the preferences of the most recently constructed instance;
	 * setListener needs it to start the pending-request processor.
	 */
	private static Context context;
	/**
	 * Static offline switch; in the shown code it is only ever set to true, by setListener, and it
	 * then affects every instance.
	 */
	private static boolean isOffline;
	private ClientLogger clientLogger=null;
	/**
	 * Result of probing for the cache and persistence classes used by delta-link handling: LOAD
	 * means not probed yet, and after the first probe the value stays PRESENT or MISSING.
	 */
	private static LIBRARY Persistence_Cache_LibraryEnum = LIBRARY.LOAD;
	/**
	 * Same lazy probe, but only for the persistence class needed by offline persistence and
	 * clearPendingRequests.
	 */
	private static LIBRARY Persistence_LibraryEnum = LIBRARY.LOAD;
	protected static ILogger mLogger;
	/**
	 * Current handler set: the first mThreads slots hold handlers created by the latest
	 * startSocketHandler call, and any later slots carry handlers that were still running from the
	 * previous set.
	 */
	protected IConnectionHandler[] mMainHandler;
	/**
	 * Default handler class; the constructor overwrites it from the
	 * CONNECTIVITY_HANDLER_CLASS_NAME preference when that read succeeds.
	 */
	protected String mMainHandlerClassName = "com.sap.mobile.lib.request.SocketConnectionHandler";
	protected boolean mPassportEnabled = false;
	private final IPreferences mPreferences; 
	/**
	 * Offline queue of persisted requests; setModifyingRequestQueue can swap in a vector owned by
	 * the caller.
	 */
	protected Vector<IRequest> modifyingRequestQueue = new Vector<IRequest>();
	PerformanceAgent pa;
	/**
	 * Timing scratch values for the millisecond log lines; they are written by several methods and
	 * by SuccessObject on the notifier thread.
	 */
	private volatile long mPerfStart = 0;
	private volatile long mPerfValue = 0;
	private int mThreads;
	/**
	 * Switched on by enablePerformanceLogging; makeRequest then starts the "makeRequest-E2E"
	 * interval and sendOnSuccess stops it.
	 */
	protected boolean isPerformanceLoggingEnabled = false;
	private final String PERFORMANCE_TAG="PERF";
	int prevThreadSelected = 0;
	// the traced requests as steps of the business transaction, until their responses arrive
	private final Map<IRequest, Request> tracedRequests = Collections.synchronizedMap(new WeakHashMap<IRequest, Request>());

	/**
	 * The constructor only validates and configures. No handler thread starts here; the first
	 * makeRequest starts them through prepareSocketHandler.
	 */
	public RequestManager(ILogger logger, IPreferences prefs, IConnectivityParameters parameters, int threads) {

		// Records whether the component version reached a logger; if it did not, the finally block
		// writes it to the Android log, so the version is logged even when the try block throws.
		boolean logStarted = false;

		if (logger == null) {
			throw new IllegalArgumentException("Argument 'logger' must not be null.");
		}

		/* Preferences are mandatory, bail out unless we have it */
		if (prefs == null) {
			logger.w(TAG, "Preferences can not be null! RequestManager will not work.");
			throw new IllegalArgumentException("Preferences can not be null! RequestManager will not work.");
		}

		mLogger = logger;
		mParameters = parameters;
		mPreferences=prefs;

		// Log the component version, either via the logger or via supportability
		try {
			// The supportability setting chooses the log channel. clientLogger is created only in
			// this branch, and every later method logs through it whenever the same setting is on.
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability()) {

				if (logger.canLog()) {

					// The version line goes to the ILogger only when its level is 4 or lower;
					// otherwise the fallback in the finally block writes it.
					if (logger.getLogLevel() <= 4) {
						logger.i("com.sap.smp.request", ComponentVersion.getAllInfo());
						logStarted = true;
					}
				} 

			} else {

				clientLogger=Supportability.getInstance().getClientLogger(
						mPreferences.getContext(), "com.sap.smp.request");

				if (ClientLogLevel.INFO.isEnabled(clientLogger.getLogLevel())) {
					clientLogger.logInfo(ComponentVersion.getAllInfo());
					logStarted = true;
				}

			}

		} finally {
			if(!logStarted)
				Log.i("com.sap.smp.request", ComponentVersion.getAllInfo());
		}

		if (prefs != null) {
			// Stored in the static field, so a later instance replaces the context that
			// setListener will use.
			context = prefs.getContext();
		}

		if (mPreferences != null) {
			// Registering this instance makes onPreferenceChanged track changes to the handler
			// class name and the passport flag; for LOG_LEVEL it only logs the change.
			mPreferences.registerPreferenceChangeListener("LOG_LEVEL", this);
			mPreferences.registerPreferenceChangeListener("CONNECTIVITY_HANDLER_CLASS_NAME", this);
			mPreferences.registerPreferenceChangeListener("SAPPASSPORT_ENABLED", this);
		}

		// ensure threads is in the range [1..MAX_THREADS]
		mThreads = (threads > MAX_THREADS) ? MAX_THREADS : threads;
		// Example: threads = 10 gives 4, threads = 0 or a negative value gives 1, and threads = 3
		// stays 3.
		mThreads = (mThreads < 1) ? 1 : mThreads;

		try {
			// If this read throws, the default class name stays in place and the passport flag is
			// not read. If only the second read throws, the new class name is already stored.
			mMainHandlerClassName = mPreferences.getStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME");
			mPassportEnabled = mPreferences.getBooleanPreference("SAPPASSPORT_ENABLED");
		} catch (PreferencesException e) {

			if (!RequestSupportabilitySettings
					.getInstance().isUsingSupportability()) {
				mLogger.e(TAG, "Preferences error!", e);
			} else {
				clientLogger.logError("Preferences error!", e);
			}

		}

		// The detailed start-up line is built only at log level 3 or lower, which avoids the
		// string work otherwise.
		if (mLogger.getLogLevel() <= 3) {

			StringBuilder sbStartInfo = new StringBuilder("Starting RequestManager with");
			sbStartInfo.append(" Logger:"); sbStartInfo.append(logger.getClass().getName());
			sbStartInfo.append(" Preferences:"); sbStartInfo.append(prefs.toString());
			sbStartInfo.append(" ConnectivityParameters:"); sbStartInfo.append((parameters == null) ? "null!" : parameters.toString());

			if (!RequestSupportabilitySettings
					.getInstance().isUsingSupportability()) {
				mLogger.d(TAG, sbStartInfo.toString());
			} else {
				clientLogger.logDebug(sbStartInfo.toString());
			}

		}
	}


	/**
	 * Offline framework.Sets the reference to cache collection
	 * @param requestQueue
	 */
	@Override
	public void setModifyingRequestQueue(Vector<IRequest> requestQueue){
		// Stores the reference, so requests that processPersistRequest adds later land in the
		// caller's vector.
		modifyingRequestQueue = requestQueue;
	}

	/**
	 * @return the mParameters
	 */
	@Override
	public IConnectivityParameters getConnectivityParameters() {
		return mParameters;
	}	

	/**
	 * Returns all requests in the queue, without removing them.
	 */
	@Override
	public synchronized Vector<IRequest> getAllRequests(boolean isDeleteRequest) {

		// The result is a new vector, so callers may change it without touching the queues; the
		// requests in it are the same objects the queues hold.
		Vector<IRequest> returnVector = new Vector<IRequest>();

		int schDepth = 0;

		// true returns the offline modifying queue. false returns high-priority requests first and
		// then normal ones, the same order in which getRequest(false) hands them out.
		if(isDeleteRequest) {
			schDepth = modifyingRequestQueue.size();
			for(int i = 0; i < schDepth; i++){
				returnVector.add(modifyingRequestQueue.elementAt(i));
			}	
		} else {
			returnVector.addAll(mHQueue);
			schDepth = mQueue.size();
			for(int i = 0; i < schDepth; i++){
				// Throws ClassCastException if anything other than an IRequest was ever added to
				// mQueue.
				returnVector.add((IRequest)mQueue.elementAt(i));
			}
		}

		return returnVector;
	}

	/**
	 * Uses the same queue selection as getAllRequests and returns true when the selected queues
	 * hold at least one request.
	 */
	@Override
	public synchronized boolean hasRequests(boolean isDeleteRequest) {
		boolean rv = false;

		if(isDeleteRequest) {
			int size = modifyingRequestQueue.size();

			if(size>0) {
				rv=true;
			}
		} else {
			int size = mHQueue.size() + mQueue.size();

			if(size>0) {
				rv=true;
			}
		}

		return rv;
	}


	/**
	 * Order matters: batch headers and body are built first, then the passport is added, then the
	 * request is queued or persisted, then delta-link handling runs, and finally handlers are
	 * started. A null request is ignored.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void makeRequest(final IRequest request) {		

		if(request == null)	{
			return;
		}

		if(isPerformanceLoggingEnabled) {
			// The interval started here is stopped in sendOnSuccess under the same name, so
			// overlapping requests share one interval.
			pa = PerformanceAgentImpl.getInstance();
			pa.startInterval("makeRequest-E2E", IntervalsType.HttpRequest);
		}

		// If the batch body cannot be built, state 5 is reported to the request's listener, but
		// execution continues and the request is still queued below.
		if (request instanceof BatchRequest) {
			try {

				// The headers must be a HashMap; any other map type throws ClassCastException,
				// which this block does not catch.
				HashMap reqHeaders = (HashMap) request.getHeaders();

				if(reqHeaders.containsKey("Content-Type")) {
					reqHeaders.remove("Content-Type");
				}

				// The multipart content type uses the same boundary constant that buildPostBody is
				// expected to write between the parts.
				reqHeaders.put("Content-Type", "multipart/mixed; boundary="+BatchRequest.BATCH_BOUNDARY_TEXT);
				request.setHeaders(reqHeaders);
				((BatchRequest) request).buildPostBody();

			} catch (ConnectivityException e) {
				RequestStateElement ex = new RequestStateElement(5, e);
				INetListener oListener = request.getListener();

				if (oListener != null){
					oListener.onError(request, null, ex);	
				}
			}
		}

		// The passport is added before the request is queued, so the headers are already complete
		// when a handler takes the request.
		if(BusTransXmlWriter.getInstance().isBusinessTransactionTracingStarted()) {

			addPassport(request);
		}

		boolean doEnqueued = false;
		
		//Offline OData persistence starts
		request.getHeaders();
		// In offline mode, any non-core request whose method is not 1 is persisted instead of
		// queued. doEnqueued = true then makes prepareSocketHandler look for handlers that serve
		// the modifying queue.
		if((true == isOffline) && ((1 != request.getRequestMethod()))  && (!request.isCoreServiceRequest())) {
			processPersistRequest(request);
			doEnqueued = true;
		} else {
			
			// Priority 3 selects the high-priority queue; every other value goes to the normal
			// queue.
			if (request.getPriority() == 3) {
				mHQueue.add(request);
			} else {
				mQueue.add(request);
			}
			
			if(mLogger.getLogLevel() <= 3) {
				
				StringBuilder sbPrio = new StringBuilder();
				sbPrio.append("A ");
				
				if (request.getPriority() == 3) {
					sbPrio.append("high priority ");
				}
				
				sbPrio.append("request has been added to the in-memory queue.");
				
				if (!RequestSupportabilitySettings
						.getInstance().isUsingSupportability()) {
					mLogger.d(TAG, sbPrio.toString());
				} else {
					clientLogger.logDebug(sbPrio.toString());
				}
				
			}
			
			doEnqueued = false;
		}
		//Offline OData persistence ends 
		if (1 == request.getRequestMethod() && !request.isCoreServiceRequest() && !request.isDeltaHandlingDisabled()) {
			if (!RequestSupportabilitySettings
					.getInstance().isUsingSupportability()) {
				mLogger.d(TAG, " deltaLink Handling");
			} else {
				clientLogger.logDebug(" deltaLink Handling");
			}

			// The class probe runs only once per process, because the result is kept in the static
			// enum; after a failure each later method-1 request just logs the error.
			if(Persistence_Cache_LibraryEnum == LIBRARY.LOAD) {
				try {
					Class.forName("com.sap.mobile.lib.cache.Cache");
					Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
					Persistence_Cache_LibraryEnum = LIBRARY.PRESENT;
				} catch (ClassNotFoundException e) {
					Persistence_Cache_LibraryEnum = LIBRARY.MISSING;
					if (!RequestSupportabilitySettings
							.getInstance().isUsingSupportability()) {
						mLogger.e(TAG, "Persistence/Cache library is missing.Delta handling will be disabled. Please add Persistence & Cache libraries to enable it. "+e);
					} else {
						clientLogger.logDebug("Persistence/Cache library is missing.Delta handling will be disabled. Please add Persistence & Cache libraries to enable it. "+e);
					}
				}
			} else if(Persistence_Cache_LibraryEnum == LIBRARY.MISSING) {
				if (!RequestSupportabilitySettings
						.getInstance().isUsingSupportability()) {
					mLogger.e(TAG, "Delta handling is disabled. Please add Persistence & Cache libraries to enable it. ");
				} else {
					clientLogger.logError("Delta handling is disabled. Please add Persistence & Cache libraries to enable it. ");
				}
			}

			// Delta-link handling runs only when both probed classes were found.
			if(Persistence_Cache_LibraryEnum == LIBRARY.PRESENT) {					
				DeltaLinkHandler.handle(request,mLogger,mPreferences); 	
			}

		}

		try {
			// Called after queuing, so any newly started handler finds the request. The arguments
			// are: clean up on error, not an offline request, and whether this request was
			// persisted.
			prepareSocketHandler(true, false, doEnqueued);
		} catch (InvalidHandlerClassException e) {

			INetListener oListener;
			final InvalidHandlerClassException ex = e;

			// The listener is chosen from the offline flag and the core-service flag only, without
			// the method check used above.
			if(isOffline && !request.isCoreServiceRequest()) {
				oListener = getListener();
			} else {
				oListener = request.getListener();
			}

			final INetListener listener = oListener;

			// The error is delivered on a new thread, so makeRequest returns before the listener
			// runs.
			new Thread(new Runnable() {

				@Override
				public void run() {

					RequestStateElement ex_state = new RequestStateElement(5, ex);
					INetListener oListener = listener;

					if (oListener != null){
						oListener.onError(request, null, ex_state);	
					}

				}

			}).start();
		}		


	}

	/**
	 *  Persists the incoming request.
	 */
	private void processPersistRequest(final IRequest request){
		// When the persistence library is absent, the method logs and returns before queuing, so
		// the request is neither queued nor persisted.
		if (!RequestSupportabilitySettings
				.getInstance().isUsingSupportability()) {
			mLogger.d(TAG, " creating queue manager");
		} else {
			clientLogger.logDebug(" creating queue manager");
    	}

		if(Persistence_LibraryEnum == LIBRARY.LOAD) {
			try {
				Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
				Persistence_LibraryEnum = LIBRARY.PRESENT;
			} catch (ClassNotFoundException e) {
				Persistence_LibraryEnum = LIBRARY.MISSING;
				if (!RequestSupportabilitySettings
						.getInstance().isUsingSupportability()) {
					mLogger.e(TAG, "Exception in RequestManager."+
							"Persistence library is missing. Please add persistence library when offline is enabled. "+e);
				} else {
					clientLogger.logError("Exception in RequestManager."+
							"Persistence library is missing. Please add persistence library when offline is enabled. "+e);
				}
				return;
			}
		} 
		else if(Persistence_LibraryEnum == LIBRARY.MISSING) {
			if (!RequestSupportabilitySettings
					.getInstance().isUsingSupportability()) {
				mLogger.e(TAG, "Persistence library is missing. Please add persistence library when offline is enabled. ");
			} else {
				clientLogger.logError("Persistence library is missing. Please add persistence library when offline is enabled. ");
			}

			return;
		}

		// A new random blob id is assigned before queuing, so the in-memory entry and the stored
		// row carry the same identifier.
		request.setBlobId(UUID.randomUUID().toString());

		//Add the request to the in memory queue
		modifyingRequestQueue.add(request);
		// Captured as a final local so the worker thread can derive the table name without going
		// back to the request.
		final String requestURL = request.getRequestUrl();
		try {
			new Thread(new Runnable() { 

				@Override
				public void run() {
					try {
						// table name is derived from the request URL
						String appID = getTableName(requestURL);
						// getTableName returns "" for URLs with fewer than four '/'-separated
						// parts. The request then stays only in the in-memory queue and is not
						// stored.
						if("".equalsIgnoreCase(appID)){
							return;
						}
						if (!RequestSupportabilitySettings
								.getInstance().isUsingSupportability()) {
							mLogger.d(TAG, "appID"+appID);
						} else {
							clientLogger.logDebug("appID"+appID);
				    	}
						DBWrapper dbWrapper = new DBWrapper(mLogger, mPreferences.getContext(), appID);
						// notify that Blob has been created before returning 
						synchronized (request) {

							// The request is stored together with all preferences and the
							// connectivity parameters. This happens inside the request's monitor,
							// so a thread waiting on the request wakes only after the row exists.
							dbWrapper.persistRequest(new SerializableOfflineObject(request,mPreferences.getAllPreferences(),mParameters));
							if (!RequestSupportabilitySettings
									.getInstance().isUsingSupportability()) {
								mLogger.d(TAG, "Notifying waiting thread for "+request.getBlobId());
							} else {
								clientLogger.logDebug("Notifying waiting thread for "+request.getBlobId());
					    	}
							// notify() needs the monitor held above; it wakes one thread waiting
							// on this request object.
							request.notify();
						}
						// After each stored request, a second wrapper on the "ROUTE_MANAGER" table
						// stores the route manager as well.
						new DBWrapper(mLogger, mPreferences.getContext(), "ROUTE_MANAGER").persistRouteManager();
					} catch (PreferencesException e) {
						// UNABLE TO PERSIST  THE REQUEST 
						if (!RequestSupportabilitySettings
								.getInstance().isUsingSupportability()) {
							mLogger.d(TAG, " Unable to persist request" +e);
						} else {
							clientLogger.logDebug(" Unable to persist request" +e);
				    	}

					}
					catch (Exception e) {
						if (!RequestSupportabilitySettings
								.getInstance().isUsingSupportability()) {
							mLogger.d(TAG, " Error occured.Unable to persist request" +e);
						} else {
							clientLogger.logDebug(" Error occured.Unable to persist request" +e);
						}
					}
				}
			}).start();

		} catch (Exception e) {
			// This catch covers only creating and starting the thread; errors inside run() are
			// handled there.
			if (!RequestSupportabilitySettings
					.getInstance().isUsingSupportability()) {
				mLogger.e(TAG, "Persistence exception in RequestManager "+e);
			} else {
				clientLogger.logError( "Persistence exception in RequestManager "+e);
			}
		}
	}



	@Override
	public void makeRequest(IBundleRequest request) {

		// A null bundle and a bundle with a null or empty request array are both ignored.
		if (request != null) {

			// The array is taken before clearRequests, so the loop walks the original members and
			// adds them back in the same order.
			final IRequest []requests = request.getRequests();
			
			if (requests != null && 0 != requests.length) {

				if(isPerformanceLoggingEnabled) {
					pa = PerformanceAgentImpl.getInstance();
					pa.startInterval("makeRequest-E2E", IntervalsType.HttpRequest);
				}

				// Tracing is checked once, so every member of the bundle is treated the same even
				// if tracing changes during the loop.
				final boolean tracingStarted = BusTransXmlWriter.getInstance().isBusinessTransactionTracingStarted();
				{

					// The bundle is rebuilt one request at a time so each member gets its own
					// passport while tracing is on.
					request.clearRequests();

					for (int i = 0; i < requests.length; i++) {

						IRequest r = requests[i];

						if (tracingStarted) {
							addPassport(r);
						}

						request.addRequest(r);
						
						// Each member is queued or persisted by the same rules as in the
						// single-request makeRequest.
						boolean doEnqueued = false;
						
						//Offline OData persistence starts
						if((true == isOffline) && ((1 != r.getRequestMethod()))&& (!r.isCoreServiceRequest())) {
							processPersistRequest(r);
							doEnqueued = true;
						} else {
							
							if (r.getPriority() == 3) {
								mHQueue.add(r);
							} else {
								mQueue.add(r);
							}
							
							doEnqueued = false;
						}
						//Offline OData persistence ends 
						if (1 == r.getRequestMethod() && !r.isCoreServiceRequest() && !r.isDeltaHandlingDisabled()) {
							if (!RequestSupportabilitySettings
									.getInstance().isUsingSupportability()) {
								mLogger.d(TAG, " deltaLink Handling");
							} else {
								clientLogger.logDebug(" deltaLink Handling");
					    	}

							if(Persistence_Cache_LibraryEnum == LIBRARY.LOAD) {
								try {
									Class.forName("com.sap.mobile.lib.cache.Cache");
									Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
									Persistence_Cache_LibraryEnum = LIBRARY.PRESENT;
								} catch (ClassNotFoundException e) {
									Persistence_Cache_LibraryEnum = LIBRARY.MISSING;
									if (!RequestSupportabilitySettings
											.getInstance().isUsingSupportability()) {
										mLogger.e(TAG, "Persistence/Cache library is missing.Delta handling will be disabled. Please add Persistence & Cache libraries to enable it. "+e);
									} else {
										clientLogger.logError("Persistence/Cache library is missing.Delta handling will be disabled. Please add Persistence & Cache libraries to enable it. "+e);
									}
								}
							} 
							else if(Persistence_Cache_LibraryEnum == LIBRARY.MISSING) {
								if (!RequestSupportabilitySettings
										.getInstance().isUsingSupportability()) {
									mLogger.e(TAG, "Delta handling is disabled. Please add Persistence & Cache libraries to enable it. ");
								} else {
									clientLogger.logError("Delta handling is disabled. Please add Persistence & Cache libraries to enable it. ");
						    	}
							}

							if(Persistence_Cache_LibraryEnum == LIBRARY.PRESENT) {					
								DeltaLinkHandler.handle(r,mLogger,mPreferences); 	
							}

						}

						try {

							// Called once per member, so handlers may already be running and
							// taking the earlier members while later ones are still being added.
							prepareSocketHandler(true, false, doEnqueued);			

						} catch (InvalidHandlerClassException e) {
							INetListener oListener;
							final InvalidHandlerClassException ex = e;
							// The offline listener is fetched for every failure but is used only
							// for offline non-core members.
							oListener = getListener();
							final INetListener listener = oListener;
							new Thread(new Runnable() {

								@Override
								public void run() {

									RequestStateElement ex_state = new RequestStateElement(5, ex);

									// Each failed call starts its own thread, and that thread
									// reports state 5 to every member of the original array, not
									// only to the current one.
									for (IRequest r : requests) {
										if (null != r) {
											if ((isOffline) && !r.isCoreServiceRequest()) {
												if (null != listener) {
													listener.onError(r, null, ex_state);
												}
											} else {
												INetListener l;

												if (null != (l = r.getListener())) {
													l.onError(r, null, ex_state);
												}
											}
										}
									}

								}

							}).start();
						}		

					}

				}
			}
		}
	}

	/**
	 * getNextObject = true takes the head of the offline modifying queue. false takes the head of
	 * the high-priority queue, or of the normal queue when that is empty. Because the method is
	 * synchronized with the other queue readers, a head is removed atomically and is handed out
	 * only once.
	 */
	@Override
	public synchronized Object getRequest(boolean getNextObject) {
		mLogger.p(TAG, "Entering REquestManager.getRequest()");
		Object protorequest = null;
		if(getNextObject) {
			if (modifyingRequestQueue.size() > 0) {
				protorequest = modifyingRequestQueue.firstElement();
				modifyingRequestQueue.removeElementAt(0);
			} 
		} else {
			try {
				if (mHQueue.size() > 0) {
					protorequest = mHQueue.firstElement();
					mHQueue.removeElementAt(0);
				} else {
					// firstElement throws NoSuchElementException on an empty queue; the catch
					// below turns that into a null result.
					protorequest = mQueue.firstElement();
					mQueue.removeElementAt(0);            	
				}
			} catch (NoSuchElementException e) {
			}
		}

		String message = "Exiting REquestManager.getRequest() with ";
		if (protorequest == null) {
			message += "null.";
		} else {
			message += "a request.";
		}
		
		mLogger.p(TAG, message);

		return protorequest;
	}

	/**
	 * A new handler set is started only if no live handler of the matching kind exists.
	 * startSocketHandler builds a new mMainHandler array that still holds the live handlers of
	 * the other kind.
	 */
	@Override
	public void prepareSocketHandler(boolean cleanup_state_if_error, boolean is_offline_request, boolean is_persisting_request) throws InvalidHandlerClassException {
		// A handler counts as live for this call only if it is non-null, not stopped, and serves
		// the same kind of queue (modifying or not) as is_persisting_request.
		if (mMainHandler != null) {
			boolean isThreadAlive = false;
			for (IConnectionHandler aMainHandler : mMainHandler) {
				if((null != aMainHandler) && (!aMainHandler.isStopped()) && (aMainHandler.isModifyingRequestQueue() == is_persisting_request)) {
					isThreadAlive = true;
					break;	
				}
			}

			if (!isThreadAlive) {
				if (!RequestSupportabilitySettings.getInstance()
						.isUsingSupportability()) {
					mLogger.d(TAG, "Starting connection handler instance.");
				} else {
					clientLogger.logDebug("Starting connection handler instance.");
				}
				startSocketHandler(cleanup_state_if_error, is_offline_request, is_persisting_request);
			}
		} else {
			if (!RequestSupportabilitySettings
					.getInstance().isUsingSupportability()) {
				mLogger.d(TAG, "Starting connection handler instance(s).");
			} else {
				clientLogger.logDebug("Starting connection handler instance(s).");
			}
			
			startSocketHandler(cleanup_state_if_error, is_offline_request,is_persisting_request);
		}
		// The notifier thread is created on the first call only; sendOnSuccess uses
		// successNotifier without a null check, so handlers must have been prepared before any
		// success is reported.
		if (successNotifier == null) {
			// Timing is measured only at log level 1 or lower.
			if (mLogger.getLogLevel() <= 1) mPerfStart = System.currentTimeMillis();
			successNotifier = new SuccessThread();
			successNotifier.start();
			if (mLogger.getLogLevel() <= 1) {
				mPerfValue = System.currentTimeMillis() - mPerfStart;
				mLogger.p(TAG, "SuccessThread started in " + mPerfValue + "ms");
			}
		}
	}

	private void startSocketHandler(boolean cleanup_state_if_error, boolean is_offline_request ,boolean is_persisting_request) throws InvalidHandlerClassException {
		if (mLogger.getLogLevel() <= 1) {
			mPerfStart = System.currentTimeMillis();	
		}

		if (!RequestSupportabilitySettings
				.getInstance().isUsingSupportability()) {
			mLogger.d(TAG, "Connection handler is '" + mMainHandlerClassName + "' threads=" + mThreads);
		} else {
			clientLogger.logDebug("Connection handler is '" + mMainHandlerClassName + "' threads=" + mThreads);
		}

		Class<?> c = null;
		// The thread count is clamped in the constructor to 1..MAX_THREADS, e.g. 10 becomes 4 and
		// 0 becomes 1. Live handlers of the previous set are kept after the new ones.
		Vector<IConnectionHandler> liveHandlers = new Vector<IConnectionHandler>();
		if (mMainHandler != null) {
			for (IConnectionHandler aMainHandler : mMainHandler) {
				if ((null != aMainHandler) && (!aMainHandler.isStopped())) {
					liveHandlers.add(aMainHandler);
				}
			}
		}
		// Example: with mThreads = 4 and two live handlers, the array has 6 slots; new handlers go
		// to slots 0..3 and the live ones to 4..5. The array is replaced before the reflection
		// below, so a lookup failure leaves slots 0..3 empty.
		mMainHandler = new IConnectionHandler[mThreads + liveHandlers.size()];
		for (int x = 0; x < liveHandlers.size(); x++) {
			mMainHandler[mThreads + x] = liveHandlers.elementAt(x);
		}


		Constructor<?> ct = null;
		Object[] arglist = null;
		try {
			// The handler class must offer a public constructor taking (IRequestManager, ILogger,
			// IPreferences, Boolean); the persisting flag is passed boxed.
			Class<?>[] argtypes = new Class[] {IRequestManager.class, ILogger.class, IPreferences.class, Boolean.class};
			arglist = new Object[] {this, mLogger, mPreferences, is_persisting_request};
			// Each of the three lookup failures is logged and rethrown as
			// InvalidHandlerClassException, which makeRequest turns into a listener error.
			c = Class.forName(mMainHandlerClassName);
			ct = c.getConstructor(argtypes);
		} catch (ClassNotFoundException e) {
			if (!RequestSupportabilitySettings
					.getInstance().isUsingSupportability()) {
				mLogger.e(getClass().getName(), "Can't find class: " + mMainHandlerClassName, e);
			} else {
				clientLogger.logError("Can't find class: " + mMainHandlerClassName, e);
			}
			throw new InvalidHandlerClassException("Handler class can not be found: " + mMainHandlerClassName, e);
		} catch (SecurityException e) {
			if (!RequestSupportabilitySettings
					.getInstance().isUsingSupportability()) {
				mLogger.e(getClass().getName(), "Can't find access class or constructor: " + mMainHandlerClassName, e);
			} else {
				clientLogger.logError("Can't find access class or constructor: " + mMainHandlerClassName, e);
			}
			throw new InvalidHandlerClassException("Handler class or constructor can not be accessed", e);
		} catch (NoSuchMethodException e) {
			if (!RequestSupportabilitySettings
					.getInstance().isUsingSupportability()) {
				mLogger.e(getClass().getName(), "Can't find cunstuctor: " + mMainHandlerClassName, e);
			} else {
				clientLogger.logError("Can't find cunstuctor: " + mMainHandlerClassName, e);
			}
			throw new InvalidHandlerClassException("No valid constructor can be found for Handler class:  " + mMainHandlerClassName, e);
		}

		for (int x = 0; x < mThreads; x++) {
			// Each slot is filled on its own. An exception leaves the slot null, or holding a
			// handler that was never started, and the loop goes on; the class must also extend
			// Thread for the start call.
			try {
				// Every handler receives the same argument array, so all of them share this
				// manager, the logger, the preferences and the persisting flag.
				mMainHandler[x] = (IConnectionHandler) ct.newInstance(arglist);
				mMainHandler[x].setCleanupRequestsOnError(cleanup_state_if_error);
				// The timeout setting applies only to SocketConnectionHandler instances; other
				// handler classes do not receive it.
				if (mMainHandler[x] instanceof SocketConnectionHandler) {
					((SocketConnectionHandler) mMainHandler[x]).setLetThreadTimeOut(is_offline_request);
				}
				((Thread) mMainHandler[x]).start();
			} catch (Exception e) {
				String message = "Error calling ctor of " + mMainHandlerClassName;				
				if (!RequestSupportabilitySettings
						.getInstance().isUsingSupportability()) {
					mLogger.e(getClass().getName(), message, e);
				} else {
					clientLogger.logError(message, e);
				}
			}
		}

		if (mLogger.getLogLevel() <= 1) {         
			mPerfValue = System.currentTimeMillis() - mPerfStart;
			mLogger.p(TAG, "RequestManager.startSocketHandler() was done in " + mPerfValue + "ms");
		}
	}

	/**
	 * Clears both in-memory queues, and in offline mode also the modifying queue and the stored
	 * request table. It then terminates every handler and drops the array, so the next
	 * prepareSocketHandler starts a fresh set. The success notifier thread is not stopped.
	 */
	@Override
	public synchronized void terminate() {
		// Clear current jobs.
		if (!RequestSupportabilitySettings
				.getInstance().isUsingSupportability()) {
			mLogger.d(TAG, "RequestManager terminate() ");
		} else {
			clientLogger.logDebug("RequestManager terminate() ");
		}

		// Offline, both the in-memory modifying queue and the persisted table are cleared.
		if(isOffline) {
			// Both the in-memory offline queue and the persisted table are emptied, so nothing
			// pending is sent after this point.
			modifyingRequestQueue.removeAllElements();
			clearPendingRequests(mLogger , mPreferences.getContext());
		}
		else{

			if (!RequestSupportabilitySettings
					.getInstance().isUsingSupportability())
				mLogger.d(TAG, "app is not offline ");
			else
				clientLogger.logDebug("app is not offline ");
		}


		mQueue.removeAllElements();
		mHQueue.removeAllElements();

		if (!RequestSupportabilitySettings
				.getInstance().isUsingSupportability())
			mLogger.d(TAG, "RequestManager terminated!");
		else
			clientLogger.logDebug("RequestManager terminated!");

		if (mMainHandler == null) {
			return;
		}
		for (int x = 0; x < mMainHandler.length; x++) {
			if (mMainHandler[x] != null) {
				mMainHandler[x].terminate();
			}
		}
		// A null array makes the next prepareSocketHandler take its "no handlers" branch.
		mMainHandler = null;
	}

	@Override
	public IPreferences getPreferences() {
		return mPreferences;
	}

	public ILogger getLogger(){
		return mLogger;
	}

	@Override
	public int getQueueSize(boolean offlineOperation) {
		// Reads the same queues as hasRequests, but without holding the manager's lock.
		if (offlineOperation) {
			return modifyingRequestQueue.size();
		} else {
			return mQueue.size()+mHQueue.size();
		}
	}

	/**
	 * Order: capture the token and cookies, complete any trace step, queue the notification, then
	 * stop the performance interval. A null listener returns before any of these steps, including
	 * trace completion.
	 */
	@Override
	public void sendOnSuccess(INetListener listener, IRequest request, IResponse response) {

		if (listener == null) {
			return;
		}

		// pick up the XSRF token (and the cookies for the IMO handler) from GET responses
		try {
			// Only responses to method-1 requests that carry an x-csrf-token header are used, and
			// only when the feature is enabled. The first header value goes into a static field
			// shared by all requests.
			if (true == ConnectivityParameters.isXcsrfEnabled.booleanValue() && request.getRequestMethod() == 1
					&& response.containsHeader("x-csrf-token")) {
				BaseRequest.xsrfToken = response.getHeaders("x-csrf-token")[0].getValue();

				// The cookie list is refreshed only for the IMO handler class name, compared
				// without regard to case. It is emptied first, so it then holds only this
				// response's set-cookie values.
				if (mMainHandlerClassName.equalsIgnoreCase("com.sybase.mobile.lib.client.IMOConnectionHandler")) {
					HeaderIterator cookieIterator = new BasicHeaderIterator(response.getAllHeaders(), "set-cookie");

					if (BaseRequest.setCookie.size() != 0) {
						while (!BaseRequest.setCookie.isEmpty()) {
							BaseRequest.setCookie.remove(0);
						}
					}

					while (cookieIterator.hasNext()) {
						BaseRequest.setCookie.add(cookieIterator.nextHeader().getValue());
					}
				}
			}
		} catch (Exception e) {
			if (!RequestSupportabilitySettings
					.getInstance().isUsingSupportability()) {
				mLogger.d(TAG, "either xsrf or set-cookie not obtained from server");
			} else {
				clientLogger.logDebug("either xsrf or set-cookie not obtained from server");
			}
		}

		// remove() consumes the entry, so a traced request gets at most one message; requests that
		// were never traced give null here.
		Request tracedRequest = tracedRequests.remove(request);
		// ConnectionFactory put the times of the first byte sent and the last byte received into
		// the response
		if (tracedRequest != null && response.containsHeader(BusTransXmlWriter.FIRSTBYTESENTHEADER)) {
			Response tracedResponse = new Response();
			tracedResponse.setResponseCode(response.getStatusLine().getStatusCode());
			StringBuilder responseHeaders = new StringBuilder();
			for (Header header : response.getAllHeaders()) {
				responseHeaders.append(header.getName()).append(": ").append(header.getValue()).append("\r\n");
			}
			tracedResponse.setHeaders(responseHeaders.toString());
			if (response.getEntity() != null) {
				// getContentLength returns a negative value when the length is unknown, and that
				// value is recorded as is.
				tracedResponse.setReceivedBytes(response.getEntity().getContentLength());
			}
			// Both timing headers are parsed as decimal longs. Only the first-byte header is
			// checked for presence, so the last-byte header must be present too.
			TraceController.getInstance().addMessage(tracedRequest, tracedResponse,
					Long.parseLong(response.getFirstHeader(BusTransXmlWriter.FIRSTBYTESENTHEADER).getValue()),
					Long.parseLong(response.getFirstHeader(BusTransXmlWriter.LASTBYTERECEIVEDHEADER).getValue()));
		}

		// The listener is not called on this thread; the notifier thread runs it later, in the
		// order sendOnSuccess was called.
		SuccessObject successObject = new SuccessObject(listener, request, response);
		successNotifier.notify(successObject);

		if (isPerformanceLoggingEnabled) {
			pa = PerformanceAgentImpl.getInstance();
			pa.stopInterval("makeRequest-E2E");
			mLogger.p(PERFORMANCE_TAG, "RR-Headers:" + pa.getInterval("makeRequest-E2E").getIntervalDescriptionAsString());
			mLogger.p(PERFORMANCE_TAG, "RR-Readings:" + pa.getInterval("makeRequest-E2E").getIntervalDataAsString());
		}

		if (!RequestSupportabilitySettings
				.getInstance().isUsingSupportability()) {
			if (mLogger.getLogLevel() <= 3) {
				mLogger.d(TAG, "Sending success notification to " + listener.toString());
			}
		} else {
			clientLogger.logDebug("Sending success notification to " + listener.toString());
		}
	}

	protected SuccessThread successNotifier = null;
	/**
	 * Single consumer thread over a FIFO queue, so success callbacks never run concurrently with
	 * each other and keep their arrival order.
	 */
	protected static class SuccessThread extends Thread {

		private boolean run = true;
		private final ConcurrentLinkedQueue<SuccessObject> queue = new ConcurrentLinkedQueue<SuccessObject>();

		private SuccessThread() {
			super();			
			setName("SuccessThread");
		}

		/**
		 * Overloads Object.notify with a parameter. The call inside is the inherited no-argument
		 * notify(), which requires the monitor taken just around it.
		 */
		public void notify(SuccessObject success_object) {

			// The item is added before the monitor is taken, which the check in run() relies on to
			// avoid missing a wake-up.
			queue.add(success_object);
			synchronized (this) {
				notify();

			}
		}

		/**
		 * Drops pending notifications and ends the loop; the notify() wakes the thread if it is
		 * waiting, so it can see the flag.
		 */
		public void die() {
			queue.clear();
			run = false;
			synchronized (this) {
				notify();
			}
		}

		@Override
		public void run() {
			// The poll happens outside the monitor, so the queue is checked again under the
			// monitor before wait().
			while (run) {

				SuccessObject state = queue.poll();
				if (state != null) {
					state.execute();
				} else {
					try {
						synchronized (this) {
							// An item added after the poll either shows up in this check, or its
							// notify() comes after wait() has released the monitor, so a wake-up
							// cannot be lost.
							if (queue.isEmpty()) {
								wait();
							}

						}
					} catch (InterruptedException e) {
						//ignore
					}
				}
			}

		}

	}

	/**
	 * Inner (non-static) class, so it can use the manager's logger, clientLogger and timing fields
	 * when it runs on the notifier thread.
	 */
	protected class SuccessObject {

		private final INetListener listener; 
		private final IRequest request;
		private final IResponse response;

		SuccessObject(INetListener listener, IRequest request, IResponse response) {

			this.listener = listener;
			this.request = request;
			this.response = response;

			if(mLogger.getLogLevel() <= 3) {
				StringBuilder sbSuc = new StringBuilder("A SuccessObject has born");
				// listener is non-null here, because sendOnSuccess returns earlier for a null
				// listener.
				sbSuc.append(" Listener:"); sbSuc.append(listener.toString());
				sbSuc.append(" Request:"); sbSuc.append((request == null) ? "null (push)" : request.toString());
				sbSuc.append(" Response:"); sbSuc.append((response == null) ? "null" : response.toString());	

				if (!RequestSupportabilitySettings
						.getInstance().isUsingSupportability()) {
					mLogger.d(TAG, sbSuc.toString());
				} else {
					clientLogger.logDebug(sbSuc.toString());
				}
			}
		}

		public void execute() {		

			try {
				StringBuilder logMsg = new StringBuilder();

				if (!RequestSupportabilitySettings
						.getInstance().isUsingSupportability()) {
					if (mLogger.getLogLevel() <= 3) {
						logMsg.append("Notifying "); logMsg.append(listener.toString());
						logMsg.append(" with response:"); logMsg.append((response == null) ? "null!" : response.toString());
						mLogger.d(TAG, logMsg.toString());
					}
				} else {

					clientLogger.logDebug(logMsg.toString());
				}

				// Timing uses the manager's shared fields, which other threads may also write
				// while the listener runs.
				if (mLogger.getLogLevel() <= 1) mPerfStart = System.currentTimeMillis();
				listener.onSuccess(request, response);

				if (mLogger.getLogLevel() <= 1) {
					mPerfValue = System.currentTimeMillis() - mPerfStart;
					mLogger.p(TAG, "Listener notification was done in " + mPerfValue + "ms");
				}	
			} catch (Exception e) {
				if (!RequestSupportabilitySettings
						.getInstance().isUsingSupportability()) {	
					mLogger.e(TAG, "Error during calling OnSuccess()!", e);
				} else {
					clientLogger.logError("Error during calling OnSuccess()!",
							e);
				}
			}

		}

	}


	@Override
	public final void setMainHandlerClassName(String className) {

		if (!RequestSupportabilitySettings
				.getInstance().isUsingSupportability()) {
			if (mLogger.getLogLevel() <= 3) {
				mLogger.d(TAG, "mainHandlerClassName value old:" + mMainHandlerClassName + " new:" + className);
			}
		} else {
			clientLogger.logDebug("mainHandlerClassName value old:"
					+ mMainHandlerClassName + " new:" + className);
		}

		// Takes effect only the next time startSocketHandler creates handlers; handlers already
		// running are not touched.
		mMainHandlerClassName = className;

	}

	@Override
	public void onPreferenceChanged(String key, Object value) {
		// Null keys or values are ignored. Otherwise the value must be a String for the handler
		// key and a Boolean for the passport key, or the cast throws.
		if (key == null || value == null) {
			return;
		}

		if (!RequestSupportabilitySettings
				.getInstance().isUsingSupportability()) {
			mLogger.d(TAG, "Got preference change notification: '" + key + "' to value '" + value + "'");
		} else {
			clientLogger.logDebug("Got preference change notification: '" + key
					+ "' to value '" + value + "'");
		}

		if ("CONNECTIVITY_HANDLER_CLASS_NAME".equals(key)) {
			if (!RequestSupportabilitySettings
					.getInstance().isUsingSupportability()) {
				mLogger.d(TAG, "Changing main handler by preference from '" + mMainHandlerClassName + "' to '" + value + "'");
			} else {
				clientLogger.logDebug("Changing main handler by preference from '" + mMainHandlerClassName + "' to '" + value + "'");
			}
			mMainHandlerClassName = (String) value;
		}

		if ("SAPPASSPORT_ENABLED".equals(key)) {
			mPassportEnabled = ((Boolean) value).booleanValue();
		}
	}

	/**
	 * Each call builds a fresh passport with a new business-transaction id plus the root context
	 * and trace flag of the trace controller. It stores the id in hex on the request and returns
	 * the encoded passport with the root context's hex as the correlation id.
	 */
	public synchronized PassportAndCorrId getNetPassport(IRequest request) {

		if(mLogger.getLogLevel() <= 1) mPerfStart = System.currentTimeMillis();
		IPassport bt = PassportFactory.createPassport();	
		IGuid transId = GuidGenerator.generateBusinessTransactionId();
		bt.setTransactionId(transId);
		bt.setRootContextId(TraceController.getInstance().getRootContextId());
		bt.setTraceFlag(TraceController.getInstance().getTraceFlag());
		String encodedBt = bt.getEncoded();
		String correlationId = TraceController.getInstance().getRootContextId().getHex();

		/*
		 * Setting the transaction id value to request for logging purposes
		 */
		request.setTransId(transId.getHex());

		PassportAndCorrId ret = new PassportAndCorrId(encodedBt, correlationId);

		if (mLogger.getLogLevel() <= 1) {
			mPerfValue = System.currentTimeMillis() - mPerfStart;
			mLogger.p(TAG, "getNetPassPort() was done in " + mPerfValue + "ms");
		}	

		if (!RequestSupportabilitySettings
				.getInstance().isUsingSupportability()) {
			if (mLogger.getLogLevel() <= 3) {
				mLogger.d(TAG, "Returning passport '" + ret.passport + "' with correlation ID '" + ret.corrId + "'");
			}
		} else {
			clientLogger.logDebug("Returning passport '" + ret.passport
					+ "' with correlation ID '" + ret.corrId + "'");
		}

		return ret;
	}

	public void sendLog(String destinationURL) {

		// Builds a method-2 request to the given URL whose body is the logger's toString in UTF-8.
		IRequest logRequest = new BaseRequest();
		logRequest.setRequestMethod(2);
		logRequest.setRequestUrl(destinationURL);

		try {
			// UTF-8 support is required of every Java platform, so the catch below is not expected
			// to run.
			logRequest.setData(mLogger.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException ex) {
			// the request is sent without data
		}

		// no listener is attached to this request
		mQueue.add(logRequest);
	}

	/**
	 * Adds the passport and correlation headers and registers the request as a trace step that
	 * sendOnSuccess later completes. It needs a started business transaction in the trace
	 * controller for the root context.
	 */
	public void addPassport(IRequest request) {
		PassportAndCorrId netPassport = getNetPassport(request);
		Map reqHeaders = request.getHeaders();

		if (reqHeaders == null) {
			// Requests without headers get a new map, which is written back by setHeaders below.
			reqHeaders = new HashMap();
		}

		reqHeaders.put("SAP-PASSPORT", netPassport.passport);
		// Correlation value format: root-context hex, step counter and a fixed 1, for example
		// "<root>-3-1" when Logger.e2eStep is 3.
		reqHeaders.put("X-CorrelationID", TraceController.getInstance().getRootContextId().getHex()+ "-" + Logger.e2eStep+ "-" + 1);

		request.setPassport(netPassport.passport);
		request.setHeaders(reqHeaders);

		// The request becomes a step of the business transaction; sendOnSuccess adds its message.
		Request tracedRequest = new Request();
		tracedRequest.setContent(request.getRequestUrl());
		tracedRequest.setHeaders(reqHeaders);
		// A request with no data is recorded as 0 bytes sent.
		tracedRequest.setSentBytes(request.getData() == null ? 0 : request.getData().length);
		TraceController.getInstance().createStep(tracedRequest);
		TraceController.getInstance().addTransactionId(tracedRequest, request.getTransId());
		// Keyed by the request object, which sendOnSuccess uses to find and remove this step.
		tracedRequests.put(request, tracedRequest);

		if (!RequestSupportabilitySettings
				.getInstance().isUsingSupportability()) {
			StringBuilder message = new StringBuilder();
			message.append("Added Correlation ID and SAP Passport: ");
			message.append(netPassport.corrId);
			message.append(", ");
			message.append(netPassport.passport);
			mLogger.d(TAG, message.toString());
		} else {
			StringBuilder clientMessage = new StringBuilder();
			clientMessage.append("Added Correlation ID and SAP Passport: ");
			clientMessage.append(netPassport.corrId);
			clientMessage.append(", ");
			clientMessage.append(netPassport.passport);
			clientLogger.logDebug(clientMessage.toString());
		}
	}

	/**
	 * Plain holder for the encoded passport and the correlation id that getNetPassport returns.
	 */
	public class PassportAndCorrId {
		public String passport = null;
		public String corrId = null;

		public PassportAndCorrId(String passport, String corrId) {
			this.passport = passport;
			this.corrId = corrId;
		}
	}


	public static void setAuthenticationChallengeListener(HttpChannelListeners.IAuthenticationChallengeListner listener)
	{
		// Any exception while wrapping the listener is only printed, and the static field may then
		// hold a wrapper without a delegate.
		try{
			authenticationListener = new AuthenticationChallengeListener();
			authenticationListener.setAuthenticationChallenge(listener);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/*
	 * Setting up the SSL Challenge based on application provided
	 * listener.
	 */
	SSLChallengeListener sslListener;

	public void setSSLChallengeListener(HttpChannelListeners.ISSLChallengeListener listener) {
		try {
			// The wrapper is handed to HttpsTrustManager, which then asks the application listener
			// whether a server certificate chain is trusted.
			sslListener = new SSLChallengeListener();
			sslListener.setsslChallenge(listener);
			HttpsTrustManager.setTrustManagerListener(sslListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMutualSSLChallengeListener(HttpChannelListeners.IMutualSSLChallengeListener msslListener) {
		// a null listener is rejected
		try {
			if(msslListener==null) {
				throw new Exception();
			}
			// The rejection is done by throwing into the catch below, which logs the error and
			// registers nothing, leaving any earlier listener in place.
			this.msslListener = new MutualSSLChallengeListener();
			this.msslListener.setmSSLChallenge(msslListener);

			HttpsTrustManager.setClientCertificateListener(this.msslListener);

			if (!RequestSupportabilitySettings
					.getInstance().isUsingSupportability()) {
				mLogger.i(TAG, "Setting application Client Certificate Listener");
			} else {
				clientLogger.logInfo("Setting application Client Certificate Listener");
			}
		} catch (Exception e) {
			if(!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
				mLogger.e(TAG, "Error eetting application Client Certificate Listener");
			}else{
				clientLogger.logError("Error eetting application Client Certificate Listener");
			}
			e.printStackTrace();
		}
	}

	/**
	 * Three-state flag for the lazy class probes: not yet checked, missing, or present.
	 */
	private enum LIBRARY {
		LOAD, MISSING, PRESENT
	};

	/**
	 * Adapts the application's SSL challenge listener to HttpsTrustManager, passing the
	 * certificate chain through and returning its decision unchanged.
	 */
	public static final class SSLChallengeListener implements
			HttpsTrustManager.TrustManagerListener {

		private HttpChannelListeners.ISSLChallengeListener sslchallenge_Listener = null;

		private void setsslChallenge(HttpChannelListeners.ISSLChallengeListener listener) {
			this.sslchallenge_Listener = listener;
		}

		@Override
		public boolean checkServerTrusted(X509Certificate[] certificates) {

			return (sslchallenge_Listener.isServerTrusted(certificates));

		}
	}

	/*
	 * Forwards client certificate requests to the application provided
	 * listener.
	 */

	public static final class MutualSSLChallengeListener implements
			HttpsTrustManager.ClientCertListener {

		private HttpChannelListeners.IMutualSSLChallengeListener msslchallenge_Listener = null;

		private void setmSSLChallenge(HttpChannelListeners.IMutualSSLChallengeListener listener) {
			this.msslchallenge_Listener = listener;
		}

		/**
		 * The alias is not passed on; the application listener supplies the client certificate on
		 * its own.
		 */
		@Override
		public HttpsTrustManager.HttpsClientCertInfo getClientCertificate(String alias) {

			return (msslchallenge_Listener.getClientCertificate());

		}
	}

	/**
	 * Adapts the application's authentication listener to the same interface and returns its
	 * credential unchanged.
	 */
	public static final class AuthenticationChallengeListener implements
			HttpChannelListeners.IAuthenticationChallengeListner {

		private HttpChannelListeners.IAuthenticationChallengeListner httpauthentication_Listener = null;

		private void setAuthenticationChallenge(
				HttpChannelListeners.IAuthenticationChallengeListner httpLoginListener) {
			this.httpauthentication_Listener = httpLoginListener;

		}

		@Override
		public HttpChannelListeners.ICredential OnAuthenticationFailed(
				HttpChannelListeners.Authenticationschema authenticationschema,
				HttpResponse httpResponse) {

			return (httpauthentication_Listener.OnAuthenticationFailed(
					authenticationschema, httpResponse));

		}
	}

	/*
	 * Clears all the offline requests by dropping the offline request table.
	 */

	@Override

	public void clearPendingRequests(ILogger logger, Context preferenceContext)
	{
		// Works only in offline mode. It probes the persistence class once, the same way
		// processPersistRequest does, and then drops the whole stored request table; if the
		// library is missing it logs and returns.
		if (!RequestSupportabilitySettings
				.getInstance().isUsingSupportability()) {
			logger.d(TAG,"clearPendingRequests");
		} else {
			clientLogger.logDebug("clearPendingRequests");
    	}

		if(isOffline)

		{

			if (Persistence_LibraryEnum == LIBRARY.LOAD)

			{

				try

				{

					logger.d(TAG,"attempting load persistence");

					Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");

					Persistence_LibraryEnum = LIBRARY.PRESENT;

				} catch (ClassNotFoundException e)

				{

					Persistence_LibraryEnum = LIBRARY.MISSING;

					if (!RequestSupportabilitySettings
							.getInstance().isUsingSupportability()) {
						logger.d(TAG," persistence lib load failed");
					} else {
						clientLogger.logDebug(" persistence lib load failed");
			    	}

					if (!RequestSupportabilitySettings
							.getInstance().isUsingSupportability()) {
						logger.e(TAG, "Exception in RequestManager."

								+ "Persistence library is missing. Please add persistence library when offline is enabled. " + e);
					} else {
						clientLogger.logError("Exception in RequestManager."

								+ "Persistence library is missing. Please add persistence library when offline is enabled. " + e);
			    	}

					return;

				}

			}

			else if (Persistence_LibraryEnum == LIBRARY.MISSING)

			{

				if (!RequestSupportabilitySettings
						.getInstance().isUsingSupportability()) {
					mLogger.e(TAG, "Persistence library is missing. Please add persistence library when offline is enabled. ");
				} else {
					clientLogger.logError("Persistence library is missing. Please add persistence library when offline is enabled. ");
		    	}

				return;

			}

			// Dropping the table removes every persisted request, not only the ones for a single
			// URL.
			DBWrapper.dropRequestTable(mLogger,preferenceContext); //drops the offline request table
		}

		else{
			if (!RequestSupportabilitySettings
					.getInstance().isUsingSupportability())
			logger.d(TAG,"Not offline");
			else
			clientLogger.logDebug("Not offline");
		}

	}

	/**
	 * @param listener the iNetListener to set
	 */
	public void setListener(INetListener listener) {
		// The offline flag is set before the context check, so even when the error below is
		// logged, later makeRequest calls persist non-core requests that are not method 1.
		isOffline = true;
		iNetListener = listener;
		if(context != null) {
			// Each call starts another pending-request processor and registers another
			// connectivity receiver, so this is meant to be called once.
			PendingRequestProcessor pd = new PendingRequestProcessor(context);
			pd.start(); //Start the pending request processor when the iNetListener is set.
			// Registered on the application context, so the receiver keeps working independently
			// of any single activity.
			context.getApplicationContext().registerReceiver(new NetworkStateListener(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)); // and on reconnection
		} else {
			if (!RequestSupportabilitySettings
					.getInstance().isUsingSupportability()) {
				mLogger.e(TAG, "Error in RequestManager. Please create RequestManager.class instance before setting the listner.");
			} else {
				clientLogger.logError("Error in RequestManager. Please create RequestManager.class instance before setting the listner.");
	    	}
		}
	}
	/**
		 * @return the iNetListener
		 */
	@Override
	public INetListener getListener() {
		return iNetListener;
	}


	@Override
	public void enablePerformanceLogging() {
		isPerformanceLoggingEnabled = true;
	}
	
	@Override
	public boolean isPerformanceLoggingEnabled() {
		return isPerformanceLoggingEnabled;
	}
	//Offline framework.
	public static boolean isOffline() {
		return isOffline;
	}

	/**
	 * Offline framework. Derives the table name from the request URL by cutting it after its fourth '/'-separated part.
	 * @param requesturl
	 * @return Table name, or an empty string if the URL has too few parts
	 */

	public static String getTableName(String requesturl ){
		String[] parts=requesturl.split("/");
		String tableName=null;
		if(parts!=null&&parts.length>=4){
			tableName = parts[3];
		} 
		else {
			return "";
		}

		if(tableName == null){
			return "";
			}
		else{
				int index= requesturl.indexOf(tableName);
				String subString=requesturl.substring(0, index+tableName.length());
				return subString;

			}					
		}


	// Exception that is thrown when the connection handler class can not be used.
	final static class InvalidHandlerClassException extends Exception {
		/**
		 * Thrown only by startSocketHandler when the handler class or its constructor cannot be
		 * used; both makeRequest variants catch it and report state 5 to listeners.
		 */
		private static final long serialVersionUID = 17593987L;

		public InvalidHandlerClassException() {
			super();
		}

		public InvalidHandlerClassException(String s) {
			super(s);
		}

		public InvalidHandlerClassException(Throwable throwable) {
			super(throwable);
		}

		public InvalidHandlerClassException(String s, Throwable throwable) {
			super(s, throwable);
		}
	}

}
