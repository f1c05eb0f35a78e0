/*
 * Bundles a request with a copy of its preferences and its connectivity parameters, so the three
 * are serialized and read back together.
 */
package com.sap.mobile.lib.request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A request stored for offline replay, together with the preferences and connectivity parameters
 * it was made with.
 */
@Deprecated
public class SerializableOfflineObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final IRequest request;
	private final HashMap<String, Object> preferences;
	private final IConnectivityParameters parameters;

	public SerializableOfflineObject(IRequest request, Map<String, ?> preferences,
			IConnectivityParameters parameters) {
		this.request = request;
		// Copying into a HashMap keeps the field serializable whatever Map the caller passes, and
		// null becomes an empty map, so getPrefernces never returns null.
		this.preferences = (preferences == null) ? new HashMap<String, Object>() : new HashMap<String, Object>(preferences);
		this.parameters = parameters;
	}

	public IRequest getRequest() {
		return request;
	}

	public Map<String, ?> getPrefernces() {
		return preferences;
	}

	public IConnectivityParameters getParameters() {
		return parameters;
	}
}
