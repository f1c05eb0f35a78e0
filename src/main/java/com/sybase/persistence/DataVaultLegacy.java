/*
 * Reads and unlocks a vault kept in an older storage format so its entries, retry counters and
 * password policy can be migrated. On construction it derives a retry key from the id alone and
 * loads the encrypted password check value. unlock derives a candidate key from password and salt
 * and keeps it in encryptionKey only if it decrypts the check value correctly. Entry retrieval,
 * last unlock time and most policy settings need that key, while retry count and limit use the
 * retry key and work before unlocking.
 */
package com.sybase.persistence;

import android.database.Cursor;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/// Older versions of Secure Data Vault used a different storage format.
/// This class implements a support for migration of data from the old storage format to the new one.
abstract class DataVaultLegacy implements ILegacyDataVault
{
    protected static final byte[] INIT_VECTOR = new byte[16];   // filled with zeroes

    /**
     * Shared by all instances; deriveEncryptionKey synchronizes on it because a MessageDigest
     * keeps state between update and digest calls.
     */
    protected static final MessageDigest MESSAGE_DIGEST;
    /**
     * Expected plaintext of the stored check value: a candidate key is valid only when decryption
     * yields exactly these bytes.
     */
    protected static final byte[] PASSWORD_CHECK_VALUE;

    static
    {
        try
        {
            MESSAGE_DIGEST = MessageDigest.getInstance("SHA-256");
            PASSWORD_CHECK_VALUE = "{32106045-CE45-4c9f-A0D4-DB645755D697}".getBytes(Charset.forName("UTF-8"));
        }
        catch (Exception in_cause)
        {
            throw new ExceptionInInitializerError(in_cause);
        }
    }


    private static byte[] charToByteArray(char[] in_chars)
    {
        CharBuffer charBuffer = CharBuffer.wrap(in_chars);
        ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);
        // The encoder's backing array may be longer than the encoded text, so only the bytes from
        // position to limit are copied.
        return Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
    }


    /**
     * Plaintext names of config entries; storage finds an entry by the hex-encoded encryption of
     * its name, see getConfigValue.
     */
    private final static String NAME_CHECK_VALUE = "CheckValue";
    private final static String NAME_RETRY_COUNT = "RetryCount";
    private final static String NAME_RETRY_LIMIT = "RetryLimit";
    private final static String NAME_LAST_UNLOCK_TIME = "LastUnlockTime";

    //Password policy constants
    private final static String NAME_DEFAULT_PASSWORD_ALLOWED = "DefaultPasswordAllowed";
    private final static String NAME_MIN_LENGTH = "MinLength";
    private final static String NAME_HAS_DIGITS = "HasDigits";
    private final static String NAME_HAS_UPPER = "HasUpper";
    private final static String NAME_HAS_LOWER = "HasLower";
    private final static String NAME_HAS_SPECIAL = "HasSpecial";
    private final static String NAME_PASSWORD_TIMEOUT = "PasswordTimeout";
    private final static String NAME_MIN_UNIQUE_CHARS = "MinUniqueChars";
    private final static String NAME_LOCK_TIMEOUT = "LockTimeout";

    /**
     * Combined with the id to derive retryKey, which needs no user password, so retry counts can
     * be read and updated before a successful unlock.
     */
    private final static String PASSWORD_FOR_RETRY_COUNTS = "{DDB45DB3-2637-4dd1-9031-00113148FE44}";
    private final static String SALT_FOR_RETRY_COUNTS = "{C33149A9-AF63-4ba9-838B-4D2AB4775BAA}";


    /**
     * Fallback used when no password or an empty one is given; it depends only on the vault id,
     * and autoComputeSalt works the same way for the salt.
     */
    private static char[] autoComputePassword(String in_id)
    throws DataVaultException
    {
        return ("!j2H^K)y3i&L5h@6#" + in_id).toCharArray();
    }


    private static char[] autoComputeSalt(String in_id)
    throws DataVaultException
    {
        return ("*9yG4n#(2nXY$-3o" + in_id).toCharArray();
    }

    
    DataVaultLegacy(String in_id, LegacyLowLevelStorage in_legacyLowLevelStorage)
    {
        id = in_id;
        legacyLowLevelStorage = in_legacyLowLevelStorage;

        if (legacyLowLevelStorage.exists())
        {
            retryKey = deriveEncryptionKey(
                            (in_id + PASSWORD_FOR_RETRY_COUNTS).toCharArray(),
                            SALT_FOR_RETRY_COUNTS.toCharArray()
                            );

            // One CFB cipher without padding serves every encryption and decryption of this vault,
            // always with INIT_VECTOR.
            encryptionHelper = new EncryptionHelper("AES/CFB/NoPadding");

            byte[] encryptedPasswordCheckValue = legacyLowLevelStorage.loadConfigEntry(
                        encryptionHelper.encryptWithExternalIv(
                                retryKey,
                                INIT_VECTOR,
                                NAME_CHECK_VALUE
                                )
                        );

            // Storage without a check value offers nothing to validate a password against, so it
            // is deleted.
            if (encryptedPasswordCheckValue == null)
                legacyLowLevelStorage.delete();

            this.encryptedPasswordCheckValue = encryptedPasswordCheckValue;
        }
        else
        {
            retryKey = null;
            encryptionHelper = null;
            encryptedPasswordCheckValue = null;
        }
    }


    // ILegacyDataVault

    @Override
    public final boolean isLegacyVaultPresent()
    {
        return legacyLowLevelStorage.exists();
    }


    @Override
    public final boolean canBeOpenedWithDefaultPassword()
    {
        // Null password and salt make deriveEncryptionKey fall back to the id-based defaults; the
        // key is only tested, not stored.
        SecretKey candidateKey = deriveEncryptionKey(null, null);
        return isKeyValid(candidateKey);
    }


    @Override
    public final boolean unlock(char[] in_password, char[] in_salt)
    {
        SecretKey candidateKey = deriveEncryptionKey(in_password, in_salt);

        if (isKeyValid(candidateKey))
        {
            encryptionKey = candidateKey;
            return true;
        }

        // Example: with a limit of 3 and a stored count of 3, the new count 4 exceeds the limit
        // and the vault is deleted. A limit of 0 disables deletion, so only the count grows.
        long retryCount = getRetryCount() + 1;
        int retryLimit = getRetryLimit();

        if ((retryLimit > 0) && (retryCount > retryLimit))
            delete();
        else
            setRetryCount(retryCount);

        return false;
    }


    @Override
    public final Iterator<DataEntry> retrieveAllDataEntries()
    {
        // Requires a successful unlock first, since each row is decrypted with encryptionKey.
        final Cursor cursor = legacyLowLevelStorage.allDataEntries();

        return new Iterator<DataEntry>()
                {
                    @Override
                    public boolean hasNext()
                    {
                        return m_bNext;
                    }


                    @Override
                    public DataEntry next()
                    {
                        if (!hasNext())
                            throw new NoSuchElementException();

                        try
                        {
                            // Keys are stored as hex text and values as raw blobs, both decrypted
                            // with the fixed IV; the type column is read without decryption.
                            String key = encryptionHelper.decryptWithExternalIv(
                                    encryptionKey,
                                    INIT_VECTOR,
                                    cursor.getString(0)
                                    );

                            byte[] value = encryptionHelper.decryptWithExternalIv(
                                                            encryptionKey,
                                                            INIT_VECTOR,
                                                            cursor.getBlob(1)
                                                            );

                            int type = cursor.getInt(2);

                            return new DataEntry(key, value, type);
                        }
                        finally
                        {
                            if (!(m_bNext = cursor.moveToNext()))
                                cursor.close();
                        }
                    }


                    private boolean m_bNext;

                    {
                        // Runs when the anonymous iterator is built: it moves to the first row and
                        // closes the cursor at once if there are none.
                        if (!(m_bNext = cursor.moveToFirst()))
                            cursor.close();
                    }
                };
    }


    @Override
    public final Long getRetryCount()
    {
        // Retry counters use retryKey, so they can be read without the user's password; a missing
        // entry reads as 0.
        return getConfigValue(NAME_RETRY_COUNT, 0, retryKey);
    }


    @Override
    public final int getRetryLimit()
    {
        // The stored long is cast to int; 0, which is also the default, means unlock never
        // deletes.
        return (int)(getConfigValue(NAME_RETRY_LIMIT, 0, retryKey));
    }


    @Override
    public final Long getLastUnlockTime()
    {
        return getConfigValue(NAME_LAST_UNLOCK_TIME, 0, encryptionKey);
    }


    @Override
    public DataVault.DVPasswordPolicy getPasswordPolicy()
    {
      // Each setting defaults to 0 when absent, and flags count as true when nonzero. All settings
      // but the retry limit need encryptionKey, so call this after unlock.
      DataVault.DVPasswordPolicy old_policy = new DataVault.DVPasswordPolicy();
      old_policy.setRetryLimit(getRetryLimit());
      old_policy.setIsDefaultPasswordAllowed(getConfigValue(NAME_DEFAULT_PASSWORD_ALLOWED, 0, encryptionKey) != 0L);
      old_policy.setMinLength((int)(getConfigValue(NAME_MIN_LENGTH, 0, encryptionKey)));
      old_policy.setHasDigits(getConfigValue(NAME_HAS_DIGITS, 0, encryptionKey) != 0L);
      old_policy.setHasUpper(getConfigValue(NAME_HAS_UPPER, 0, encryptionKey) != 0L);
      old_policy.setHasLower(getConfigValue(NAME_HAS_LOWER, 0, encryptionKey) != 0L);
      old_policy.setHasSpecial(getConfigValue(NAME_HAS_SPECIAL, 0, encryptionKey) != 0L);
      old_policy.setExpirationDays((int)(getConfigValue(NAME_PASSWORD_TIMEOUT, 0, encryptionKey)));
      old_policy.setMinUniqueChars((int)(getConfigValue(NAME_MIN_UNIQUE_CHARS, 0, encryptionKey)));
      old_policy.setLockTimeout((int)(getConfigValue(NAME_LOCK_TIMEOUT, 0, encryptionKey)));
        
      return old_policy;
    }


    @Override
    public final void delete()
    {
        legacyLowLevelStorage.delete();
    }


    private void setRetryCount(long in_value)
    {
        setConfigValue(NAME_RETRY_COUNT, in_value, retryKey);
    }


    private final SecretKey deriveEncryptionKey(char[] in_password, char[] in_salt)
    throws DataVaultException
    {
        if ((in_password == null) || (in_password.length == 0))
            in_password = autoComputePassword(id);

        if ((in_salt == null) || (in_salt.length == 0))
            in_salt = autoComputeSalt(id);

        // The key is the SHA-256 digest of the password followed by the salt.
        synchronized (MESSAGE_DIGEST)
        {
            MESSAGE_DIGEST.reset();
            MESSAGE_DIGEST.update(charToByteArray(in_password));
            MESSAGE_DIGEST.update(charToByteArray(in_salt));
            // The 32-byte SHA-256 digest is used directly as a 256-bit AES key.
            return new SecretKeySpec(MESSAGE_DIGEST.digest(), "AES");
        }
    }


    private boolean isKeyValid(SecretKey in_keyToCheck)
    throws DataVaultException
    {
        try
        {
            // In CFB mode without padding, a wrong key usually decrypts to other bytes rather than
            // failing, so this comparison is what rejects it.
            return Arrays.equals(
                    encryptionHelper.decryptWithExternalIv(in_keyToCheck, INIT_VECTOR, encryptedPasswordCheckValue),
                    PASSWORD_CHECK_VALUE
                    );
        }
        catch (DataVaultException ignore)
        {
            // The key was invalid.
            return false;
        }
    }


    private long getConfigValue(String in_name, long in_defaultValue, SecretKey in_encryptionKey)
    {
        // Because the IV is fixed, encrypting a name under a given key always yields the same hex
        // string, which is what makes it usable as a lookup key.
        byte[] encrypted_value = legacyLowLevelStorage.loadConfigEntry(
                encryptionHelper.encryptWithExternalIv(in_encryptionKey, INIT_VECTOR, in_name)
                );

        if (encrypted_value == null)
            return in_defaultValue;
        else
        {
            byte[] decrypted_value = encryptionHelper.decryptWithExternalIv(in_encryptionKey, INIT_VECTOR, encrypted_value);
            // Values are decimal text; for example the bytes of "3" parse to 3L. Non-numeric
            // content makes parseLong throw NumberFormatException.
            return Long.parseLong(new String(decrypted_value, Charset.forName("UTF-8")));
        }
    }


    private void setConfigValue(String in_name, long in_value, SecretKey in_encryptionKey)
    {
        // Mirrors getConfigValue: the value is written as UTF-8 decimal text under the encrypted
        // name, so a later read with the same key finds it.
        byte[] encrypted_value = encryptionHelper.encryptWithExternalIv(
                                        in_encryptionKey,
                                        INIT_VECTOR,
                                        Long.toString(in_value).getBytes(Charset.forName("UTF-8"))
                                        );

        legacyLowLevelStorage.saveConfigEntry(
                encryptionHelper.encryptWithExternalIv(in_encryptionKey, INIT_VECTOR, in_name),
                encrypted_value
                );
    }


    protected final EncryptionHelper encryptionHelper;
    protected final String id;
    /**
     * Null until unlock succeeds, which is why it is not final.
     */
    protected SecretKey encryptionKey;

    private final LegacyLowLevelStorage legacyLowLevelStorage;
    private final byte[] encryptedPasswordCheckValue;
    protected final SecretKey retryKey;
}
