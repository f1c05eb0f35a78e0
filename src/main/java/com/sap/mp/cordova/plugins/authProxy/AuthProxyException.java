package com.sap.mp.cordova.plugins.authProxy;

/**
 *
 * Exception thrown by AuthProxy plugin.
 */
public class AuthProxyException
        extends Exception {
    private static final long serialVersionUID = 5341984283525173541L;
    private int _errorCode;
    private String _description;
    /**
     * Stays null unless a constructor with a native code is used, so callers can tell "no native
     * code" apart from zero.
     */
    private Integer _nativeErrorCode = null;

    AuthProxyException(int code, String description) {
        _errorCode = code;
        _description = description;
    }

    AuthProxyException(int code, String description, int nativeErrorCode) {
        _errorCode = code;
        _description = description;
        _nativeErrorCode = nativeErrorCode;
    }

    AuthProxyException(int code, String description, int nativeErrorCode, Exception cause) {
        _errorCode = code;
        _description = description;
        _nativeErrorCode = nativeErrorCode;
        initCause(cause);
    }

    AuthProxyException(int code, String description, Exception cause) {
        _errorCode = code;
        _description = description;
        initCause(cause);
    }

    /**
     * Gets the defined AuthProxy error code for this exception.
     *
     * @return the _errorCode
     */
    int getErrorCode() {
        return _errorCode;
    }

    /**
     * Gets the native error code for this exception, if one exists.
     * @return The native error code for this exception, or null if one does not exist.
     */
    Integer getNativeErrorCode() {
        return _nativeErrorCode;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        // Returns the description passed to the constructor; the superclass message is never set.
        return _description;
    }
}
