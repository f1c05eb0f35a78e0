/*
 * Generates an RSA key pair, gets a matching client certificate from SeedDataAPI with the
 * credentials typed into ProviderActivity, and keeps it as a PKCS12 keystore inside a
 * password-protected PrivateDataVault. Every field is static, so the context, logger, listener,
 * vault password and current key manager are shared between the provider methods and the static
 * download path that the activity runs on a worker thread. setParameters must run first, because
 * initialize, logging and the shared-preferences flag helpers all use the context and logger it
 * sets. initialize either reports completion at once when the flag says a certificate is stored,
 * or creates a fresh vault with a random password and opens ProviderActivity.
 * downloadAfariaCertificate then builds the key manager, stores it and hands the vault password to
 * the listener, and also the key manager when getCertificate started the flow. Later,
 * getStoredCertificate rebuilds a key manager from the vault.
 */
package com.sap.smp.client.android.afariaprovider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sap.smp.client.android.certificateprovider.CertificateProvider;
import com.sap.smp.client.android.certificateprovider.CertificateProviderException;
import com.sap.smp.client.android.certificateprovider.CertificateProviderListener;
import com.sap.smp.client.android.certificateprovider.CertificateProviderListenerPlus;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sybase.afaria.SeedDataAPI;
import com.sybase.afaria.SeedDataCredentials;
import com.sybase.persistence.DataVault;
import com.sybase.persistence.DataVaultException;
import com.sybase.persistence.PrivateDataVault;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.X509KeyManager;

/**
 * All fields are static, so every instance works on the same context, vault and listener, and a
 * new instance changes nothing.
 */
public class AfariaCertificateProvider implements CertificateProvider {
    
    /**
     * Alias for the single key and certificate, used both in MyX509KeyManager and in the PKCS12
     * keystore saved to the vault.
     */
    private static final String KEY_ALIAS = "mzperx";
    
    public static final String SHARED_PREFS = "provider_preferences";
    
    /**
     * Key of a boolean in the SHARED_PREFS file. storeCertificate sets it to true once both vault
     * values are written, and deleteStoredCertificate sets it to false. initialize reads it to
     * decide whether a download is needed.
     */
    public static final String FLAG_STORED = "initialized";
    
    private static final String LOGGER_ID = "com.sap.smp.client.android.afariaprovider";
    
    private static ClientLogger logger;

    /**
     * Id of the one vault that holds both the keystore and its password, so deleting it removes
     * everything stored.
     */
    private static final String DV_ID = "AfariaCertificateProviderDV";
    
    private static final String PKI_RSA = "RSA";
    
    /**
     * Vault password. It comes from the "dv_pwd" parameter when the vault already exists, or from
     * a new random string in initialize. Clones are handed to the vault and to the listener, so
     * this array itself is never handed out.
     */
    private static char[] dvpwd;
    
    private static CertificateProviderListenerPlus listener;
    
    /**
     * Key manager from the latest successful download. deleteStoredCertificate clears it.
     */
    private static X509KeyManager km;
    
    private static Context ctx;
    
    /**
     * RSA modulus length in bits used by getAfariaCertificate. setParameters can override it
     * through "keysize".
     */
    private static int keySize = 2048;
    
    private static final String ANDROID_KEY_LENGTH = "keysize";
    
    private static final String KEY_DV_PWD = "dv_pwd";
    
    private static final String LISTENER_TYPE_ERROR = "AfariaProvider expects a CertificateProviderListenerPlus instance as callback!";
    
    /**
     * Set at the start of each download. The download and store steps report each caught failure
     * through it rather than by return value.
     */
    private static OnErrorListener onErrorListener;
    
    /**
     * Set by getCertificate: the download hands the key manager to the listener.
     */
    private static boolean handKeyManager;
    
    public static final String VAULT_KEY_KEYSTORE_PASSWORD = "VK_KEYSTORE_PASSWORD";
    
    public static final String VAULT_KEY_KEYSTORE = "VK_KEYSTORE";
    
    /**
     * Callback that receives the exception from each failure caught during a download.
     * ProviderActivity uses it to decide whether to stay open.
     */
    public abstract static class OnErrorListener {
        
        public abstract void onError(Throwable throwable);
    }
    
    public AfariaCertificateProvider() {
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setParameters(Map<Object, Object> parameters) {
        // The context is needed by the logger, the vault and the preferences helpers, so it must
        // be in the map before any other provider call.
        ctx = (Context)parameters.get("androidContext");
        // "keysize" may be an Integer or a String. "4096" gives 4096, and an unparsable string
        // such as "abc" falls back to 2048. Any other type leaves i at -1, so keySize keeps its
        // current value.
        Object obj = parameters.get(ANDROID_KEY_LENGTH);
        if (obj != null) {
            int i = -1;
            if (obj instanceof Integer) {
                i = (Integer) obj;
            } else if (obj instanceof String) {
                i = 2048;
                try {
                    i = Integer.parseInt((String)obj);
                } catch (NumberFormatException ex) {
                    // ignored
                }
            }
            
            // Negative values are ignored, and the previous or default size stays.
            if (i >= 0) {
                keySize = i;
            }
        }
        logger = Supportability.getInstance().getClientLogger(ctx, LOGGER_ID);
        PrivateDataVault.init(ctx);
        // A password is only expected when a vault already exists from an earlier run. Otherwise
        // initialize creates one with a new password.
        boolean b = PrivateDataVault.vaultExists(DV_ID);
        if (b) {
            char[] pw = (char[])parameters.get(KEY_DV_PWD);
            if (pw != null && pw.length > 0) {
                dvpwd = pw;
            }
            else {
                logger.logError("Provider datavault password isn't recieved!");
            } 
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(CertificateProviderListener listener) throws CertificateProviderException {
        // Only the Plus listener has initializationComplete(Map), which delivers the vault
        // password, so other listener types are rejected with an exception.
        if (listener instanceof CertificateProviderListenerPlus) {
            AfariaCertificateProvider.listener = (CertificateProviderListenerPlus)listener;
        }
        else {
            logger.logError(LISTENER_TYPE_ERROR);
            throw new CertificateProviderException(0, LISTENER_TYPE_ERROR);
        }
        if (ctx == null) {
            final String error = "Certificate couldn't be downloaded, context is null!";
            logger.logError(error);
            throw new CertificateProviderException(0, error);
        }
        // With a certificate already stored, completion is reported on a new thread, so the
        // callback never runs inside this call, and no vault or activity is created.
        if (readStoredFlag()) {
            Runnable run = new Runnable() {
                
                /**
                 * {@inheritDoc}
                 */
                @Override
                public void run() {
                    AfariaCertificateProvider.listener.initializationComplete();
                }
            };
            Thread th = new Thread(run);
            th.start();
            return;
        }
        // dvpwd keeps the new password, and createDataVault gets a clone.
        char[] temp = generateRandomString().toCharArray();
        dvpwd = temp;
        try {
            char[] pw = temp.clone();
            createDataVault(ctx, pw);
        } catch (DataVaultException e) {
            final String error = "Internal data vault couldn't be created!";
            logger.logError(error);
            throw new CertificateProviderException(0, error);
        }
        
        // startActivity runs directly on the main thread, or is posted to the main looper when
        // initialize is called from another thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ctx.startActivity(new Intent(ctx, ProviderActivity.class));
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                
                /**
                 * {@inheritDoc}
                 */
                @Override
                public void run() {
                    ctx.startActivity(new Intent(ctx, ProviderActivity.class));
                }
            });
        }
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void getCertificate(CertificateProviderListener listener) {
        if (listener instanceof CertificateProviderListenerPlus) {
            AfariaCertificateProvider.listener = (CertificateProviderListenerPlus)listener;
        }
        else {
            logger.logError(LISTENER_TYPE_ERROR);
            return;
        }
        // Any previous certificate and vault are removed before new input is asked for.
        deleteStoredCertificate();
        if (ctx == null) {
            final String error = "Certificate couldn't be downloaded, context is null!";
            listener.onGetCertificateFailure(0, error);
            logger.logError(error);
            return;
        }
        // initialize recreates the vault for the new certificate and starts the activity; the
        // key manager goes to the listener once the certificate is stored.
        handKeyManager = true;
        try {
            initialize(listener);
        } catch (CertificateProviderException e) {
            handKeyManager = false;
            listener.onGetCertificateFailure(0, e.getMessage());
        }
    }
    
    /**
     * Downloads Afaria certificate synchronously
     */
    @SuppressWarnings("deprecation")
    static void downloadAfariaCertificate(final String username, final String password, OnErrorListener errorListener) {
        // Runs on the activity's background thread. When any step fails, km is null and the
        // provider listener hears nothing; the error listener has already been told.
        onErrorListener = errorListener;
        km = getAfariaCertificate(ctx, username, password);
        if (km != null) {
            storeCertificate();
            Map<Object, Object> map = new HashMap<Object, Object>();
            // The vault password is passed under "dv_pwd", the key setParameters reads, so the
            // caller can supply it again on the next start to unlock the existing vault.
            map.put(KEY_DV_PWD, dvpwd.clone());            
            listener.initializationComplete(map);
            // Only a flow started by getCertificate also receives the key manager. The flag is
            // reset so a later initialize-only download does not send it.
            if (handKeyManager) {
                handKeyManager = false;
                listener.onGetCertificateSuccess(km);
            }
        }
    }
    
    
    /**
     * Stores the certificate in the secure store
     */
    private static void storeCertificate() {
        // Only one chain entry is stored: the leaf certificate from MyX509KeyManager under alias
        // KEY_ALIAS.
        if (km != null) {
            // Only the first, and only, element of the chain is stored, because MyX509KeyManager
            // holds a one-element chain.
            X509Certificate cert = km.getCertificateChain(KEY_ALIAS)[0];
            PrivateKey key = km.getPrivateKey(KEY_ALIAS);
            
            KeyStore keyStore;
            try {
                keyStore = KeyStore.getInstance("PKCS12");
                // Loading with null stream and null password creates an empty keystore to fill.
                keyStore.load(null, null);
                keyStore.setCertificateEntry(KEY_ALIAS, cert);
                // The key entry is added with a null key password. getStoredCertificate passes the
                // keystore password when it recovers the key.
                keyStore.setKeyEntry(KEY_ALIAS, key, null, new Certificate[] { cert });
                
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                
                // The keystore gets its own random password, stored in the vault next to the
                // keystore bytes, so both are needed to read it back.
                String keyStorePassword = generateRandomString();
                char[] kmData = keyStorePassword.toCharArray();
                keyStore.store(baos, kmData);
                
                addDataToSecureStore(VAULT_KEY_KEYSTORE_PASSWORD, keyStorePassword.getBytes("UTF-8"));
                addDataToSecureStore(VAULT_KEY_KEYSTORE, baos.toByteArray());
                // The flag is written only after both vault writes return without throwing. If
                // either throws, the flag stays unchanged and the error listener is called.
                writeStoredFlag(true);
                
            } catch (KeyStoreException e) {
                logger.logError("Error occurred during accessing keystore!", e);
                onErrorListener.onError(e);
            } catch (NoSuchAlgorithmException e) {
                logger.logError("Required algorithm is not available!", e);
                onErrorListener.onError(e);
            } catch (CertificateException e) {
                logger.logError("Exception occurred while loading the certificate from keystore!", e);
                onErrorListener.onError(e);
            } catch (IOException e) {
                logger.logError("Exception occurred while reading keystore from stream", e);
                onErrorListener.onError(e);
            } catch (IllegalAccessException e) {
                logger.logError("Underlying method is inaccessible!", e);
                onErrorListener.onError(e);
            } catch (IllegalArgumentException e) {
                logger.logError("Illegal argument", e);
                onErrorListener.onError(e);
            } catch (InvocationTargetException e) {
                logger.logError("Underlying method raised an exception!", e);
                onErrorListener.onError(e);
            }
        }
    }
    
    /**
     * Main certificate generation method
     */
    private static X509KeyManager getAfariaCertificate(Context ctx,
                                                       String username,
                                                       String password) {
        
        KeyPairGenerator kpg = null;
        X509KeyManager keyManager = null;
        
        try {
            // If RSA is unavailable, kpg stays null and the method returns null after reporting.
            kpg = KeyPairGenerator.getInstance(PKI_RSA);
        } catch (NoSuchAlgorithmException e) {
            logger.logError("Error in initializing KeyPairGenerator", e);
            onErrorListener.onError(e);
        }
        
        if (kpg != null) {
            long lTime = System.currentTimeMillis();
            try {
                kpg.initialize(keySize);
                logger.logDebug("Afaria certificate key size: " +  keySize);
            } catch (InvalidParameterException e) {
                logger.logError(e.getMessage(), e);
                onErrorListener.onError(e);
            }
            KeyPair keyPair = kpg.generateKeyPair();
            
            // Elapsed key-generation time in milliseconds, for the log only.
            long kTime = System.currentTimeMillis() - lTime;
            logger.logInfo("KEY GENERATION: " + kTime);
            
            RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
            RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
            SeedDataAPI.initialize(ctx);
            char[] un = username.toCharArray();
            char[] pw = password.toCharArray();
            SeedDataCredentials credentials;
            // An empty user name or password sends null credentials to SeedDataAPI instead of
            // empty strings.
            if (un == null || pw == null || un.length <= 0 || pw.length <= 0) {
                credentials = new SeedDataCredentials(null, null);
            } else {
                credentials = new SeedDataCredentials(String.valueOf(un), String.valueOf(pw));
            }
            X509Certificate cert = null;
            try {
                // Both halves of the new key pair go to SeedDataAPI. On its exception cert stays
                // null, so no key manager is built and null is returned.
                cert = SeedDataAPI.retrieveUserCertificate(publicKey, privateKey, credentials, null);
            } catch (SeedDataAPI.SeedDataAPIException e) {
                logger.logError(e.getMessage(), e);
                onErrorListener.onError(e);
            }
            if (cert != null) {
                keyManager = new MyX509KeyManager(KEY_ALIAS, privateKey, cert);
            }
        }
        return keyManager;
    }
    
    /**
     * Returns a stored certificate
     */
    @Override
    public X509KeyManager getStoredCertificate() {
        X509KeyManager km = null;
        try {
            // Returns null when the vault is missing, when it is locked with no known password, or
            // when the keystore entry is absent.
            byte[] ba = getDataFromSecureStore(VAULT_KEY_KEYSTORE);
            if (ba == null) {
                
                logger.logError("Key Store array retrieved from secure store, must be not null!");
                
                return null;
            }
            ByteArrayInputStream keyStoreStream = new ByteArrayInputStream(ba);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            
            // The stored keystore password is decoded as UTF-8, matching how storeCertificate
            // encoded it, and is used both to load the store and to recover the key.
            char[] temp = new String(getDataFromSecureStore(VAULT_KEY_KEYSTORE_PASSWORD),
                "UTF-8").toCharArray();
            keyStore.load(keyStoreStream, temp);
            
            X509Certificate cert = (X509Certificate) keyStore.getCertificate(KEY_ALIAS);
            PrivateKey priv = (PrivateKey) keyStore.getKey(KEY_ALIAS, temp);
            km = new MyX509KeyManager(KEY_ALIAS, priv, cert);
            
        } catch (KeyStoreException e) {
            logger.logError("Error occurred during accessing keystore!", e);
        } catch (NoSuchAlgorithmException e) {
            logger.logError("Required algorithm is not available!", e);
        } catch (CertificateException e) {
            logger.logError("Exception occurred while loading the certificate from keystore!", e);
        } catch (IOException e) {
            logger.logError("Exception occurred while reading keystore from stream", e);
        } catch (UnrecoverableKeyException e) {
            logger.logError("KeyStore private key is not recoverable!", e);
        } catch (IllegalArgumentException e) {
            logger.logError("Illegal argument", e);
        } catch (IllegalAccessException e) {
            logger.logError("Underlying method is inaccessible!", e);
        } catch (InvocationTargetException e) {
            logger.logError("Underlying method raised an exception!", e);
        }
        
        // Every caught exception is only logged, so callers just see null and the error listener
        // is not called.
        return km;
    }
    
    /**
     * Deletes a stored certificate from the secure store.
     */
    @Override
    public void deleteStoredCertificate() {
        // Clears the in-memory key manager, the stored flag and the vault. The next initialize
        // therefore creates a new vault and opens the activity again.
        km = null;
        writeStoredFlag(false);
        try {
            if (PrivateDataVault.vaultExists(DV_ID)) {
                PrivateDataVault.deleteVault(DV_ID);
            }
        } catch (IllegalArgumentException e) {
            logger.logError("Illegal secure store access!", e);
            onErrorListener.onError(e);
        }
    }
    
    /**
     * Creates secure store and related data
     */
    private static void createDataVault(Context ctx, char[] pw) throws DataVaultException {
        // The vault gets a default password policy object.
        DataVault.DVPasswordPolicy policy = new DataVault.DVPasswordPolicy();
        PrivateDataVault.init(ctx);
        boolean b = PrivateDataVault.vaultExists(DV_ID);
        // Any existing vault is deleted first, so createVault always starts from an empty store
        // with the new password.
        if (b) {
            PrivateDataVault.deleteVault(DV_ID);
        }
        PrivateDataVault v = PrivateDataVault.createVault(DV_ID, pw);
        v.setPasswordPolicy(policy);
    }
    
    /**
     * Random string for generating password
     */
    private static String generateRandomString() {
        String ret = "";
        try {
            // 32 random bytes are hashed with SHA-256, and the 32-byte digest is hex-encoded into
            // 64 lowercase characters. The result serves as both the vault password and the
            // keystore password.
            SecureRandom rnd = new SecureRandom();
            byte[] seed = new byte[32];
            rnd.nextBytes(seed);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");            
            byte[] digest = messageDigest.digest(seed);
            ret = hexEncode(digest);
            
        } catch (NoSuchAlgorithmException e) {
            logger.logError("No such algorithm", e);             
        }
        
        return ret;
    }
    
    private static String hexEncode(byte[] aInput) {
        StringBuilder result = new StringBuilder();
        char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                         'a', 'b', 'c', 'd', 'e', 'f', };
        // Each byte becomes two characters, high nibble first. For example, byte 0xA7 (-89) gives
        // (b & 0xf0) >> 4 = 10, which is 'a', and b & 0x0f = 7, which is '7', so the output is
        // "a7". The masks remove the sign bits that promotion to int adds.
        for (int idx = 0; idx < aInput.length; ++idx) {
            byte b = aInput[idx];
            result.append(digits[(b & 0xf0) >> 4]);
            result.append(digits[b & 0x0f]);
        }
        return result.toString();
    }
    
    /**
     * Key manager over a single alias, key and one-certificate chain. chooseClientAlias returns
     * that alias whatever the key types or issuers, and the server methods return null, so it only
     * acts on the client side of TLS.
     */
    private static class MyX509KeyManager implements X509KeyManager {
        
        private String alias;
        private Map<String, PrivateKey> pKeys = new HashMap<String, PrivateKey>();
        private Map<String, X509Certificate[]> certChains = new HashMap<String, X509Certificate[]>();
        
        public MyX509KeyManager(String alias, PrivateKey privateKey, X509Certificate cert) {
            this.alias = alias;
            pKeys.put(alias, privateKey);
            certChains.put(alias, new X509Certificate[] { cert });
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            return alias;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return null;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            return certChains.get(alias);
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            // The array is sized to the map, so with one stored key it holds exactly the one
            // alias.
            String[] rc = new String[pKeys.size()];
            Set<String> keys = pKeys.keySet();
            keys.toArray(rc);
            return rc;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public PrivateKey getPrivateKey(String alias) {
            return pKeys.get(alias);
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return null;
        }
    }
    
    /**
     * Returns data from secure store
     */
    private static byte[] getDataFromSecureStore(String key) throws IllegalAccessException,
                                                                    IllegalArgumentException,
                                                                    InvocationTargetException {
        byte[] result = null;
        // Returns null when the vault does not exist, or when it is locked and no password is
        // known. The vault is unlocked with a clone of dvpwd.
        if (PrivateDataVault.vaultExists(DV_ID)) {
            PrivateDataVault v = PrivateDataVault.getVault(DV_ID);
            if (v.isLocked()) {
                if (dvpwd == null) {
                    return null;
                }
                v.unlock(dvpwd.clone());
            }
            result = v.getValue(key);
        }
        return result;
    }
    
    /**
     * Add data into secure store
     */
    private static void addDataToSecureStore(String key, byte[] value) throws IllegalAccessException,
                                                                               IllegalArgumentException,
                                                                               InvocationTargetException {
        // When the vault does not exist the value is dropped without an error. Otherwise it is
        // unlocked with a clone of dvpwd and then written.
        if (PrivateDataVault.vaultExists(DV_ID)) {
            
            PrivateDataVault v = PrivateDataVault.getVault(DV_ID);
            if (v.isLocked()) {
                v.unlock(dvpwd.clone());
            }
            v.setValue(key, value);
        }
    }
    
    /**
     * Stores a boolean flag into shared_prefs
     */
    private static void writeStoredFlag(boolean initialized) {
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(FLAG_STORED, initialized);
        // commit writes synchronously, so the flag is on disk before the caller goes on.
        ed.commit();
    }
    
    /**
     * Reads a boolean flag from shared_prefs
     */
    private static boolean readStoredFlag() {
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        // Returns false when the flag has never been written, such as on a first run.
        return prefs.getBoolean(FLAG_STORED, false);
    }
}
