package com.sap.mobile.lib.request;

import com.sap.mobile.lib.cache.Cache;
import com.sap.mobile.lib.cache.CacheException;
import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

/**
 * 
 * This utility class replaces a request's url with its cached delta link.
 * 
 * @deprecated this class has no more use in the future
 */
@Deprecated
public class DeltaLinkHandler
{

	/**
	 * Created on first use and shared by all calls, so the context and logger of the first call
	 * are kept for every later lookup.
	 */
	private static Cache cache;

	/**
	 * 
	 * This method checks whether a delta link for the request url is captured in the cache. If present, the requests url
	 * is replaced with the cached delta link.
	 * 
	 * @param request
	 *            : Request to be checked if cached
	 * @param logger
	 *            : ILogger instance to be used for logging.
	 * @param prefs
	 *            : IPreferences instance
	 */
	public static void handle(IRequest request, ILogger logger, IPreferences prefs)
	{
		ClientLogger clientLogger = Supportability.getInstance().getClientLogger(
				prefs.getContext(), "com.sap.smp.request");

		if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
			logger.d("Connectivity", "handleDeltaLink: initializing cache");
		} else {
			clientLogger.logDebug("handleDeltaLink: initializing cache");
		}

		if (cache == null) {
			cache = new Cache(prefs.getContext(), logger);
			cache.initializeCache();
		}
		String req = null;
		try {
			// The lookup key is the request's current url.
			req = cache.getDeltaLink(request.getRequestUrl());
		} catch (CacheException e) {
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
				logger.d("Connectivity", "handleDeltaLink: Error" + e);
			} else {
				clientLogger.logDebug("handleDeltaLink: Error" + e);
			}
		}
		// A null or empty delta link leaves the url unchanged, as does a failed lookup.
		if (req != null && "".equalsIgnoreCase(req) == false) {
			request.setRequestUrl(req);
			if (RequestSupportabilitySettings.getInstance().isUsingSupportability() == false) {
				logger.d("Connectivity", "handleDeltaLink: delta url set as request url");
			} else {
				clientLogger.logDebug("handleDeltaLink: delta url set as request url");
			}
		}

	}

}
