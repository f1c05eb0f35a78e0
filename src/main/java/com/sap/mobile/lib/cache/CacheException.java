package com.sap.mobile.lib.cache;

/**
 * Thrown when the cache cannot be read.
 */
@Deprecated
public class CacheException extends Exception {

	/**
	 * Set because Exception is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public CacheException(String message, Throwable cause) {
		super(message, cause);
	}
}
