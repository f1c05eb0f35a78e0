package com.sap.mobile.lib.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.sap.mobile.lib.supportability.ILogger;

/**
 * The delta links of OData feeds, by the URL of the feed, kept in the SharedPreferences file
 * {@value #CACHE_NAME}.
 */
@Deprecated
public class Cache {

	public static final String CACHE_NAME = "com.sap.mobile.lib.cache";

	private static final String TAG = "Cache";

	private final Context mContext;
	private final ILogger mLogger;
	private SharedPreferences mDeltaLinks;

	public Cache(Context context, ILogger logger) {
		mContext = context;
		mLogger = logger;
	}

	public void initializeCache() {
		// Until this runs mDeltaLinks is null, and getDeltaLink fails with a CacheException
		// wrapping the NullPointerException.
		mDeltaLinks = mContext.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return the delta link kept for the url, or null
	 */
	public String getDeltaLink(String url) throws CacheException {
		try {
			return mDeltaLinks.getString(url, null);
		} catch (RuntimeException e) {
			mLogger.e(TAG, "Cannot read the delta link of " + url, e);
			throw new CacheException("Cannot read the delta link of " + url, e);
		}
	}
}
