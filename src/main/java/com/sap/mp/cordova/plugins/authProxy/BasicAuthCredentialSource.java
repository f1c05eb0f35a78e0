package com.sap.mp.cordova.plugins.authProxy;

/**
 * Where the Basic credentials of a request's last attempt came from; HttpsConnection moves along
 * these in order as the server keeps asking.
 */
enum BasicAuthCredentialSource {
    /** No credentials sent yet. */
    NONE,
    /** The user name and password handed in with the request. */
    REQUEST,
    /** Logon's stored endpoint user and password. */
    LOGON,
    /** What the user typed into the Basic auth dialog. */
    DIALOG
}
