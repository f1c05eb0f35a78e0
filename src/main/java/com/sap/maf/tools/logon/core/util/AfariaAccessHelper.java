package com.sap.maf.tools.logon.core.util;

import android.content.Context;

import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Helper class for accessing the Afaria Client Library at runtime
 */
@Deprecated
public class AfariaAccessHelper {

    /** Logger tag */
    private static final String LOG_TAG = "AFARIA_ACCESS_HELPER";

    /*
     * Afaria library classes
     */
    /** SeedDataApi.java class name */
    public static final String SEED_DATA_API = "com.sybase.afaria.SeedDataAPI";

    /** SeedDataApi.java$SeedDataAPIException class name */
    public static final String SEED_DATA_API_EXCEPTION = SEED_DATA_API + "$SeedDataAPIException";

    /** SeedDataCredentials.java class name */
    public static final String SEED_DATA_CREDENTIALS = "com.sybase.afaria.SeedDataCredentials";

    /*
     * Afaria library references
     */
    /** SeedDataApi.java class reference */
    private Class<?> SeedDataApi_REF = null;

    /** SeedDataApi.java$SeedDataAPIException class reference */
    private Class<?> SeedDataAPIException_REF = null;

    /** SeedDataCredentials.java class reference */
    private Class<?> SeedDataCredentials_REF = null;

    /** SeedDataApi.java initialize(...) method reference */
    private Method seedInit = null;

    /** SeedDataApi.java retrieveSeedData(...) method reference */
    private Method seedRetrieve = null;

    /** SeedDataAPIException.java getErrorCode() method reference */
    private Method getErrorCode = null;

    /** SeedDataApi.java retrieveUserCertificate(...) method reference */
    private Method certRetrieve = null;

    /** SeedDataCredentials.java constructor reference */
    private Constructor<?> seedCreds = null;

    /** Flag whether Afaria library is present */
    private boolean isAfaria = true;

    /** SMP logger reference */
    private ClientLogger smpLogger = null;

    /** Private singleton AfariaAccessHelper constructor */
    private AfariaAccessHelper() {
        // The logger is only created when an application context is set; if supportability is on
        // but no context was set, the catch blocks below fall back to MAFLogger when the library is
        // missing.
        Context context = MAFLogonCoreSupportabilitySettings.getInstance().getApplicationContext();
        if (context != null)
            smpLogger = Supportability.getInstance().getClientLogger(context, "com.sap.smp.logoncore");
        // Any failure leaves isAfaria false, and the method references stay null, so callers must
        // check isAfaria() before calling init or the other delegates.
        try {
            // Initialize Afaria library reference
            SeedDataApi_REF = Class.forName(SEED_DATA_API);
            // The nested exception class uses the binary name with '$', as Class.forName requires
            // for inner classes.
            SeedDataAPIException_REF = Class.forName(SEED_DATA_API_EXCEPTION);
            SeedDataCredentials_REF = Class.forName(SEED_DATA_CREDENTIALS);
            // Initialize Afaria library methods
            seedInit = SeedDataApi_REF.getMethod("initialize", Context.class);
            seedRetrieve = SeedDataApi_REF.getMethod("retrieveSeedData", SeedDataCredentials_REF);
            seedCreds = SeedDataCredentials_REF.getConstructor(String.class, String.class);
            getErrorCode = SeedDataAPIException_REF.getMethod("getErrorCode");
            // The fourth String argument of retrieveUserCertificate is always passed as null by
            // getX509Certificate.
            certRetrieve = SeedDataApi_REF.getMethod("retrieveUserCertificate", RSAPublicKey.class, RSAPrivateKey.class,
                    SeedDataCredentials_REF, String.class);
        } catch (ClassNotFoundException e) {
            // Lookups run in order, so a failure here may leave earlier references set while
            // isAfaria is false.
            isAfaria = false;
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability() || smpLogger == null)
                MAFLogger.w(LOG_TAG, "Afaria client library isn't found!");
            else
                smpLogger.logWarning("Afaria client library isn't found!");
        } catch (NoSuchMethodException e) {
            isAfaria = false;
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability() || smpLogger == null)
                MAFLogger.w(LOG_TAG, "Afaria client library methods couldn't be accessed!");
            else
                smpLogger.logWarning("Afaria client library methods couldn't be accessed!");
        } catch (SecurityException e) {
            isAfaria = false;
            if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability() || smpLogger == null)
                MAFLogger.w(LOG_TAG, "Afaria client library security exception!");
            else
                smpLogger.logWarning("Afaria client library security exception!");
        }
    }

    /** Nested class responsible for singleton instance creation/initialization */
    private static class SingletonHolder {
        /**
         * The holder idiom defers construction, and so the library probe, to the first
         * getInstance() call; the JVM class initialization makes this lazy and thread-safe without
         * locking.
         */
        private static AfariaAccessHelper HELPER = new AfariaAccessHelper();
    }

    /** @return AfariaAccessHelper singleton instance */
    public static AfariaAccessHelper getInstance() {
        return SingletonHolder.HELPER;
    }

    /** @return true when Afaria library is present; false if NOT */
    public boolean isAfaria() {
        return isAfaria;
    }

    /**
     * Delegates the responsibility to initialize afaria seed data library
     * 
     * @param context
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public void init(Context context) throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        // Initialize afaria library
        seedInit.invoke(null, context);
    }

    /**
     * Delegates afaria credential holder object creation
     * 
     * @param uName
     * @param pwd
     * @return newly instantiated afaria credential holder object
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public Object createAfariaCredential(String uName, String pwd) throws InstantiationException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        // String.valueOf turns a null user name or password into the text "null" rather than
        // passing null to the constructor.
        return seedCreds.newInstance(String.valueOf(uName), String.valueOf(pwd));
    }

    /**
     * Delegates according afaria library call
     * 
     * @param crd afaria credential holder object
     * @return afaria temporary seed data location
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public String getSeedDataLocation(Object crd) throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        // Retrieve the seed data
        return (String)seedRetrieve.invoke(null, crd);
    }

    /**
     * Delegates according afaria library call
     * 
     * @param pubKey
     * @param priKey
     * @param crd afaria credential holder object
     * @return generated X509 certificate
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public X509Certificate getX509Certificate(RSAPublicKey pubKey, RSAPrivateKey priKey, Object crd)
            throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Retrieve the user certificate
        return (X509Certificate)certRetrieve.invoke(null, pubKey, priKey, crd, null);
    }

    /**
     * Delegates according afaria library call
     * 
     * @param throwable
     * @return afaria SeedDataAPIException error code
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    public int getErrorCode(Throwable throwable) throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException {
        // Retrieve the error code
        return (Integer)getErrorCode.invoke(throwable);
    }

}
