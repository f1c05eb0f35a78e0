/*
 * Stores string values encrypted in a private SharedPreferences file and reads them back.
 * encryptAndStore encrypts with AES-CBC under a fresh IV, puts the IV in front, Base64-encodes the
 * result and saves it under the caller's key; retrieveAndDecrypt reverses these steps. The AES key
 * comes from getAESKey: 64 random bytes made on first use, wrapped with the RSA public key of an
 * AndroidKeyStore pair that getEntry creates on demand, saved Base64-encoded under
 * encryptedAESKey, and hashed with SHA-256 into the 256-bit key that is used. The context and
 * preferences are static, so the constructor must run before any other call, and each new instance
 * replaces them for all instances.
 */
package com.sap.maf.html5.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import static com.sap.maf.html5.android.MAFLogonCoreCDVPlugin.clientLogger;
import static com.sap.maf.html5.android.MAFLogonCoreCDVPlugin.logStackTrace;

/**
 * This class takes any String value and stores it securely in SharedPreferences. First it is encrypted with AES. Then
 * it is saved in SharedPreferences in Base64 format.
 * The AES Key is generated randomly and then ciphered in AndroidKeyStore with a RSA key. It is then also saved in
 * SharedPreferences in Base64 format.
 *
 */
public class KeyStoreEncryption {
// --------------------------- MAIN CLASS ---------------------------
    
    private static final int IV_LENGTH = 16;
    /**
     * Caller values and the wrapped AES key share this file, so encryptedAESKey cannot be used as
     * a caller key.
     */
    private static final String SHARED_PREFERENCES_NAME = "keyStoreEncryptedData";
    /**
     * CBC with PKCS7 padding: the ciphertext is always a whole number of 16-byte blocks, and each
     * encryption needs its own IV.
     */
    private static final String AES_CIPHER = "AES/CBC/PKCS7Padding";
    /**
     * Used to wrap and unwrap the AES key; PKCS#1 v1.5 padding limits the plaintext to the modulus
     * size minus 11 bytes, and the 64-byte raw key must fit in that.
     */
    public static final String RSA_CIPHER = "RSA/ECB/PKCS1Padding";
    /**
     * Only encryptRSA names this provider; decryptRSA lets the platform pick one.
     */
    private static final String CIPHER_PROVIDER = "AndroidOpenSSL";

    /**
     * Static, so every instance shares it and the last constructor call sets it; getEntry needs it
     * to build the key pair spec.
     */
    private static Context context;
    private static SharedPreferences sharedPreferences;

    /**
     * Only stores the context and opens the preferences file; no key is created until the first
     * encrypt or decrypt call reaches getAESKey.
     */
    KeyStoreEncryption(Context context) {
        KeyStoreEncryption.context = context;
        KeyStoreEncryption.sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
    }

// -------------------------- OTHER METHODS --------------------------

    void encryptAndStore(String key, String value) {
        // If encryptAES returns null because the cipher failed, nothing is stored.
        byte[] encrypted = encryptAES(value);
        if (encrypted == null) return;
        String encryptedValue = Base64.encodeToString(encrypted, Base64.DEFAULT);
        // apply() writes asynchronously: the value is visible to getString at once but may reach
        // disk later.
        sharedPreferences.edit().putString(key, encryptedValue).apply();
    }

    /**
     * Returns null both when nothing is stored under key and when decryption fails, so callers
     * cannot tell the two cases apart.
     */
    String retrieveAndDecrypt(String key) {
        String encriptedValue = sharedPreferences.getString(key, null);
        if (encriptedValue != null) {
            // The decoded bytes are the IV followed by the ciphertext, in the layout encryptAES
            // builds.
            return decryptAES(Base64.decode(encriptedValue, Base64.DEFAULT));
        }
        return null;
    }

// -------------------------- PRIVATE METHODS --------------------------

    private byte[] encryptRSA(byte[] text) {
        // Wraps bytes with the public key of the key-store pair. Any failure is logged and gives
        // null, which getAESKey checks before storing anything.
        byte[] data = null;
        KeyStore.PrivateKeyEntry privateKeyEntry = getEntry();
        if (privateKeyEntry == null) return null;
        try {
            Cipher inputCipher = Cipher
                    .getInstance(RSA_CIPHER, CIPHER_PROVIDER);
            // Encrypting needs only the public key, so it is read from the entry's certificate.
            inputCipher.init(Cipher.ENCRYPT_MODE, (RSAPublicKey) privateKeyEntry.getCertificate().getPublicKey());
            data = inputCipher.doFinal(text);
        } catch (InvalidKeyException e) {
            clientLogger.logError("Could not encryptRSA due to InvalidKeyException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (NoSuchAlgorithmException e) {
            clientLogger.logError("Could not encryptRSA due to NoSuchAlgorithmException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (NoSuchPaddingException e) {
            clientLogger.logError("Could not encryptRSA due to NoSuchPaddingException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (IllegalBlockSizeException e) {
            clientLogger.logError("Could not encryptRSA due to IllegalBlockSizeException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (BadPaddingException e) {
            clientLogger.logError("Could not encryptRSA due to BadPaddingException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (NoSuchProviderException e) {
            clientLogger.logError("Could not encryptRSA due to NoSuchProviderException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        }
        return data;
    }

    /**
     * Unwraps with the private key held in AndroidKeyStore. Null means either no key entry or a
     * cipher failure, for example a BadPaddingException when the stored blob was wrapped by a
     * different key pair.
     */
    private byte[] decryptRSA(byte[] text) {
        byte[] data = null;
        KeyStore.PrivateKeyEntry privateKeyEntry = getEntry();
        if (privateKeyEntry == null) return null;
        try {
            Cipher output = Cipher.getInstance(RSA_CIPHER);
            output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

            data = output.doFinal(text);

        } catch (NoSuchAlgorithmException e) {
            clientLogger.logError("Could not decryptRSA due to NoSuchAlgorithmException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (NoSuchPaddingException e) {
            clientLogger.logError("Could not decryptRSA due to NoSuchPaddingException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (InvalidKeyException e) {
            clientLogger.logError("Could not decryptRSA due to InvalidKeyException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (BadPaddingException e) {
            clientLogger.logError("Could not decryptRSA due to BadPaddingException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (IllegalBlockSizeException e) {
            clientLogger.logError("Could not decryptRSA due to IllegalBlockSizeException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        }
        return data;
    }

    /**
     * Uses the default charset, as decryptAES does; the two must agree, or non-ASCII text changes
     * on the round trip.
     */
    private byte[] encryptAES(String text) {
        byte[] data = text.getBytes(Charset.defaultCharset());
        try {
            Cipher c = Cipher.getInstance(AES_CIPHER);
            // No IV is passed, so the cipher makes a random one, and getIV() returns it after
            // init.
            c.init(Cipher.ENCRYPT_MODE, getAESKey());
            // The random IV is stored in front of the ciphered data
            byte[] iv = c.getIV();
            byte[] encryptData = c.doFinal(data);
            // Example: a 5-byte string pads to one 16-byte block, giving 16 + 16 = 32 bytes; a
            // 16-byte string pads to two blocks, giving 16 + 32 = 48 bytes.
            byte[] ivPlusData = new byte[encryptData.length + IV_LENGTH];
            System.arraycopy(iv, 0, ivPlusData, 0, IV_LENGTH);
            System.arraycopy(encryptData, 0, ivPlusData, IV_LENGTH, encryptData.length);
            return ivPlusData;
        } catch (InvalidKeyException e) {
            clientLogger.logError("Could not encryptRSA due to InvalidKeyException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (NoSuchAlgorithmException e) {
            clientLogger.logError("Could not encryptRSA due to NoSuchAlgorithmException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (NoSuchPaddingException e) {
            clientLogger.logError("Could not encryptRSA due to NoSuchPaddingException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (IllegalBlockSizeException e) {
            clientLogger.logError("Could not encryptRSA due to IllegalBlockSizeException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (BadPaddingException e) {
            clientLogger.logError("Could not encryptRSA due to BadPaddingException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        }
        return null;
    }

    /**
     * Expects the layout from encryptAES: a 16-byte IV, then the ciphertext. An input shorter than
     * IV_LENGTH makes the first arraycopy throw an unchecked exception to the caller.
     */
    private String decryptAES(byte[] text) {
        byte[] ivInput = new byte[IV_LENGTH];
        System.arraycopy(text, 0, ivInput, 0, IV_LENGTH);
        Cipher c;
        try {
            c = Cipher.getInstance(AES_CIPHER);
            IvParameterSpec ips = new IvParameterSpec(ivInput);

            // Needs the same key that getAESKey returned when encrypting; if the wrapped key in
            // preferences was replaced, unpadding usually fails with BadPaddingException and null
            // is returned.
            c.init(Cipher.DECRYPT_MODE, getAESKey(), ips);
            // Example: a 32-byte input splits into a 16-byte IV and 16 bytes of ciphertext.
            byte[] dataCiphered = new byte[text.length - IV_LENGTH];
            System.arraycopy(text, IV_LENGTH, dataCiphered, 0, text.length - IV_LENGTH);
            byte[] encodedClearText = c.doFinal(dataCiphered);
            return new String(encodedClearText, Charset.defaultCharset());
        } catch (NoSuchAlgorithmException e) {
            clientLogger.logError("Could not decryptRSA due to NoSuchAlgorithmException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (NoSuchPaddingException e) {
            clientLogger.logError("Could not decryptRSA due to NoSuchPaddingException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (InvalidKeyException e) {
            clientLogger.logError("Could not decryptRSA due to InvalidKeyException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (BadPaddingException e) {
            clientLogger.logError("Could not decryptRSA due to BadPaddingException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (IllegalBlockSizeException e) {
            clientLogger.logError("Could not decryptRSA due to IllegalBlockSizeException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (InvalidAlgorithmParameterException e) {
            clientLogger
                    .logError("Could not decryptRSA due to InvalidAlgorithmParameterException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        }
        return null;
    }

    /**
     * Opens AndroidKeyStore, creates the RSA pair under the alias privateKey on first use, and
     * returns its entry; any failure is logged and gives null. Every RSA operation calls it, so
     * the key store is loaded again each time.
     */
    private KeyStore.PrivateKeyEntry getEntry() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The key store must be loaded before use; AndroidKeyStore needs no stream or
            // password, hence null.
            keyStore.load(null);
            if (!keyStore.containsAlias("privateKey")) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The certificate is valid from now until 100 years ahead.
                end.add(Calendar.YEAR, 100);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias("privateKey")
                        .setSubject(new X500Principal("CN=Kapsel"))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .setSerialNumber(new BigInteger("1234567890"))
                        .build();

                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                kpg.initialize(spec);
                // Generating the pair stores it in the key store; the returned KeyPair is not
                // kept, because the entry is read back below.
                kpg.generateKeyPair();
            }

            // The cast relies on the alias holding a private key entry, which is what the
            // generator above creates.
            return (KeyStore.PrivateKeyEntry) keyStore.getEntry("privateKey", null);
        } catch (IOException e) {
            clientLogger.logError("Could not get key entry due to IOException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (NoSuchAlgorithmException e) {
            clientLogger.logError("Could not get key entry due to NoSuchAlgorithmException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (CertificateException e) {
            clientLogger.logError("Could not get key entry due to CertificateException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (KeyStoreException e) {
            clientLogger.logError("Could not get key entry due to KeyStoreException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (NoSuchProviderException e) {
            clientLogger.logError("Could not get key entry due to NoSuchProviderException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (InvalidAlgorithmParameterException e) {
            clientLogger.logError("Could not get key entry due to InvalidAlgorithmParameterException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } catch (UnrecoverableEntryException e) {
            clientLogger.logError("Could not get key entry due to UnrecoverableEntryException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        }
        return null;
    }

    /**
     * Returns the AES key derived from the stored raw key material, creating and saving that
     * material on the first call. Returns null when the RSA step fails or SHA-256 is not
     * available. Each call repeats the RSA unwrap and the hashing.
     */
    private SecretKey getAESKey() {
        byte[] aesKey = null;
        try {
            String cipheredAESKey = sharedPreferences.getString("encryptedAESKey", null);
            if (cipheredAESKey != null) {
                // If RSA decryption fails, aesKey is null and no key is returned.
                aesKey = decryptRSA(Base64.decode(cipheredAESKey, Base64.DEFAULT));
                if (aesKey == null) return null;
            } else {
                // First use: 64 random bytes are made, wrapped and saved before hashing, so later
                // calls find encryptedAESKey and take the branch above.
                SecureRandom srand = new SecureRandom();
                aesKey = new byte[64];
                srand.nextBytes(aesKey);
                byte[] wrappedKey = encryptRSA(aesKey);
                if (wrappedKey == null) return null;
                cipheredAESKey = Base64.encodeToString(wrappedKey, Base64.DEFAULT);
                // Saved only after wrapping succeeds, so a failed wrap leaves no key stored and
                // the next call tries again.
                sharedPreferences.edit().putString("encryptedAESKey", cipheredAESKey).apply();
            }
            // Hashing turns the 64 raw bytes into 32, the size of a 256-bit AES key; the same raw
            // bytes always give the same key.
            MessageDigest sha = MessageDigest.getInstance("SHA256");
            sha.reset();
            sha.update(aesKey);

            // The digest is computed before the finally block zeroes aesKey, so the wipe does not
            // touch the returned key.
            return new SecretKeySpec(sha.digest(), "AES");
        } catch (NoSuchAlgorithmException e) {
            clientLogger.logError("Could not get AES key entry due to NoSuchAlgorithmException " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } finally {
            // Wipe the raw key material from memory
            if (aesKey != null)
                for (int i = 0; i < aesKey.length; i++) {
                    aesKey[i] = 0;
                }
        }
        return null;
    }
}
