/*
 * Holds the package's shared constant values: action names, vault key names, a cookie header name,
 * Android permission details, numeric error codes, error type labels and message texts that pair
 * with the codes. In the code shown, FileKeyManager pairs a code with a message to build an
 * AuthProxyException. It fills templates that contain %s through String.format and passes messages
 * without a placeholder as they stand. The class has no behaviour of its own, so changing a value
 * changes only what is compared, stored or reported wherever that constant is referenced.
 */
package com.sap.mp.cordova.plugins.authProxy;

class Consts
{
    /**
     * Android API level of KitKat, as defined in Build.VERSION_CODES.
     */
    public static final int KITKAT_API_INT = 19;

    public static final String AUTH_PROXY_TAG = "SMP_AUTH_PROXY";

    static final String REST_CHANNEL_ID = "REST";
    static final String PREFERENCE_ID_PREFERRED_CHANNEL = "PREFERENCE_ID_PREFERRED_CHANNEL";
    static final String VAULT_KEY_PREFIX_BASIC_AUTH_CREDENTIALS = "AUTHPROXY_CACHED_BASIC_AUTH_CREDENTIALS";
    static final String VAULT_KEY_HOST_NAME = "VK_HOST_NAME";
    static final String VAULT_KEY_HOST_PORT = "VK_HOST_PORT";
    static final String VAULT_KEY_CONNECTION_ID = "VK_CONNECTION_ID";
    static final String VAULT_KEY_ENDPOINT_USER = "VK_ENDPOINT_USER";
    static final String VAULT_KEY_ENDPOINT_PASSWORD = "VK_ENDPOINT_PASSWORD";
    static final String SET_COOKIE = "Set-Cookie";

    /**
     * FileKeyManager passes this to CordovaInterface.hasPermission and requestPermission, together
     * with READ_REQ_CODE as the request code for the permission result; the string must be the
     * exact Android permission name or the check never succeeds.
     */
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final int READ_REQ_CODE = 0;

    static final String ACTION_SEND_REQUEST = "sendRequest";
    static final String ACTION_SEND_REQUEST2 = "sendRequest2";
    static final String ACTION_SET_HANDLE_X509 = "setHandleX509";

    /**
     * Every error code is negative and no two are equal, so a code alone identifies the failure; a
     * new code must keep that property. The codes are grouped by topic rather than sorted, for
     * example -404 sits between the -100 and -200 ranges. FileKeyManager raises
     * ERR_CERT_ALIAS_NOT_FOUND, ERR_CERT_FILE_NOT_EXIST, ERR_CERT_INVALID_FILE_FORMAT,
     * ERR_READ_EXTERNAL_PERMISSION_DENIED and ERR_UNKNOWN.
     */
    static final int ERR_UNKNOWN = -1;
    static final int ERR_INVALID_PARAM_VALUE = -2;
    static final int ERR_MISSING_PARAM = -3;
    static final int ERR_NO_SUCH_ACTION = -100;
    static final int ERR_SYS_CERT_SRC_UNSUPPORTED = -102;
    static final int ERR_CERT_ALIAS_NOT_FOUND = -104;
    static final int ERR_CERT_FILE_NOT_EXIST = -105;
    static final int ERR_CERT_INVALID_FILE_FORMAT = -106;
    static final int ERR_GET_CERT_FAILED = -107;
    static final int ERR_CLIENT_CERT_VALIDATION = -108;
    static final int ERR_SERVER_CERT_VALIDATION = -109;
    static final int ERR_GET_CERT_LOGON_MISSING_LIBRARY = -111;
    static final int ERR_GET_CERT_LOGON_MISSING_METHOD = -112;
    static final int ERR_FILE_NOT_FOUND = -404;
    static final int ERR_NO_NETWORK = -202;
    static final int ERR_UNABLE_TO_REACH_HOST = -201;
    static final int ERR_SERVER_IS_DOWN = -203;
    static final int ERR_DOMAIN_WHITELIST_REJECTION = -121;
    static final int ERR_HTTP_TIMEOUT = -120;
    static final int ERR_READ_EXTERNAL_PERMISSION_DENIED = -122;
    static final int ERR_SERVER_CERTIFICATE_COMMON_NAME_DOES_NOT_MATCH_URL = -302;
    static final int ERR_SERVER_CERTIFICATE_NOT_TRUST = -301;

    /**
     * String labels for error kinds; each of these nine has a numeric code above with a matching
     * name, for example ERR_TYPE_HTTP_TIMEOUT and ERR_HTTP_TIMEOUT.
     */
    static final String ERR_TYPE_NO_NETWORK = "Err_Type_NoNetwork";
    static final String ERR_TYPE_UNABLE_TO_REACH_HOST = "Err_Type_UnableToReachHost";
    static final String ERR_TYPE_SERVER_IS_DOWN = "Err_Type_ServerIsDown";
    static final String ERR_TYPE_CLIENT_CERTIFICATE_VALIDATION = "Err_Type_ClientCertificateValidation";
    static final String ERR_TYPE_SERVER_CERTIFICATE_VALIDATION = "Err_Type_ServerCertificateValidation";
    static final String ERR_TYPE_SERVER_CERTIFICATE_NOT_TRUST = "Err_Type_ServerCertificateNotTrust";
    static final String ERR_TYPE_SERVER_CERTIFICATE_COMMON_NAME_DOES_NOT_MATCH_URL = "Err_Type_ServerCertificateCommonNameDoesNotMatchURL";
    static final String ERR_TYPE_FILE_NOT_FOUND = "Err_Type_FileNotFound";
    static final String ERR_TYPE_HTTP_TIMEOUT = "Err_Type_TimeOut";


    /**
     * Messages that contain %s are templates and must go through String.format before use, as
     * FileKeyManager does for ERR_MSG_UNKNOWN with the exception's localized message and for
     * ERR_MSG_CERT_FILE_NOT_EXIST with the file path. Used unformatted, they would show a literal
     * %s. Messages without %s, such as ERR_MSG_CERT_INVALID_FILE_FORMAT, are passed as they are.
     */
    static final String ERR_MSG_NO_NETWORK = "Network is currently not available.";
    static final String ERR_MSG_UNABLE_TO_REACH_HOST = "Unable to reach the host: URL='%s'";
    static final String ERR_MSG_SERVER_IS_DOWN = "Server is down. Unable to reach the server: URL='%s'";
    static final String ERR_MSG_UNKNOWN = "Unknown Error. Details : %s.";
    static final String ERR_MSG_NO_SUCH_ACTION = "Invalid action specified: %s.";
    static final String ERR_MSG_GET_CERT_LOGON_MISSING_LIBRARY =
            "Missing library required to get Logon Manager certificate.";
    static final String ERR_MSG_GET_CERT_LOGON_MISSING_METHOD =
            "Missing method required to get Logon Manager certificate.";
    static final String ERR_MSG_REFLECTION = "Object retrieved with flection was null.";
    static final String ERR_MSG_GET_CERT_LOGON_EXCEPTION =
            "Could not get certificate from Logon Manager. Details: %s.";
    static final String ERR_MSG_CLIENT_CERT_VALIDATION =
            "Certificate could not be used for connecting to the server. Details :%s.";
    static final String ERR_MSG_SERVER_CERT_VALIDATION =
            "The server certificate failed validation on client side. Details :%s.";
    static final String ERR_MSG_CERT_ALIAS_NOT_FOUND =
            "Certificate key \"%s\" not found in the keystore.";
    static final String ERR_MSG_CERT_FILE_NOT_EXIST = "Certificate file does not exist: %s.";
    static final String ERR_MSG_CERT_INVALID_FILE_FORMAT = "Incorrect certificate file format.";
    static final String ERR_MSG_FILE_NOT_FOUND = "File not found.";
    static final String ERR_MSG_SYS_CERT_SRC_UNSUPPORTED =
            "Using a certificate from the system keychain is not supported on this platform.";
    static final String ERR_MSG_FILE_CERT_SRC_UNSUPPORTED =
            "Using a certificate from file is not supported on this platform.";
    static final String ERR_MSG_MISSING_PARAM = "Missing a required parameter: %s.";
    static final String ERR_MSG_INVALID_PARAM_VALUE = "Invalid Parameter Value for parameter: %s.";
    static final String ERR_MSG_DOMAIM_WHITELIST_REJECTION = "ERROR whitelist rejection: url='%s'";
    static final String ERR_MSG_HTTP_TIMEOUT = "Timeout connecting to the server.";
    static final String ERR_MSG_READ_EXTERNAL_PERMISSION_DENIED = "Permission to read external storage was denied.";
    static final String ERR_MSG_SERVER_CERTIFICATE_NOT_TRUST = "The CA that signed the URL '%s' is not trusted by your device.";
    static final String ERR_MSG_SERVER_CERTIFICATE_COMMON_NAME_DOES_NOT_MATCH_URL = "The common name used by the server certificate does not match the URL: '%s'";

    /**
     * Full texts with no %s placeholder; unlike the ERR_MSG_ group, no error code is paired with
     * them here.
     */
    static final String EXCEPTION_MESSAGE_FAILURE_SSL_LIBRARY = "Read error: Failure in SSL library, usually a protocol error";
    static final String EXCEPTION_MESSAGE_TRUST_MANAGER = "Cannot find the system trust manager.";
}
