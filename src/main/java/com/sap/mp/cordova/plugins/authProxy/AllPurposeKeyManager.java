package com.sap.mp.cordova.plugins.authProxy;

import android.app.Activity;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * X509KeyManager which combines SystemKeyManager and LogonKeyManager.
 * Allows for transitioning of the authentication framework between the System KeyManager and Logon's.
 * Once Logon's KeyManager is available, it will be used.  If not, the System KeyManager will be used.
 */
public class AllPurposeKeyManager implements X509KeyManager
{
    String _appID;
    X509KeyManager _logonKeyManager;
    X509KeyManager _systemKeyManager;
    boolean _logonKeyManagerActive;

    /**
     * Creates the AllPurposeKeyManager.  If there is already Logon's KeyManager available, it will be used first,
     * otherwise the SystemKeyManager will be used.
     *
     * @param activity CordovaActivity
     * @param appID Application id handed to the SystemKeyManager.
     * @param port Port number handed to the SystemKeyManager.
     */
    public AllPurposeKeyManager(Activity activity, String appID, int port)
    {
        // The appID parameter is not stored here; the field takes the value from AuthProxy, while
        // the parameter is handed only to the SystemKeyManager.
        _appID = AuthProxy.getAppID();
        // Read once at construction, so a Logon key manager that appears later is not picked up by
        // this instance.
        _logonKeyManager = AuthProxy.getLogonKeyManager();

        JSONObject sysCertSource = new JSONObject();
        try
        {
            sysCertSource.put("Source", "SYSTEM");
            // If either exception below is thrown, _systemKeyManager stays null and any later call
            // routed to it fails with a NullPointerException.
            _systemKeyManager = new SystemKeyManager(activity, CertSource.create(sysCertSource), appID, port);
        }
        catch (JSONException e)
        {
            AuthProxy.clientLogger.logError("JSONException creating SystemKeyManager: " + e.getLocalizedMessage());
            AuthProxy.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (AuthProxyException e)
        {
            AuthProxy.clientLogger.logError("AuthProxyException creating SystemKeyManager: " + e.getLocalizedMessage());
            AuthProxy.logStackTrace(AuthProxy.clientLogger, e);
        }
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509KeyManager#chooseClientAlias(java.lang.String[], java.security.Principal[], java.net.Socket)
     */
    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
    {
        String alias = null;
        // The delegate choice is made here and recorded in _logonKeyManagerActive; every other
        // method follows that flag rather than checking the managers again.
        if (_logonKeyManager != null)
        {
            alias = _logonKeyManager.chooseClientAlias(keyType, issuers, socket);
            // The flag is set even when the Logon manager returns a null alias, so later lookups
            // still go to the Logon manager.
            _logonKeyManagerActive = true;
        }
        else
        {
            _logonKeyManagerActive = false;
            alias = _systemKeyManager.chooseClientAlias(keyType, issuers, socket);
        }

        return alias;
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509KeyManager#chooseServerAlias(java.lang.String, java.security.Principal[], java.net.Socket)
     */
    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
    {
        // Before any chooseClientAlias call the flag is false, so server-side and lookup calls
        // default to the system manager.
        if (_logonKeyManagerActive)
        {
            return _logonKeyManager.chooseServerAlias(keyType, issuers, socket);
        }
        else
        {
            return _systemKeyManager.chooseServerAlias(keyType, issuers, socket);
        }
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509KeyManager#getCertificateChain(java.lang.String) 
     */
    @Override
    public X509Certificate[] getCertificateChain(String alias)
    {
        if (_logonKeyManagerActive)
        {
            return _logonKeyManager.getCertificateChain(alias);
        }
        else
        {
            return _systemKeyManager.getCertificateChain(alias);
        }
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509KeyManager#getClientAliases(java.lang.String, java.security.Principal[])
     */
    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers)
    {
        if (_logonKeyManagerActive)
        {
            return _logonKeyManager.getClientAliases(keyType, issuers);
        }
        else
        {
            return _systemKeyManager.getClientAliases(keyType, issuers);
        }
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509KeyManager#getServerAliases(java.lang.String, java.security.Principal[])
     */
    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers)
    {
        if (_logonKeyManagerActive)
        {
            return _logonKeyManager.getServerAliases(keyType, issuers);
        }
        else
        {
            return _systemKeyManager.getServerAliases(keyType, issuers);
        }
    }

    /* (non-Javadoc)
     * @see javax.net.ssl.X509KeyManager#getPrivateKey(java.lang.String)
     */
    @Override
    public PrivateKey getPrivateKey(String alias)
    {
        if (_logonKeyManagerActive)
        {
            return _logonKeyManager.getPrivateKey(alias);
        }
        else
        {
            return _systemKeyManager.getPrivateKey(alias);
        }
    }

}
