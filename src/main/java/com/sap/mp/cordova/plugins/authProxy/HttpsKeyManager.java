/*
 * Chooses the client-certificate key manager for an HTTPS request from the type string of its
 * certificate source. getKeyManager reads the type and asks findKeyManagerForCertSource for a
 * cached or newly loaded manager. It then builds one per type: FILE wraps the cached manager,
 * SYSTEM and ALL_PURPOSE build one for the request URL's host and port, and LOGON fetches one by
 * reflection from a separately loaded logon plugin. Only FILE managers are ever loaded and cached,
 * in a static table shared by all requests.
 */
package com.sap.mp.cordova.plugins.authProxy;

import android.net.Uri;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.net.ssl.X509KeyManager;

class HttpsKeyManager {

	
	/**
	 * Maps each certificate source to its loaded key manager for the life of the process. Only
	 * findKeyManagerForCertSource adds to it, and lookups rely on the key's equals and hashCode.
	 */
	private static Hashtable<CertSource, Object> _staticLoadedKeyManagers = new Hashtable<CertSource, Object>();
	
	
	/**
	 * Returns null when the source has no type or its type matches none of the four branches.
	 * LOGON failures are logged and rethrown as AuthProxyException with a distinct code per
	 * failure kind.
	 */
	static X509KeyManager getKeyManager (CertSource cs,RequestInfo requestInfo)
	throws AuthProxyException
	{
		// no cert source defined?  Then no key manager
		String certType = CertSource.getCertSourceType(cs);if (certType == null) { return null; }
		
		// Called for every type, but only a FILE source can yield a non-null value here.
		X509KeyManager keyManager = (X509KeyManager) findKeyManagerForCertSource(cs);
	
		// for the FILE type, if no key manager has been loaded yet, we need to load one...
		if (certType.equals("FILE")) {
			return new FileKeyManager(keyManager, cs);
		}
 		else if (certType.equals("SYSTEM")) {
			// determine the host/port we are trying to connect to
			Uri url = Uri.parse(requestInfo.getUrl());
		    return new SystemKeyManager(AuthProxy.getCordovaActivity(),cs,url.getHost(),url.getPort());
		}
		else if (certType.equals("LOGON")) {
			try {
				// Resolved by name at run time, so this class needs no compile-time link to the
				// logon plugin; if the class is absent, the ClassNotFoundException handler below
				// reports error -111.
				Class<?> mafLogonPluginClass = Class.forName("com.sap.maf.html5.android.MAFLogonCoreCDVPlugin");

				Method mafLogonPluginGetInstanceMethod = mafLogonPluginClass.getMethod("getInstance");
				Method mafLogonPluginGetLogonCertificateMethod = mafLogonPluginClass.getMethod("getLogonCertificate", String.class);
				// getInstance is static, hence the null target; a null result means the plugin
				// class exists but has no instance yet.
				Object mafLogonPlugin = mafLogonPluginGetInstanceMethod.invoke(null);
				if(mafLogonPlugin != null){
					return (X509KeyManager) mafLogonPluginGetLogonCertificateMethod.invoke(mafLogonPlugin, CertSource.getCertAppID(cs));
				}
				else{
					AuthProxy.clientLogger.logError("Attempted to get certificate from logon manager, MAFLogonCoreCDVPlugin has no instance!");
					throw new AuthProxyException(-111,"Missing library required to get Logon Manager certificate.");
				}
			}
			catch (ClassNotFoundException e) {
				AuthProxy.clientLogger.logError("Attempted to retrieve certificate from logon manager, but required library is missing!");
				throw new AuthProxyException(-111,"Missing library required to get Logon Manager certificate.",e);
			}
			catch (NoSuchMethodException e) {
				AuthProxy.clientLogger.logError("Attempted to retrieve certificate from logon manager, but required method is missing!");
				throw new AuthProxyException(-112,"Missing method required to get Logon Manager certificate.",e);
			}
			catch (IllegalArgumentException e) {
				AuthProxy.clientLogger.logError("Getting certificate from Logon Manager failed due to exception: " + e.toString());
				throw new AuthProxyException(-1,String.format("Unknown Error. Details : %s.", e.getLocalizedMessage()),e);
			}
			catch (IllegalAccessException e	) {
				AuthProxy.clientLogger.logError("Getting certificate from Logon Manager failed due to exception: " + e.toString());
				throw new AuthProxyException(-1,String.format("Unknown Error. Details : %s.", e.getLocalizedMessage()),e);
			}
			catch (InvocationTargetException e)	{			
				AuthProxy.clientLogger.logError("Getting certificate from Logon Manager failed due to exception: " + e.toString());
				throw new AuthProxyException(-107,String.format("Could not get certificate from Logon Manager. Details: %s.", e.getLocalizedMessage()),e);
			}

		}
		else if (certType.equals("ALL_PURPOSE")) {
			// determine the host/port we are trying to connect to
			Uri url = Uri.parse(requestInfo.getUrl());
		    return new AllPurposeKeyManager(AuthProxy.getCordovaActivity(),url.getHost(),url.getPort());
			
		}
		
		return  null;
	}


	
	/**
	 * Synchronized on the class so two threads cannot both miss the cache and load the same file
	 * twice. A failed or non-FILE lookup returns null and stores nothing, so the next call tries
	 * again.
	 */
	private synchronized static Object findKeyManagerForCertSource(CertSource cs)
	throws AuthProxyException
	{
		String certType = CertSource.getCertSourceType(cs);
		X509KeyManager keyManager = null;
		if (certType == null) { return null; }
		// first check overall cache of key managers by cert source to see if one exists already...
		if (_staticLoadedKeyManagers.containsKey(cs)) {
			return _staticLoadedKeyManagers.get(cs);
		}

		if (certType.equals("FILE")) {
			keyManager = FileKeyManager.loadCertificates(CertSource.getCertPath(cs),CertSource.getCertPassword(cs));	
		}
	
		
		// add to overall cache of key managers by cert source so that we don't initialize this more than once

		if (keyManager != null) {
			_staticLoadedKeyManagers.put(cs, (Object)keyManager);
		}
	
		return (Object) keyManager;
	
	}


}
