/*
 * Provisions a LogonCoreContext from two device-management sources and saves what it receives in
 * the private "MAF_PREFERENCE_FILE" shared preferences. Afaria provisioning runs on a worker
 * thread that parses a seed-data file of key=value pairs and copies the values into the context
 * and preferences, while the caller waits on a latch for up to 30 seconds. readProvisionedData
 * rebuilds the context from those stored preferences. MCIM provisioning goes through the ClientHub
 * singleton: it validates the SSO passcode, fetches connection settings and then credentials, and
 * folds the two statuses into one. init must run first, because it sets the context used by
 * setMCIMState and the logger used by writeLog, and it initializes ClientHub when that library is
 * present.
 */
package com.sap.maf.tools.logon.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.tools.logon.core.util.AfariaAccessHelper;
import com.sap.maf.tools.logon.core.util.ClientHubAccessHelper;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.mobile.lib.clientHubSLL.ClientHub;
import com.sap.mobile.lib.clientHubSLL.ClientHubException;
import com.sap.mobile.lib.clientHubSLL.ConnectionSettings;
import com.sap.mobile.lib.clientHubSLL.UserCredentials;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Class to store the data of the client configuration
 * @deprecated
 */
@Deprecated
public class ConfigurationManager {

	/**
	 * Tag used only when writeLog falls back to MAFLogger.
	 */
	private static final String LOG_TAG = "CONFIGURATION_MANAGER";
	/**
	 * Set by init; setMCIMState writes preferences through it, so it is null until init has run.
	 */
	private Context ctx;
	/**
	 * Created by init; writeLog uses it whenever supportability logging is enabled.
	 */
	private ClientLogger smpLogger;

	/**
	 * The toString names of these constants are passed to ClientHub as credential types in
	 * updateMCIM and compared with ClientHub's types in getMCimCredentials.
	 */
	public enum CredentialType {
		
		Basic, Certificate, SSOToken, Afaria;
	}
	/*
	 * Keys to Afaria SeedData
	 */
	private static final String AFARIA_ERROR = "Afaria library access error!";
	/**
	 * Keys looked up in the parsed seed data; they are Hashtable keys, so matching is exact and
	 * case-sensitive.
	 */
	private static final String KEY_SERVER_URL = "servername";
	private static final String KEY_SERVER_PORT = "serverport";
	private static final String KEY_FARM_ID = "companyid";
	private static final String KEY_SECURITY_CONFIG = "securityconfig";
	private static final String KEY_VAULT_POLICY = "vaultpolicy";
	private static final String KEY_USERCREATION_POLICY = "usercreationpolicy";
	private static final String KEY_RESOURCEPATH = "resourcepath";
	private static final String KEY_HTTPS = "ishttps";

	/**
	 * After UTF-8 decoding, a leading byte order mark becomes this single char, so one
	 * substring(1) removes it.
	 */
	private static final String UTF8_BOM = "\uFEFF";
	/**
	 * Seed-data error code that provisionFromAfariaAsync maps to kAfariaStatusCredentialsNeeded.
	 */
	private static final int AFARIA_AUTHENTICATION_REQUIRED = 110;
	/**
	 * Port used by readProvisionedData when no port is stored or the stored port is not a number.
	 */
	private static final int DEFAULT_PORT = 8000;

	/**
	 * Reads the Afaria data through the Afaria Client Library and tries to provision the app.
	 * @param context
	 * @param lgcCtx
	 */
	public void provisionFromAfaria(final Context context, final LogonCoreContext lgcCtx){
		// Single count, released by the worker only after it has stored the final Afaria status.
		final CountDownLatch latch = new CountDownLatch(1);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				provisionFromAfariaAsync(context, lgcCtx, latch);
			}
		};
		// The provisioning runs on its own thread, so the caller blocks on the latch and not
		// directly on the Afaria calls.
		Thread thread = new Thread(runnable);
		thread.start();
		try {
			// Waits at most 30 seconds and ignores the result, so after a timeout this method
			// returns and logs completion while the worker may still be updating lgcCtx and the
			// preferences.
			latch.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			ConfigurationManager.this.writeLog(ClientLogLevel.WARNING, "Afaria provisioning was interrupted!");
		}
		ConfigurationManager.this.writeLog(ClientLogLevel.INFO, "Afaria provisioning is finished!");
	}

	/**
	 * Reads the Afaria data through the Afaria Client Library and tries to provision the app.
	 * Called from provisionFromAfaria.
	 * @param context
	 * @param lgcCtx
	 * @param latch
	 */
	private void provisionFromAfariaAsync(final Context context, final LogonCoreContext lgcCtx, CountDownLatch latch){
		// Keeps this value when the library is missing or Afaria use is switched off. It also
		// keeps it when a reflection error or an unrecognized wrapped exception is caught.
		LogonCore.AfariaStatus ret = LogonCore.AfariaStatus.kAfariaStatusProvisionAfariaNotInstalled;

		String UTF8 = "UTF-8";
		BufferedInputStream bufferedInputStream = null;
		// Afaria use counts as enabled when the preference has never been stored.
		boolean isAfaria = getLogonSharedPreferenceBoolean(context, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_USEAFARIA, true);
		AfariaAccessHelper aah = AfariaAccessHelper.getInstance();

		// The library must be reachable and the preference must allow Afaria; otherwise the else
		// branch only clears the context's Afaria flag.
		if(aah.isAfaria() && isAfaria){
			writeLog(ClientLogLevel.INFO, "Afaria client library is accessible.");
	    	// SeedDataAuthCredential class instance to pass into getSeedDataLocation
			Object seedDataAuthCredential = null;
			// key/value pairs read from the seed data file
	    	Hashtable<String, String> dataHashtable = new Hashtable<String, String>();
			try {
				// create seedData instance
		    	aah.init(context);
	    		String seedDataFileLocation;

				// create seed data credential instance
				char[] afariaUser;
				char[] afariaPassword;

				// A LogonCoreException from either getter is treated as having no credentials.
				try{
					afariaUser = lgcCtx.getAfariaUser();
					afariaPassword = lgcCtx.getAfariaPassword();
				}catch(LogonCoreException lce){
					writeLog(ClientLogLevel.WARNING, "Empty Afaria credentials!");
					afariaUser = null;
					afariaPassword = null;
				}

				// Both user and password must be non-empty; otherwise a credential with null user
				// and null password is created and passed on.
				if(afariaUser != null && afariaPassword != null && afariaUser.length > 0 && afariaPassword.length > 0){
		    		seedDataAuthCredential = aah.createAfariaCredential(String.valueOf(afariaUser), String.valueOf(afariaPassword));
		    	}else{
		    		seedDataAuthCredential = aah.createAfariaCredential(null, null);
		    	}

				// invoke instance method and assign file location for seed data
	    		seedDataFileLocation = aah.getSeedDataLocation(seedDataAuthCredential);

		    	// read data from File
		    	try
		    	{
		    		// Any failure opening, reading or parsing the file is only logged, which
		    		// leaves dataHashtable empty or partial, and the validity check below then
		    		// decides the status.
		    		FileInputStream fileInputStream = new FileInputStream(seedDataFileLocation);
		    		bufferedInputStream = new BufferedInputStream(fileInputStream);
		    		byte[] inputBuffer = new byte[1024];	// 1k
		    		// One read of at most 1024 bytes. Unfilled buffer bytes stay zero, and trim()
		    		// removes them because it strips chars up to space. For example, a 40-byte
		    		// file leaves 984 zero bytes that trim drops.
		    		bufferedInputStream.read(inputBuffer);
		    		String str = new String(inputBuffer, UTF8).trim();
		    		if (str.startsWith(UTF8_BOM)) {	// if this is unicode, get rid of the BOM
		    			str = str.substring(1);
		    		}
		    		// Example: "servername=h;serverport=443;ishttps=true" gives three entries;
		    		// trailing empty pieces after a final ";" are dropped by split.
		    		String[] strArray = str.split(";"); // split by ";"

		    		ArrayList<String> dataArraylist = new ArrayList<String>();
		    		for (String data : strArray) {
		    			// A piece without "=", such as an empty piece between two ";", is skipped.
		    			int index = data.indexOf("=");
		    			if (index != -1) {
							// Adding a condition to check if index of "=" is -1(Not found)
							// Ignoring if "=" is not found
							dataArraylist.add(data);
						}
		    		}

		    		// A key that appears twice keeps the value of its last occurrence, since put
		    		// replaces earlier values.
		    		for (String pairs : dataArraylist) {
		    			// split("=", 2) splits at the first "=" only, so the value keeps any
		    			// further "=" and a pair like "key=" yields an empty value.
		    			String[] token = pairs.split("=", 2);
		    			dataHashtable.put(token[0], token[1]);
		    		}
		    	}
		    	catch (Exception e) {
					ConfigurationManager.this.writeLog(ClientLogLevel.ERROR, e.getMessage());
				}finally {
					// Closing the buffered stream also closes the FileInputStream beneath it. If
					// the FileInputStream constructor threw, the reference is still null and there
					// is nothing to close.
					if(bufferedInputStream != null){
						try {
							bufferedInputStream.close();
						} catch (IOException e) {
							writeLog(ClientLogLevel.WARNING, e.getMessage());
						}
					}
				}

	    		// A key missing from the seed data yields null here.
	    		String serverAddress = dataHashtable.get(KEY_SERVER_URL);
	    		String serverPortStr = dataHashtable.get(KEY_SERVER_PORT);
	    		String farmIdStr = dataHashtable.get(KEY_FARM_ID);
	    		String securityConfigStr = dataHashtable.get(KEY_SECURITY_CONFIG);
				String vaultPolicyStr = dataHashtable.get(KEY_VAULT_POLICY);
				String userCreationPolicyStr = dataHashtable.get(KEY_USERCREATION_POLICY);
				String resoursePathStr = dataHashtable.get(KEY_RESOURCEPATH);
				String isHttps = dataHashtable.get(KEY_HTTPS);

	    		// Required: a non-empty host, a port other than "0" and any ishttps entry. Farm
	    		// id, security config, resource path, vault policy and user creation policy are
	    		// optional. For example, serverport=0 leads to
	    		// kAfariaStatusProvisionDataNotAvailable.
	    		if(serverAddress != null && !serverAddress.isEmpty() && serverPortStr != null && !serverPortStr.equals("0") && isHttps != null) {
	    			writeLog(ClientLogLevel.INFO, "Afaria returned valid credentials");
	    			ret = LogonCore.AfariaStatus.kAfariaStatusProvisionComplete;
		    		lgcCtx.setAfaria(true);

					// When ClientHub is present and available, the seed values are not copied;
					// only the complete status and the Afaria flag are set.
					if(!(ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable())){
						if(securityConfigStr != null){
							if(!securityConfigStr.isEmpty()){
								// An empty security config leaves the previously stored one
								// untouched.
								lgcCtx.setSecurtityConfig(securityConfigStr);
								setLogonSharedPreferenceString(context, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SECCONFIG, securityConfigStr);
							}
						}
						lgcCtx.setHost(serverAddress);
						setLogonSharedPreferenceString(context, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL, serverAddress);
						// The context gets the parsed number, while the preferences keep the
						// original port text.
						lgcCtx.setPort(Integer.valueOf(serverPortStr));
						setLogonSharedPreferenceString(context, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT, serverPortStr);
						// Only "true" in any letter case enables https; "TRUE" gives true, while
						// "yes" or "1" give false.
						boolean b = Boolean.TRUE.toString().equalsIgnoreCase(isHttps);
						lgcCtx.setHttps(b);
						setLogonSharedPreferenceBoolean(context, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS, b);

						if(farmIdStr != null && !farmIdStr.isEmpty()){
							lgcCtx.setFarmId(farmIdStr);
							setLogonSharedPreferenceString(context, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID, farmIdStr);
						}else{
							// A missing or empty farm id is stored as "0", the same default
							// readProvisionedData uses.
							farmIdStr = "0";
							lgcCtx.setFarmId(farmIdStr);
							setLogonSharedPreferenceString(context, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID, farmIdStr);
						}

						if(resoursePathStr != null && !resoursePathStr.isEmpty()){
							lgcCtx.setResourcePath(resoursePathStr);
							setLogonSharedPreferenceString(context, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_URLSUFFIX, resoursePathStr);
						}

						// The policy applies only when it equals some DVType's toString ignoring
						// case, and the raw string is saved. A value matching none is neither
						// applied nor stored.
						if(vaultPolicyStr != null && !vaultPolicyStr.isEmpty()){
							for(LogonCore.DVType type : LogonCore.DVType.values()){
								if(vaultPolicyStr.equalsIgnoreCase(type.toString())){
									lgcCtx.setDVType(type);
									setLogonSharedPreferenceString(context, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_VAULTPOLICY, vaultPolicyStr);
									break;
								}
							}
						}

						// The raw value is saved first. An unrecognized value is replaced by
						// automatic in both the context and the preferences, while manual or
						// certificate keep the spelling from the seed data.
						if(userCreationPolicyStr != null && !userCreationPolicyStr.isEmpty()){
							setLogonSharedPreferenceString(context, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY, userCreationPolicyStr);
							if(userCreationPolicyStr.equalsIgnoreCase(LogonCore.UserCreationPolicy.manual.toString())){
								lgcCtx.setUserCreationPolicy(LogonCore.UserCreationPolicy.manual);
							}else if(userCreationPolicyStr.equalsIgnoreCase(LogonCore.UserCreationPolicy.certificate.toString())){
								lgcCtx.setUserCreationPolicy(LogonCore.UserCreationPolicy.certificate);
							}else{
								lgcCtx.setUserCreationPolicy(LogonCore.UserCreationPolicy.automatic);
								setLogonSharedPreferenceString(context, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY, LogonCore.UserCreationPolicy.automatic.toString());
							}
						}
					}
				}
				else {
					writeLog(ClientLogLevel.ERROR, "Afaria returned invalid credentials");
					ret = LogonCore.AfariaStatus.kAfariaStatusProvisionDataNotAvailable;
				}
	    	}
			catch(InvocationTargetException e)
			{
				// The reflectively invoked Afaria call's own exception is the cause. Only
				// SeedDataAPIException, recognized by class name, is handled; other causes leave
				// both the status and the Afaria flag unchanged.
				Throwable cause = e.getCause();
				String aInvTarExcName = cause.getClass().getName();
		    	if(aInvTarExcName.equals("com.sybase.afaria.SeedDataAPI$SeedDataAPIException"))
				{
					// If reading the code fails, errCd stays 0 and is logged as an unhandled code.
					int errCd = 0;
			    	try{
			    		errCd = aah.getErrorCode(cause);
		    		} catch (IllegalAccessException exp){
		    			writeLog(ClientLogLevel.ERROR, AFARIA_ERROR);
				    } catch (IllegalArgumentException exp){
				    	writeLog(ClientLogLevel.ERROR, AFARIA_ERROR);
				    } catch (InvocationTargetException exp){
				    	writeLog(ClientLogLevel.ERROR, AFARIA_ERROR);
				    }
			    	if (errCd == AFARIA_AUTHENTICATION_REQUIRED)
					{
			    		// Marks Afaria credentials as not provided and reports that credentials
			    		// are needed.
			    		lgcCtx.getLogonState().setIsAfariaCredentialsProvided(false);
						ret = LogonCore.AfariaStatus.kAfariaStatusCredentialsNeeded;
					}
			    	else
					{
			    		writeLog(ClientLogLevel.ERROR, "Afaria errorcode, not handled: " + errCd);
					}
			    	lgcCtx.setAfaria(false);
				}
		   	}
	    	catch (IllegalAccessException e) {
	    		writeLog(ClientLogLevel.ERROR, AFARIA_ERROR);
	    		lgcCtx.setAfaria(false);
	    	}
	    	catch (IllegalArgumentException e) {
	    		writeLog(ClientLogLevel.ERROR, AFARIA_ERROR);
	    		lgcCtx.setAfaria(false);
	    	}
	    	catch (InstantiationException e) {
	    		writeLog(ClientLogLevel.ERROR, AFARIA_ERROR);
	    		lgcCtx.setAfaria(false);
	    	}
		}
		else{
			writeLog(ClientLogLevel.INFO, "Afaria client library isn't accessible!");
			lgcCtx.setAfaria(false);
		}
		// Runs after every caught failure as well: the status name is persisted and set on the
		// context before the latch is released, so a caller that did not time out sees the final
		// status.
		setLogonSharedPreferenceString(context, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_AFARIASTATUS, ret.toString());
		lgcCtx.setAfariaState(ret);
		latch.countDown();
	}


	/**
	 * Reads the provisioned metadata from Afaria if the app was successfully provisioned
	 * @param context application context
	 * @param lgcCtx the context of LogonCore
	 */
	public void readProvisionedData(Context context, LogonCoreContext lgcCtx)
	{
		// Same preference file that the private setters write.
		SharedPreferences preferences = context.getSharedPreferences("MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);

		// Use a default string in case that it hasn't gotten set yet
		String channelStr = preferences.getString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_CHANNEL.toString(), LogonCore.Channel.REST.toString());
		boolean isHttps = preferences.getBoolean(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS.toString(), true);
		String vaultPolicy = preferences.getString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_VAULTPOLICY.toString(), LogonCore.DVType.alwayson.toString());
		String secConfig = preferences.getString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SECCONFIG.toString(), "BASIC");
		String farmId = preferences.getString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID.toString(), "0");
		String portStr = preferences.getString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT.toString(), String.valueOf(DEFAULT_PORT));
		String hostStr = preferences.getString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL.toString(), "");
		String userCreationPolicy = preferences.getString(LogonCore.SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY.toString(), LogonCore.UserCreationPolicy.automatic.toString());

		// The Afaria flag is set without consulting the stored Afaria status.
		lgcCtx.setAfaria(true);
		// An empty stored config becomes "BASIC". "X509" and any other value are used as stored
		// and differ only in the log message.
		if(secConfig.isEmpty()){
			/*
			 * default!
			 */
			writeLog(ClientLogLevel.WARNING, "Afaria provisioning complete but there is no security configuration specified");
			lgcCtx.setSecurtityConfig("BASIC");
		}else if(secConfig.equalsIgnoreCase("X509")){
			writeLog(ClientLogLevel.INFO, "Using SUP Certificate with Afaria");
			lgcCtx.setSecurtityConfig(secConfig);
		}else{
			writeLog(ClientLogLevel.INFO, "Using security config: " + secConfig);
			lgcCtx.setSecurtityConfig(secConfig);
		}
		// Matching ignores case; any value other than manual or certificate selects automatic.
		if(userCreationPolicy != null && userCreationPolicy.equalsIgnoreCase(LogonCore.UserCreationPolicy.manual.toString())){
			lgcCtx.setUserCreationPolicy(LogonCore.UserCreationPolicy.manual);
			writeLog(ClientLogLevel.INFO, "Using manual user creation");
		}else if(userCreationPolicy != null && userCreationPolicy.equalsIgnoreCase(LogonCore.UserCreationPolicy.certificate.toString())){
			writeLog(ClientLogLevel.INFO, "Using certificate");
			lgcCtx.setUserCreationPolicy(LogonCore.UserCreationPolicy.certificate);
		}
		else{
			writeLog(ClientLogLevel.INFO, "Using automatic user creation");
			lgcCtx.setUserCreationPolicy(LogonCore.UserCreationPolicy.automatic);
		}

		// A stored policy matching none of the four DVType names leaves the context's DVType
		// unchanged.
		if(vaultPolicy != null){
			if(vaultPolicy.equalsIgnoreCase(LogonCore.DVType.defaulton.toString())){
				lgcCtx.setDVType(LogonCore.DVType.defaulton);
				writeLog(ClientLogLevel.INFO, "DVType " + LogonCore.DVType.defaulton);
			}else if(vaultPolicy.equalsIgnoreCase(LogonCore.DVType.defaultoff.toString())){
				lgcCtx.setDVType(LogonCore.DVType.defaultoff);
				writeLog(ClientLogLevel.INFO, "DVType " + LogonCore.DVType.defaultoff);
			}else if(vaultPolicy.equalsIgnoreCase(LogonCore.DVType.alwayson.toString())){
				lgcCtx.setDVType(LogonCore.DVType.alwayson);
				writeLog(ClientLogLevel.INFO, "DVType " + LogonCore.DVType.alwayson);
			}else if(vaultPolicy.equalsIgnoreCase(LogonCore.DVType.alwaysoff.toString())){
				lgcCtx.setDVType(LogonCore.DVType.alwaysoff);
				writeLog(ClientLogLevel.INFO, "DVType " + LogonCore.DVType.alwaysoff);
			}
		}
		lgcCtx.setFarmId(farmId);
		// valueOf needs the exact enum constant name; REST is used when nothing is stored.
		lgcCtx.setChannel(LogonCore.Channel.valueOf(channelStr));
		lgcCtx.setHttps(isHttps);
		// A stored port that is not a number, for example "80a", falls back to DEFAULT_PORT.
		try{
			lgcCtx.setPort(Integer.valueOf(portStr));
		}catch(NumberFormatException nfe){
			writeLog(ClientLogLevel.ERROR, "Invalid port number!");
			lgcCtx.setPort(DEFAULT_PORT);
		}
		lgcCtx.setHost(hostStr);
	}

	/**
	 * Update an entry in the shared preferences
	 *
	 * @param context
	 * @param preferenceID
	 * @param valueToSave
	 */
	private void setLogonSharedPreferenceString(Context context, LogonCore.SharedPreferenceKeys preferenceID, String valueToSave) {

		// Each call opens the private preference file and uses commit, which writes synchronously,
		// so the value is on disk when the method returns.
		SharedPreferences preferences = context.getSharedPreferences("MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(preferenceID.toString(), valueToSave);
		editor.commit();
	}

	/**
	 * Update an entry in the shared preferences
	 *
	 * @param context
	 * @param preferenceID
	 * @param valueToSave
	 */
	private void setLogonSharedPreferenceBoolean(Context context, LogonCore.SharedPreferenceKeys preferenceID, Boolean valueToSave) {

		SharedPreferences preferences = context.getSharedPreferences("MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(preferenceID.toString(), valueToSave);
		editor.commit();
	}

	/**
	 * Returns defaultValue when the key has never been stored.
	 */
	private boolean getLogonSharedPreferenceBoolean(Context context, LogonCore.SharedPreferenceKeys preferenceID, Boolean defaultValue) {

		SharedPreferences preferences = context.getSharedPreferences("MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);

		return preferences.getBoolean(preferenceID.toString(), defaultValue);
	}

	/**
	 * sets the mcim status for shared prefs
	 * @param state
	 */
	public void setMCIMState(LogonCore.MCIMStatus state){

		// Uses the context stored by init rather than a parameter, so init must have been called.
		setLogonSharedPreferenceString(ctx, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_MCIMSTATUS, state.toString());
	}

	/**
	 * checks if there is a mcim is present in the device
	 * @param ctx application context
	 * @return
	 */
	public boolean isMCIM(Context ctx){
		// True only when the ClientHub library is present and its singleton reports itself
		// available.
		return ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable();
	}

	/**
	 * tries to get the appropriate data from MCIM
	 * @param ctx application context
	 * @param lgncorectx Logoncore data
	 * @param ssoPasscode application SSO PIN
	 * @throws LogonCoreException
	 */
	public void provisionFromMCIM(Context ctx, LogonCoreContext lgncorectx, String ssoPasscode) throws LogonCoreException {

		// Stays mcimNotInstalled when ClientHub is absent or unavailable.
		LogonCore.MCIMStatus mcimProvisioningStatus = LogonCore.MCIMStatus.mcimNotInstalled;

		LogonCore.MCIMStatus logonDataStatus;
		LogonCore.MCIMStatus credentialsStatus;
		if(ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable()){
			//check if pin is correct, specified by the application
			if(!ClientHub.getInstance().validateSSOPasscode(ssoPasscode)){

				mcimProvisioningStatus = LogonCore.MCIMStatus.mcimInvalidPin;
				/* and also saved it in lgncorectx to be used when the SSO PIN is wrong */
				lgncorectx.setMCIMState(mcimProvisioningStatus);
				setMCIMState(mcimProvisioningStatus);
				writeLog(ClientLogLevel.ERROR, "Invalid SSO Passcode");
				throw new LogonCoreException("16", "Invalid SSO Passcode");
			}else{

				try {
					// A failure to store the PIN is only logged; provisioning still continues.
					lgncorectx.setSSOPin(ssoPasscode);
				} catch (LogonCoreException e1) {
					writeLog(ClientLogLevel.ERROR, e1.getLocalizedMessage());
				}
				/* get logondata */
				logonDataStatus = getMcimLogonData(ctx, lgncorectx);
				credentialsStatus = LogonCore.MCIMStatus.mcimNoInformation; /* we want this status to be the default when e.g. no credentials are available */

				/* first adjust the security config to be able to get the credentials */
				String secConfig = lgncorectx.getSecurtityConfig();

				// Credentials are fetched only after ClientHub has the context's security config.
				// With no config, or when the update fails, credentialsStatus stays
				// mcimNoInformation.
				if(secConfig != null){
					try {
						/* set security config to the one specified by the client */
						ClientHub.getInstance().updateSecurityConfig(secConfig);
						/* get credentials */
						credentialsStatus = getMCimCredentials(ctx, lgncorectx);
					} catch (ClientHubException e) {

						writeLog(ClientLogLevel.ERROR, "Error in MCIM security config update!");
					}
				}

				// Combination rules: logon data ok with credentials missing or failed gives
				// mcimProvisionedLogonData. Logon data failed with credentials ok gives
				// mcimProvisionedCredentials. Both ok gives complete, and both failed gives
				// unexpected error. Any other pair, for example logon data mcimNoInformation with
				// credentials ok, gives mcimNoInformation.
				if((logonDataStatus == LogonCore.MCIMStatus.mcimProvisionedLogonData && credentialsStatus == LogonCore.MCIMStatus.mcimProvisionUnexpectedError) ||
						(logonDataStatus == LogonCore.MCIMStatus.mcimProvisionedLogonData && credentialsStatus == LogonCore.MCIMStatus.mcimNoInformation)){

					mcimProvisioningStatus = LogonCore.MCIMStatus.mcimProvisionedLogonData;
				} else if(logonDataStatus == LogonCore.MCIMStatus.mcimProvisionUnexpectedError && credentialsStatus == LogonCore.MCIMStatus.mcimProvisionedCredentials){

					mcimProvisioningStatus = LogonCore.MCIMStatus.mcimProvisionedCredentials;
				} else if(logonDataStatus == LogonCore.MCIMStatus.mcimProvisionedLogonData && credentialsStatus == LogonCore.MCIMStatus.mcimProvisionedCredentials){

					mcimProvisioningStatus = LogonCore.MCIMStatus.mcimProvisionComplete;
				} else if(logonDataStatus == LogonCore.MCIMStatus.mcimProvisionUnexpectedError && credentialsStatus == LogonCore.MCIMStatus.mcimProvisionUnexpectedError){

					mcimProvisioningStatus = LogonCore.MCIMStatus.mcimProvisionUnexpectedError;
				} else {
					/* any other combination */
					mcimProvisioningStatus = LogonCore.MCIMStatus.mcimNoInformation;
				}
			}
		}else{
			mcimProvisioningStatus = LogonCore.MCIMStatus.mcimNotInstalled; // mcim not in device!
		}
		lgncorectx.setMCIMState(mcimProvisioningStatus);
		setMCIMState(mcimProvisioningStatus);
	}

	/**
	 * retrieves the token and backend credentials from MCIM
	 * @param ctx application context
	 * @param lgncorectx LogonCore data
	 * @return the status of the credentials, as retrieved from MCIM
	 */
	private LogonCore.MCIMStatus getMCimCredentials(Context ctx, LogonCoreContext lgncorectx){

		// Returned unchanged when ClientHub is absent or unavailable.
		LogonCore.MCIMStatus mcimCredentialsStatus = LogonCore.MCIMStatus.mcimNotInstalled;
		String user;
		String pass;
		if(ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable()){
			try {
				//fill the list of Credential with values
				UserCredentials userCredentials = ClientHub.getInstance().getCredentials();
				// populate lgncorectx object
				user = userCredentials.getUsername();
				pass = userCredentials.getPassword();

				// A missing or empty user or password reports mcimNoInformation and stores
				// nothing.
				if(user == null || user.isEmpty() || pass == null || pass.isEmpty()){
					mcimCredentialsStatus = LogonCore.MCIMStatus.mcimNoInformation;
					writeLog(ClientLogLevel.ERROR, "MCIM didn't return all the needed credentials!");
				}else{
					mcimCredentialsStatus = LogonCore.MCIMStatus.mcimProvisionedCredentials;

					// Only the Basic and Afaria types are copied into the context; any other type
					// still returns mcimProvisionedCredentials without storing anything.
					String credentialType = userCredentials.getCredentialType();
					if(CredentialType.Basic.toString().equals(credentialType)){
						//BACKEND_BASIC
						lgncorectx.setBackendUser(userCredentials.getUsername());
						lgncorectx.setBackendPassword(userCredentials.getPassword());
					}else if(CredentialType.Afaria.toString().equals(credentialType)){
						//AFARIA
						lgncorectx.setAfariaUser(userCredentials.getUsername().toCharArray());
						lgncorectx.setAfariaPassword(userCredentials.getPassword().toCharArray());
						lgncorectx.getLogonState().setIsAfariaCredentialsProvided(true);
					}
				}
			} catch (ClientHubException e) {
				mcimCredentialsStatus = LogonCore.MCIMStatus.mcimProvisionUnexpectedError;
				writeLog(ClientLogLevel.ERROR, "MCIM exception! " + e.getErrorCode());
			} catch (LogonCoreException lce) {
				writeLog(ClientLogLevel.ERROR, lce.getLocalizedMessage());
			}
		}
		return mcimCredentialsStatus;
	}

	/**
	 * retrieves the logon data from MCIM
	 * @param ctx application context
	 * @param lgncorectx LogonCore data
	 * @return the status of the retrieved data
	 */
	private LogonCore.MCIMStatus getMcimLogonData(Context ctx, LogonCoreContext lgncorectx){

		LogonCore.MCIMStatus mcimLogonDataStatus = LogonCore.MCIMStatus.mcimNotInstalled;
		String host;
		String port;
		String farmId;
		String domain;
		String relayServerURLSuffix;
		boolean isHttps;
		String securityConfig;
		String userCreationPolicy;

		if(ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable()){
			try {
				ConnectionSettings connectionSettings = ClientHub.getInstance().getConnectionSettings();
				// populate lgncorectx object
				host = connectionSettings.getHost();
				port = connectionSettings.getPort();
				farmId = connectionSettings.getFarmId();
				domain = connectionSettings.getDomain();
				relayServerURLSuffix = connectionSettings.getRelayServerURLsuffix();
				isHttps = connectionSettings.getIsHttps(); /* http/https */
				securityConfig = connectionSettings.getSecurityConfig();
				userCreationPolicy = ClientHub.getInstance().getUserCreationPolicy();

				// Domain and relay suffix may be null or empty, and the security config may be
				// empty but not null; every other value must be present and non-empty.
				if(host == null || host.isEmpty()|| port == null || port.isEmpty() || farmId == null ||
						farmId.isEmpty() || securityConfig == null || userCreationPolicy == null || userCreationPolicy.isEmpty()){

					mcimLogonDataStatus = LogonCore.MCIMStatus.mcimNoInformation;
					writeLog(ClientLogLevel.DEBUG, "MCIM didn't return all the needed logon data!");
				}else{
					writeLog(ClientLogLevel.INFO, "Successfull MCIM provisioning!");
					mcimLogonDataStatus = LogonCore.MCIMStatus.mcimProvisionedLogonData;

					// For a registered context the data is checked and the status set, but nothing
					// is stored, so the existing settings remain.
					if(!lgncorectx.isRegistered()) {

						setLogonSharedPreferenceString(ctx, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL, host);
						setLogonSharedPreferenceString(ctx, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT, port);
						setLogonSharedPreferenceString(ctx, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID, farmId);
						setLogonSharedPreferenceString(ctx, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERDOMAIN, domain);
						setLogonSharedPreferenceString(ctx, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_URLSUFFIX, relayServerURLSuffix);
						setLogonSharedPreferenceBoolean(ctx, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS, isHttps);
						setLogonSharedPreferenceString(ctx, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SECCONFIG, securityConfig);
						setLogonSharedPreferenceString(ctx, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY, userCreationPolicy);

						lgncorectx.setHost(host);
						lgncorectx.setPort(Integer.valueOf(port));
						lgncorectx.setFarmId(farmId);
						lgncorectx.setDomain(domain);
						lgncorectx.setResourcePath(relayServerURLSuffix);
						lgncorectx.setHttps(isHttps);
						lgncorectx.setSecurtityConfig(securityConfig);

						// valueOf is exact and case-sensitive; for example "Manual" does not match
						// the manual constant and falls back to automatic in both the preferences
						// and the context.
						try {
							lgncorectx.setUserCreationPolicy(LogonCore.UserCreationPolicy.valueOf(userCreationPolicy));
						} catch (IllegalArgumentException e) {
							writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage() + ", falling back to automatic user creation.");
							userCreationPolicy = LogonCore.UserCreationPolicy.automatic.toString();
							setLogonSharedPreferenceString(ctx, LogonCore.SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY, userCreationPolicy);
							lgncorectx.setUserCreationPolicy(LogonCore.UserCreationPolicy.valueOf(userCreationPolicy));
						}
					}
				}
			} catch (ClientHubException e) {
				mcimLogonDataStatus = LogonCore.MCIMStatus.mcimProvisionUnexpectedError;
				writeLog(ClientLogLevel.ERROR, "MCIM exception! " + e.getErrorCode());
			}
		}
		// The status is written to both the context and the preferences on every path, including
		// the unavailable case.
		lgncorectx.setMCIMState(mcimLogonDataStatus);
		setMCIMState(mcimLogonDataStatus);
		return mcimLogonDataStatus;
	}

	/**
	 * tries to update the token in MCIM with the specified credentials
	 * @param ctx application context
	 * @param lgncorectx LogonCore data
	 * @param whichCredential specifies the type of the credentials which will be updated
	 * @return status of the update
	 */
	public boolean updateMCIM(Context ctx, LogonCoreContext lgncorectx, CredentialType whichCredential){
		// Becomes true only once ClientHub has accepted the security config and the credentials.
		boolean isMCIMUpdated = false;
		LogonCore.MCIMStatus currentMCIMState;

		if(ClientHubAccessHelper.getInstance().isLibrary() && ClientHub.getInstance().isAvailable()){

			try{
				if(ClientHub.getInstance().isAvailable()){

					String ssoPin = lgncorectx.getSSOPin();
					// With an invalid stored PIN the method returns false without logging.
					if(ClientHub.getInstance().validateSSOPasscode(ssoPin)){

						try {
							ClientHub.getInstance().updateSecurityConfig(lgncorectx.getSecurtityConfig());
							/* update credentials */
							boolean credentialsPresent = false;
							UserCredentials userCredentials = new UserCredentials();
							// Afaria counts as present only when user and password are both
							// non-empty. Basic always counts, even with null values. SSOToken and
							// Certificate fill their field but do not count, so for them the MCIM
							// status is not advanced.
							switch(whichCredential){
								case Afaria:
									char[] afUser = lgncorectx.getAfariaUser();
									char[] afPass = lgncorectx.getAfariaPassword();
									if(afUser != null && afUser.length > 0 && afPass != null && afPass.length > 0){
										String afUserStr = String.valueOf(afUser);
										String afPassStr = String.valueOf(afPass);
										userCredentials.setUsername(afUserStr);
										userCredentials.setPassword(afPassStr);
										credentialsPresent = true;
									}
									break;
								case Basic:
									String bUser = lgncorectx.getBackendUser();
									String bPass = lgncorectx.getBackendPassword();
									userCredentials.setUsername(bUser);
									userCredentials.setPassword(bPass);
									credentialsPresent = true;
									break;
								case SSOToken:
									userCredentials.setSSOToken(lgncorectx.getSsoToken());
									break;
								case Certificate:
									userCredentials.setCertificate(lgncorectx.getCertificate());
									break;
								default:
									writeLog(ClientLogLevel.WARNING, "Enum not handled in switch: " + whichCredential);
							}
							// The credentials object is sent for every case, including Afaria with
							// empty fields.
							userCredentials.setCredentialType(whichCredential.toString());
							ClientHub.getInstance().setCredentials(userCredentials);
							// Advances the status: mcimProvisionedLogonData becomes complete, and
							// mcimNoInformation or mcimProvisionUnexpectedError becomes
							// mcimProvisionedCredentials. Other states stay as they are, and the
							// result is then persisted.
							if(credentialsPresent){
								currentMCIMState = lgncorectx.getMCIMState();
								switch (currentMCIMState) {
									case mcimProvisionedLogonData:
										lgncorectx.setMCIMState(LogonCore.MCIMStatus.mcimProvisionComplete);
										break;
									case mcimNoInformation:
									case mcimProvisionUnexpectedError:
										// there was no info about the credentials before
										lgncorectx.setMCIMState(LogonCore.MCIMStatus.mcimProvisionedCredentials);
										break;
									default:
										/* for other states we don't adjust mcim status priority */
										break;
								}
								setMCIMState(lgncorectx.getMCIMState());
							}
							// True once setCredentials returns, whether or not credentialsPresent
							// was set.
							isMCIMUpdated = true; /* the update went fine */
						} catch (ClientHubException e) {
							isMCIMUpdated = false;
							writeLog(ClientLogLevel.ERROR, "MCIM exception! " + e.getErrorCode());
						}
					}
				}
			} catch(LogonCoreException lce){
				isMCIMUpdated = false;
				writeLog(ClientLogLevel.ERROR, "Credentials couldn't be updated in MCIM! " + lce.getErrorCode());
			}
		}

		return isMCIMUpdated;
	}


	/**
	 * the configuration manager initialize method
	 * @param ctx current context
	 * @param config
	 */
	public void init(Context ctx, String config){

		// Must run before setMCIMState, the MCIM provisioning methods and any writeLog call while
		// supportability is enabled.
		this.ctx = ctx;
		smpLogger = Supportability.getInstance().getClientLogger(ctx, "com.sap.smp.logoncore");
		writeLog(ClientLogLevel.DEBUG, "Configuration manager initialized with SMP logger.");

		// ClientHub is initialized only when its library is present; the other methods check
		// isLibrary before using the singleton.
		if(ClientHubAccessHelper.getInstance().isLibrary()){
			ClientHub.initInstance(config, ctx);
		}

	}

	private void writeLog(ClientLogLevel level, String message) {
		// Without supportability, each message goes to MAFLogger.e whatever its level, so INFO and
		// DEBUG messages are logged as errors.
		if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()) {
			MAFLogger.e(LOG_TAG, message);
		} else {
			smpLogger.log(level, message);
		}
	}

}
