package com.sap.mobile.lib.request;

import android.util.Base64;

import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.net.ssl.TrustManager;

/**
 * Basic Class for ConnectionHandlers.
 * <p>
 * This Class defines the interface for all implementations and contains some of the basic features of an Connection
 * handler.
 * </p>
 * 
 */
@Deprecated
public abstract class AbstractConnectionHandler extends Thread implements IConnectionHandler {
	
	protected static final int MAX_TIMEOUT_COUNT = 900;

	/**
	 * TAG for logging.
	 */
	static protected final String TAG = "Connectivity";

	protected enum LIBRARY {
		LOAD, MISSING, PRESENT
	};

	/**
	 * Shared by all handlers; it moves from LOAD to PRESENT or MISSING after the first class
	 * lookup and is never reset, so a missing library is only looked up once.
	 */
	protected static LIBRARY LibraryEnum = LIBRARY.LOAD;

	/**
	 * The request to be processed.
	 */
	protected IRequest mRequest; // request to be worked on

	/**
	 * Is request queue modifying enabled.
	 */
	protected boolean isModifyingRequestQueue;

	/**
	 * Is Cleanup requests on error.
	 */
	protected boolean mCleanupRequestsOnError = true;

	/**
	 * Whether an error has occurred.
	 */
	protected boolean mError = false;

	/**
	 * Whether the listener should be updated.
	 */
	protected boolean mUpdateListener = true;

	/**
	 * Connectivity parameters. Load them here to have the same parameter set while the whole execution.
	 */
	protected IConnectivityParameters params = null;

	/**
	 * Logger.
	 */
	protected ILogger mLogger = null;
	protected ClientLogger clientLogger = null;
	/**
	 * Storage for Settings, like IMEI or Credentials.
	 */
	protected IPreferences mPreferences = null;

	/**
	 * Known HTTP response codes.
	 */
	protected int[] codeArray = new int[] { HttpURLConnection.HTTP_OK, 422, 405, HttpURLConnection.HTTP_INTERNAL_ERROR,
			HttpURLConnection.HTTP_NOT_IMPLEMENTED, HttpURLConnection.HTTP_CREATED, 204, HttpURLConnection.HTTP_CONFLICT,
			HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_BAD_REQUEST,
			HttpURLConnection.HTTP_NOT_FOUND };

	/**
	 * Volatile so that terminate, called from another thread, is seen by the worker thread.
	 */
	protected volatile boolean mStop = false;
	protected IRequestManager mRequestManager = null;

	/**
	 * TrustManager.
	 */
	protected TrustManager[] mTrustManagers = null;

	/**
	 * Shared by the timing sections in several methods; processRequestType resets mPerfStart, so
	 * the time logged by processRequestsFromQueue covers only the part after the last processed
	 * request.
	 */
	private volatile long mPerfStart = 0;
	private volatile long mPerfValue = 0;

	/**
	 * Constructor with required members.
	 * 
	 * @param p_RequestManager
	 *            The request manager.
	 * @param p_Logger
	 *            The logger.
	 * @param p_Preferences
	 *            The Storage for Settings, like IMEI or Credentials.
	 */
	public AbstractConnectionHandler(IRequestManager p_RequestManager, ILogger p_Logger, IPreferences p_Preferences) {
		// All three collaborators are dereferenced below or later, so null is rejected here rather
		// than failing on first use.
		if (p_Logger == null) {
			throw new IllegalArgumentException("Argument 'logger' must not be null.");
		}

		if (p_RequestManager == null) {
			throw new IllegalArgumentException("Argument 'requestManager' must not be null.");
		}

	    if (p_Preferences == null) {
		      throw new IllegalArgumentException("Preferences can not be null!!! ConnectionHandler will not work.");
		    }

		mRequestManager = p_RequestManager;
		mLogger = p_Logger;
		// Needs the preferences context, which is why the preferences null check above must stay
		// before this line.
		clientLogger = Supportability.getInstance().getClientLogger(p_Preferences.getContext(), "com.sap.smp.request");
		mPreferences = p_Preferences;

		// Read once here so that the whole handler uses one parameter set; later changes in the
		// request manager are not seen.
		params = mRequestManager.getConnectivityParameters();
		mLogger.setHeaderData(null, null, null, null, null, params.getUserName(), null, params.getLanguage(),
				params.getBaseUrl());
	}

	/**
	 * @see com.sap.mobile.lib.request.IConnectionHandler#isModifyingRequestQueue()
	 */
	public boolean isModifyingRequestQueue() {
		return isModifyingRequestQueue;
	}

	/**
	 * Set Modifying Request Queue.
	 * 
	 * @param modifyQueue
	 *            Yes/No for modifying request queue.
	 */
	public void setModifyingRequestQueue(boolean modifyQueue) {
		isModifyingRequestQueue = modifyQueue;
	}

	/**
	 * Default behaviour.
	 * 
	 * @see com.sap.mobile.lib.request.IConnectionHandler#isStopped()
	 */
	public boolean isStopped() {
		return mStop;
	}

	/**
	 * process requests from queue.
	 * 
	 */
	public void processRequestsFromQueue() {
		// Only one request or bundle is processed at a time per handler, since mRequest is a
		// shared field.
		synchronized (this) {
			if (mLogger.getLogLevel() <= 1) {
				mPerfStart = System.currentTimeMillis();
			}

			try {
				// Get next request from queue
				Object requestObj = mRequestManager.getRequest(isModifyingRequestQueue);
				// An empty queue returns at once; the finally-style reset and timing log below are
				// skipped.
				if (requestObj == null) {
					return;
				}
				IBundleRequest bundleRequest = null;
				if (requestObj instanceof IRequest) {
					mRequest = (IRequest) requestObj;
				} else if (requestObj instanceof IBundleRequest) {
					bundleRequest = (IBundleRequest) requestObj;
				}
				// Each bundled request is placed in mRequest in turn; an exception in one ends the
				// loop, so later requests of the bundle are not processed.
				if (bundleRequest != null) {
					IRequest[] reqs = bundleRequest.getRequests();
					for (int i = 0; i < reqs.length; i++) {
						mRequest = reqs[i];
						processRequestType();
					}
				} else {
					processRequestType();
				}
			}

			catch (Exception ex) {

				if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					mLogger.e(TAG, "AbstractConnectionHandler::processRequestsFromQueue(): "
						+ "An error has occurred in processRequestsFromQueue.", ex);
				} else {
					clientLogger.logError("AbstractConnectionHandler::processRequestsFromQueue(): "
						+ "An error has occurred in processRequestsFromQueue.", ex);
				}


				// mRequest is the request being processed when the exception happened; if the
				// exception came before one was assigned, there is no request to notify.
				RequestStateElement reqStateElement = new RequestStateElement(5, -1, ex);
				if (mRequest != null && mRequest.getListener() != null) {
					mRequest.getListener().onError(mRequest, null, reqStateElement);
				} else {
					if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
						mLogger.e(TAG, "AbstractConnectionHandler::processRequestsFromQueue():"
							+ "Listener is not set. ..", ex);
					} else {

						clientLogger.logError("AbstractConnectionHandler::processRequestsFromQueue():"
							+ "Listener is not set. ..", ex);
					}
				}
			}
			// Cleared so that a later error cannot report a stale request.
			mRequest = null;

			if (mLogger.getLogLevel() <= 1) {
				mPerfValue = System.currentTimeMillis() - mPerfStart;
				mLogger.p(TAG, "AbstractConnectionHandler.processRequestsFromQueue() was done" + " in " + mPerfValue
					+ "ms");
			}
		}
	}

	private void processRequestType() {
		if (mRequest == null) {
			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				mLogger.d(TAG, " request is empty . aborting");
			} else {
				clientLogger.logDebug(" request is empty . aborting");
			}
			return;
		}
		String tableName = RequestManager.getTableName(mRequest.getRequestUrl());
		// The request is dropped without a network call when online with no listener, or when
		// offline and not a core service request with no listener of its own and no request
		// manager listener for method 1 (GET in getRequestTypeById), or with no request listener
		// for method 1.
		if (((mRequest.getListener() == null) && (!RequestManager.isOffline()))
			|| (RequestManager.isOffline() && !mRequest.isCoreServiceRequest() && mRequestManager.getListener() == null && mRequest
				.getRequestMethod() != 1)
			// If offline and not a core service request, don't execute without a listener
			|| RequestManager.isOffline() && !mRequest.isCoreServiceRequest() && mRequest.getListener() == null
				&& mRequest.getRequestMethod() == 1) {
			
			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				mLogger.d(TAG, " No listener . Terminating the request");
			} else {
				clientLogger.logDebug(" No listener . Terminating the request");
			}
			
			// The persistence class is looked up only while the state is LOAD; on failure the
			// request is neither sent nor deleted from storage.
			if (LibraryEnum == LIBRARY.LOAD) {
				try {
					// if this class is not loaded then presistence library is missing . Otherwise we set that it is
					// present
					Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
					LibraryEnum = LIBRARY.PRESENT;
				} catch (ClassNotFoundException ce) {
					LibraryEnum = LIBRARY.MISSING;
					if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
						mLogger.e(TAG, "Exception in AbstractConnectionHandler."
							+ "Persistence library is missing. Please"
							+ " add persistence library when offline is enabled. " + ce);
					} else {

						clientLogger.logError("Exception in AbstractConnectionHandler."
							+ "Persistence library is missing. Please"
							+ " add persistence library when offline is enabled. " + ce);
					}

					return;
				}
			} else {
				if (LibraryEnum == LIBRARY.MISSING) {
					if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {

					mLogger.e(TAG, "Persistence library is missing. Please"
						+ " add persistence library when offline is enabled. ");
					} else {

						clientLogger.logError("Persistence library is missing. Please"
							+ " add persistence library when offline is enabled. ");
					}

					return;
				}
			}
			try {

				DBWrapper wrapper = new DBWrapper(mLogger, mRequestManager.getPreferences().getContext(), tableName);
				// Only requests with a blob id have a stored copy to delete.
				if (mRequest.getBlobId() != null) {

					if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					mLogger.d(TAG, " Deleting the request from db for blob Id " + mRequest.getBlobId());
					} else {

						clientLogger.logDebug(" Deleting the request from db for blob Id " + mRequest.getBlobId());
					}
					wrapper.deleteRequest(mRequest.getBlobId());
				}
			} catch (PersistenceException pe) {
				if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					mLogger.e(TAG, "Persistence exception in AbstractConnectionHandler " + pe);
				} else {

					clientLogger.logError("Persistence exception in AbstractConnectionHandler " + pe);
				}
			} catch (Exception e) {
				if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					mLogger.e(TAG, " exception in AbstractConnectionHandler " + e);
				} else {

					clientLogger.logError(" exception in AbstractConnectionHandler " + e);
				}
			}

		} else { // Request processing to be done

			if (mLogger.getLogLevel() <= 1) {
				mPerfStart = System.currentTimeMillis();
			}

			if (mRequest != null) { // Request exist?
				// Do the request
				int status = makeHttpRequest();
				// Stored copies are only managed for offline non-GET requests that are not core
				// service requests and carry a blob id.
				if (mRequest.getRequestMethod() != 1 && mRequestManager != null && RequestManager.isOffline()
					&& !mRequest.isCoreServiceRequest() && mRequest.getBlobId() != null) {

					try {
						// connect to the DB
						if (LibraryEnum == LIBRARY.LOAD) {
							try {
								// if this class is not loaded then presistence library is missing .
								// Otherwise we set that it is present
								Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
								LibraryEnum = LIBRARY.PRESENT;
							} catch (ClassNotFoundException ce) {
								LibraryEnum = LIBRARY.MISSING;
								if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
							
								mLogger.e(TAG, "Exception in AbstractConnectionHandler."
										+ "Persistence library is missing. Please"
										+ " add persistence library when offline is enabled. " + ce);
								} else {
	
									clientLogger.logError("Exception in AbstractConnectionHandler."
											+ "Persistence library is missing. Please"
											+ " add persistence library when offline is enabled. " + ce);
								}
								return;
							}
						} else if (LibraryEnum == LIBRARY.MISSING) {
							if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
							mLogger.e(TAG, "Persistence library is missing. Please"
								+ " add persistence library when offline is enabled. ");
							} else {

								clientLogger.logError("Persistence library is missing. Please"
									+ " add persistence library when offline is enabled. ");
							}
							return;
						}

						DBWrapper wrapper = new DBWrapper(mLogger, mRequestManager.getPreferences().getContext(),
							tableName);
						// The request may be sent before its insert into the database has
						// finished; the loop waits on the request monitor until the insert is
						// seen, rechecking after every wakeup.
						if (!wrapper.isRequestInserted(mRequest.getBlobId())) {
							synchronized (mRequest) {

								if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
								mLogger.d(TAG, "Waiting for the insert thread to finish for request "
									+ mRequest.getBlobId());
								} else {

									clientLogger.logDebug("Waiting for the insert thread to finish for request "
										+ mRequest.getBlobId());
								}
								try {
									while (true) {
										if (wrapper.isRequestInserted(mRequest.getBlobId())) {
											break;
										} else {
											mRequest.wait();
										}
									}
								} catch (InterruptedException e) {

									if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {

									mLogger.d(TAG, "Execption " + e);
									} else {

										clientLogger.logDebug("Execption " + e);
									}
								}

								if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {

								mLogger.d(TAG, "Exiting wait " + mRequest.getBlobId());
								} else {

									clientLogger.logDebug("Exiting wait " + mRequest.getBlobId());
								}
							}
						}

						// if error is only because of network issues then retry the request in next call
						if (status != -999) {
							if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
							mLogger.d(TAG, " Deleting the request from db for blob Id " + mRequest.getBlobId());
							} else {

								clientLogger.logDebug(" Deleting the request from db for blob Id " + mRequest.getBlobId());
							}
							wrapper.deleteRequest(mRequest.getBlobId());
						} else {

							if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
							mLogger.d(TAG, " Marking request NOT-PROCESSED to later execution"
								+ mRequest.getBlobId());
							} else {

								clientLogger.logDebug(" Marking request NOT-PROCESSED to later execution"
									+ mRequest.getBlobId());
							}
							wrapper.updateRequestStatus(mRequest.getBlobId());

						}

					} catch (PersistenceException pe) {
						if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
						mLogger.e(TAG, "Persistence exception in AbstractConnectionHandler " + pe);
						} else {

							clientLogger.logError("Persistence exception in AbstractConnectionHandler " + pe);
						}
					} catch (Exception e) {
						if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
						mLogger.e(TAG, " exception in AbstractConnectionHandler " + e);
						} else {

							clientLogger.logError(" exception in AbstractConnectionHandler " + e);

						}
					}
				}
			}

			if (mLogger.getLogLevel() <= 1) {
				mPerfValue = System.currentTimeMillis() - mPerfStart;
				mLogger.p(TAG, "AbstractConnectionHandler.processRequestType() was done" + " in " + mPerfValue + "ms");
			}
		}
	}

	/**
	 * @see com.sap.mobile.lib.request.IConnectionHandler#isSuccessful()
	 */
	public boolean isSuccessful() {
		return !mError;
	}

	/**
	 * In case of an error, the pending requests should be removed from the queue
	 * 
	 * @param cleanupRequestsOnError
	 *            the cleanup flag
	 * @see com.sap.mobile.lib.request.IConnectionHandler#setCleanupRequestsOnError(boolean)
	 */
	public void setCleanupRequestsOnError(boolean cleanupRequestsOnError) {
		mCleanupRequestsOnError = cleanupRequestsOnError;
	}

	/**
	 * Terminates mStop value.
	 * 
	 * @see com.sap.mobile.lib.request.IConnectionHandler#terminate()
	 */
	public void terminate() {

		if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
		mLogger.d(TAG, "Terminating!");
		} else {

			clientLogger.logDebug("Terminating!");
		}
		mStop = true;
	}

	/**
	 * Method for making a HTTP request. Dummy method for being implemented in derived classes.
	 * 
	 * @return A integer, which represents the result of processing the request.
	 */
	public abstract int makeHttpRequest();

	/**
	 * This method gets the username and password (in #params) and converts them to base64 encoded string that represents
	 * a user/password string as required for Http Basic Authentication
	 * 
	 * @return String The username:password string for Basic Auth, base64 encoded
	 */
	protected String getBasicAuthHeader() throws IOException {
		if (mLogger.getLogLevel() <= 1) {
			mPerfStart = System.currentTimeMillis();
		}

		// Builds "user:password"; for user "a" and password "b" the result is the Base64 of "a:b",
		// i.e. "YTpi". A null user or password is appended as the text "null".
		StringBuffer buffer = new StringBuffer();
		buffer.append(params.getUserName());
		buffer.append(":");
		buffer.append(params.getUserPassword());
		String preEncoded = buffer.toString();
		byte[] preEncodedBytes = preEncoded.getBytes("UTF-8");
		// NO_WRAP keeps the result on one line, as a header value must not contain line breaks.
		String encoded = Base64.encodeToString(preEncodedBytes, 0, preEncodedBytes.length, Base64.NO_WRAP);

		if (mLogger.getLogLevel() <= 1) {
			mPerfValue = System.currentTimeMillis() - mPerfStart;
			mLogger.p(TAG, "AbstractConnectionHandler.getBasicAuthHeader() was done" + " in " + mPerfValue + "ms");
		}

		if (mLogger.getLogLevel() <= 3) {

			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
			mLogger.d(TAG, "Generating header data for Basic Authentication");
			} else {

				clientLogger.logDebug("Generating header data for Basic Authentication");
			}
		}

		return encoded;
	}

	/**
	 * Specific changes to the url are needed depending on the specific connection library used. This method can be
	 * overridden to make those changes.
	 * 
	 * @param address
	 *            The address that is being called.
	 * @return The address unchanged
	 */
	protected String processUrl(String address) {
		return address;
		// no alterations made - this method just needs to be overridden
	}

	/**
	 * This method adds parameter with the backend language to the url
	 * 
	 * @param url
	 *            The url that is being called.
	 * @return The new modified url
	 */
	protected String addBackendLanguageToUrl(String url) {
		// Null or empty urls are returned unchanged and are not logged.
		if (url == null || url.equals("")) {
			return url;
		}

		String language = params.getLanguage();

		if (language != null && !language.equals("")) {
			// The int variable holds the separator character: '?' when the url has no query yet,
			// '&' otherwise.
			int indexOfQuery = url.indexOf('?');
			if (indexOfQuery < 0) {
				indexOfQuery = '?';
			} else {
				indexOfQuery = '&';

				if (url.endsWith("/")) {
					url = url.substring(0, url.length() - 1);
				}

			}
			url = url + (char) indexOfQuery + "sap-language=" + language;
		}

		if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
		mLogger.d(TAG, "adding backend language to url: " + url);
		} else {

			clientLogger.logDebug("adding backend language to url: " + url);
		}
		return url;
	}

	/**
	 * This methods extracts the host qualifier from the url that was received as parameter.
	 * 
	 * @param url
	 *            The url that is being called.
	 * @return The host qualifier
	 */
	protected String getHost(String url) {
		int startIndex = url.indexOf("/") + 2;
		int endIndex = url.indexOf("/", startIndex);
		if (endIndex < 0) {
			endIndex = url.length();
		}
		String host = url.substring(startIndex, endIndex);
		return host;
	}

	/**
	 * Method to retrieve the IMEI.
	 * 
	 * @return Always an empty String.
	 */
	protected static String getIMEI() {
		return "";
	}

	/**
	 * Maps request method ids 1 to 5 to HTTP verbs; any other id yields "ERROR".
	 */
	public static String getRequestTypeById(int pRequestType) {
		String ret = "ERROR";

		switch (pRequestType) {
		case 1: {
			ret = "GET";
			break;
		}
		case 2: {
			ret = "POST";
			break;
		}
		case 3: {
			ret = "PUT";
			break;
		}
		case 4: {
			ret = "DELETE";
			break;
		}
		case 5: {
			ret = "PATCH";
			break;
		}
		}

		return ret;
	}
}
