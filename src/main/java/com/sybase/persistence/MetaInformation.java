/*
 * Keeps a vault's bookkeeping values (salts, IV, retry counters, version number, unlock and reset
 * times, timeouts and the password policy) as config entries in a LowLevelStorage. Some are stored
 * in plain form, and the rest go through the EncryptionLayer under caller-supplied keys. The retry
 * limit and count use their own key, derived from the password and the stored entry-key salt.
 * setup must run before any retry parameter is read or written, because only setup and
 * reEncryptAll assign that key. checkProperExistence decides whether the vault is complete and
 * wipes storage that holds only part of a vault.
 */
package com.sybase.persistence;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Iterator;

import javax.crypto.SecretKey;

final class MetaInformation
{
    private static final String NAME_IV_KEY = "ivKey";

    private static final String NAME_SALT_KEY = "saltK";
    private static final String NAME_SALT_VALUE = "saltV";

    private static final String NAME_PREFERRED_DERIVATION_FINGERPRINT = "PreferredDerivationFingerprint";

    private static final String NAME_RETRY_LIMIT = "RetryLimit";
    private static final String NAME_RETRY_COUNT = "RetryCount";

    private static final String NAME_VERSION_NUMBER = "VersionNumber";
    private static final String NAME_LAST_UNLOCK_TIME = "LastUnlockTime";
    private static final String NAME_LAST_PASSWORD_RESET_TIME = "LastPasswordResetTime";
    private static final String NAME_LOCK_TIMEOUT = "LockTimeout";
    private static final String NAME_PASSWORD_TIMEOUT = "PasswordTimeout";

    private static final String NAME_DEFAULT_PASSWORD_ALLOWED = "DefaultPasswordAllowed";
    private static final String NAME_MIN_LENGTH = "MinLength";
    private static final String NAME_HAS_DIGITS = "HasDigits";
    private static final String NAME_HAS_UPPER = "HasUpper";
    private static final String NAME_HAS_LOWER = "HasLower";
    private static final String NAME_HAS_SPECIAL = "HasSpecial";
    private static final String NAME_MIN_UNIQUE_CHARS = "MinUniqueChars";
    private static final String NAME_FINGERPRINT_ALLOWED = "FingerprintAllowed";

    private static final int DEFAULT_RETRY_LIMIT = 0;
    private static final int DEFAULT_RETRY_COUNT = 0;
    private static final int DEFAULT_LAST_UNLOCK = 0;
    private static final int DEFAULT_LAST_PASSWORD_RESET = 0;
    private static final int DEFAULT_LOCK_TIMEOUT = 0;
    private static final int DEFAULT_PASSWORD_TIMEOUT = 0;

    /**
     * Backing store for every parameter; both plain and encrypted parameters end up here, the
     * encrypted ones by way of encryptionLayer.
     */
    private final LowLevelStorage lowLevelStorage;

    /**
     * Stays null until setup or reEncryptAll assigns it, so the retry getters and setters,
     * setPolicy and getPolicy depend on one of them having run first.
     */
    private DataEntryEncryptionKeys retryParameterKeys;

    /**
     * Built once in the constructor around the stored IV; setup later persists this layer's
     * entryKeyIv, so on a fresh vault the IV the layer holds is the one written to storage.
     */
    final EncryptionLayer encryptionLayer;

    /**
     * Reads the IV before the encryption layer exists; for a vault that has never been set up,
     * this read finds no stored value.
     */
    MetaInformation(String vaultId, LowLevelStorage lowLevelStorage)
    {
        this.lowLevelStorage = lowLevelStorage;

        byte[] entryKeyIv = getEntryKeyIv();

        encryptionLayer = new EncryptionLayer(vaultId, entryKeyIv, lowLevelStorage);
    }

    /**
     * Returns true only when the IV and both salts are all stored. Otherwise it returns false, and
     * first deletes the whole storage if any of the three is present or any data entry exists. For
     * example, if the IV and key salt are present but the value salt is missing, everything is
     * deleted; if all three are missing and there are no entries, nothing is touched.
     */
    boolean checkProperExistence()
    {
        byte[] entryKeyIv = getEntryKeyIv();

        byte[] entryKeySalt = getEntryKeySalt();
        byte[] entryValueSalt = getEntryValueSalt();

        if (entryKeyIv == null || entryKeySalt == null || entryValueSalt == null)
        {
            // Passing false as the second argument requests entries without the value salt, which
            // is absent in this branch anyway; only whether any entry exists matters here.
            Iterator<DataEntry> iter = lowLevelStorage.rawEntries(true, false);
            boolean inconsistent;
            try
            {
                inconsistent = entryKeyIv != null || entryKeySalt != null || entryValueSalt != null
                        || iter.hasNext();
            }
            finally
            {
                // The iterator may hold an open resource such as a database cursor, so it is
                // closed even when hasNext throws; a failed close is only logged.
                if (iter instanceof Closeable)
                {
                    try
                    {
                        ((Closeable) iter).close();
                    }
                    catch (IOException e)
                    {
                        Log.e("DataVault", "Unexpected error checking proper data vault existence", e);
                    }
                }
            }

            if (inconsistent)
            {
                Log.w("DataVault", "A halfway-existing data vault is found whose contents are inconsistent.");

                // Removing the partial vault lets a later setup start from empty storage instead
                // of mixing new salts with old entries.
                lowLevelStorage.delete();
            }

            return false;
        }

        return true;
    }

    byte[] getPreferredDerivationFingerprint()
    {
        return getUnencryptedParameter(NAME_PREFERRED_DERIVATION_FINGERPRINT);
    }

    void setPreferredDerivationFingerprint(EncryptionKeyDerivation keyDerivation)
    {
        setUnencryptedParameter(NAME_PREFERRED_DERIVATION_FINGERPRINT, keyDerivation.fingerprint());
    }

    byte[] getEntryKeySalt()
    {
        return getUnencryptedParameter(NAME_SALT_KEY);
    }

    private void setEntryKeySalt(byte[] salt)
    {
        setUnencryptedParameter(NAME_SALT_KEY, salt);
    }

    byte[] getEntryValueSalt()
    {
        return getUnencryptedParameter(NAME_SALT_VALUE);
    }

    private void setEntryValueSalt(byte[] salt)
    {
        setUnencryptedParameter(NAME_SALT_VALUE, salt);
    }

    /**
     * Decrypts with retryParameterKeys rather than the caller's keys, so it works without the
     * vault's data keys; a missing entry yields 0.
     */
    long getRetryLimit()
    {
        byte[] data = getEncryptedParameter(retryParameterKeys, NAME_RETRY_LIMIT);

        return data != null ? LowLevelStorage.entryValueToLong(data) : DEFAULT_RETRY_LIMIT;
    }

    void setRetryLimit(long retryLimit)
    {
        setEncryptedParameter(retryParameterKeys, NAME_RETRY_LIMIT, LowLevelStorage.longToEntryValue(retryLimit));
    }

    long getRetryCount()
    {
        byte[] data = getEncryptedParameter(retryParameterKeys, NAME_RETRY_COUNT);

        return data != null ? LowLevelStorage.entryValueToLong(data) : DEFAULT_RETRY_COUNT;
    }

    void setRetryCount(long retryCount)
    {
        setEncryptedParameter(retryParameterKeys, NAME_RETRY_COUNT, LowLevelStorage.longToEntryValue(retryCount));
    }

    /**
     * Asks the encryption layer whether the version entry can be found using only the given
     * SecretKey.
     */
    boolean isVersionNumberReadable(SecretKey sk)
    {
        return encryptionLayer.containsEntry(sk, NAME_VERSION_NUMBER, 1);
    }

    void setVersionNumber(DataEntryEncryptionKeys keys, long versionNumber)
    {
        setEncryptedParameter(keys, NAME_VERSION_NUMBER, LowLevelStorage.longToEntryValue(versionNumber));
    }

    long getLastUnlockTime(DataEntryEncryptionKeys keys)
    {
        byte[] data = getEncryptedParameter(keys, NAME_LAST_UNLOCK_TIME);

        return data != null ? LowLevelStorage.entryValueToLong(data) : DEFAULT_LAST_UNLOCK;
    }

    void setLastUnlockTime(DataEntryEncryptionKeys keys, long timeStamp)
    {
        setEncryptedParameter(keys, NAME_LAST_UNLOCK_TIME, LowLevelStorage.longToEntryValue(timeStamp));
    }

    long getLastPasswordResetTime(DataEntryEncryptionKeys keys)
    {
        byte[] data = getEncryptedParameter(keys, NAME_LAST_PASSWORD_RESET_TIME);

        return data != null ? LowLevelStorage.entryValueToLong(data) : DEFAULT_LAST_PASSWORD_RESET;
    }

    /**
     * A negative timestamp is stored as null, the same value this class passes elsewhere to remove
     * an encrypted entry; 0 and positive values are stored as longs.
     */
    void setLastPasswordResetTime(DataEntryEncryptionKeys keys, long timeStamp)
    {
        setEncryptedParameter(keys, NAME_LAST_PASSWORD_RESET_TIME,
                timeStamp >= 0 ? LowLevelStorage.longToEntryValue(timeStamp) : null);
    }

    long getLockTimeout(DataEntryEncryptionKeys keys)
    {
        byte[] data = getEncryptedParameter(keys, NAME_LOCK_TIMEOUT);

        return data != null ? LowLevelStorage.entryValueToLong(data) : DEFAULT_LOCK_TIMEOUT;
    }

    void setLockTimeout(DataEntryEncryptionKeys keys, long lockTimeout)
    {
        setEncryptedParameter(keys, NAME_LOCK_TIMEOUT, LowLevelStorage.longToEntryValue(lockTimeout));
    }

    // the policy counts as stored unencrypted once the unencrypted DefaultPasswordAllowed entry exists
    boolean isPolicyStoredUnencrypted()
    {
        byte[] data = getUnencryptedParameter(NAME_DEFAULT_PASSWORD_ALLOWED);

        return data != null;
    }

    /**
     * Moves the policy values from encrypted entries to plain ones; once the plain
     * DefaultPasswordAllowed entry exists, later calls do nothing.
     */
    void ensurePolicyIsStoredUnencrypted(DataEntryEncryptionKeys keys)
    {
        if (isPolicyStoredUnencrypted())
        {
            return;
        }

        // Reading must come before the deletions below: getPolicy still takes the encrypted path
        // here, and setPolicy writes the plain copies plus the encrypted timeouts and the retry
        // limit.
        setPolicy(keys, getPolicy(keys));

        // delete encrypted parameters
        setEncryptedParameter(keys, NAME_DEFAULT_PASSWORD_ALLOWED, null);
        setEncryptedParameter(keys, NAME_MIN_LENGTH, null);
        setEncryptedParameter(keys, NAME_HAS_DIGITS, null);
        setEncryptedParameter(keys, NAME_HAS_UPPER, null);
        setEncryptedParameter(keys, NAME_HAS_LOWER, null);
        setEncryptedParameter(keys, NAME_HAS_SPECIAL, null);
        setEncryptedParameter(keys, NAME_MIN_UNIQUE_CHARS, null);
        setEncryptedParameter(keys, NAME_FINGERPRINT_ALLOWED, null);
    }

    /**
     * Reads each policy field from encrypted or plain entries, depending on which form is stored.
     * Fields with no stored value are left at whatever DVPasswordPolicy holds by default. The
     * fingerprint flag is always read from its plain entry.
     */
    DataVault.DVPasswordPolicy getPolicy(DataEntryEncryptionKeys keys)
    {
        // True when the plain DefaultPasswordAllowed entry is absent, meaning the policy is read
        // from encrypted entries.
        boolean isUnencrypted = !isPolicyStoredUnencrypted();

        // An encrypted-only policy cannot be read without keys, so the result is null rather than
        // a policy filled with defaults.
        if (isUnencrypted && keys == null)
        {
            return null;
        }

        final DataVault.DVPasswordPolicy ret = new DataVault.DVPasswordPolicy();

        // Long values are narrowed to int here and below, so stored values outside the int range
        // would wrap.
        ret.setRetryLimit((int) getRetryLimit());

        // NOTE: Some of these may return null by design, if they were not set at the time of encryption.
        //       We must defer to DVPasswordPolicy to handle default values.
        byte[] data = null;

        data = isUnencrypted ? getEncryptedParameter(keys, NAME_DEFAULT_PASSWORD_ALLOWED)
                : getUnencryptedParameter(NAME_DEFAULT_PASSWORD_ALLOWED);
        if (data != null)
        {
            ret.setIsDefaultPasswordAllowed(LowLevelStorage.entryValueToBoolean(data));
        }

        data = isUnencrypted ? getEncryptedParameter(keys, NAME_MIN_LENGTH)
                : getUnencryptedParameter(NAME_MIN_LENGTH);
        if (data != null)
        {
            ret.setMinLength((int) LowLevelStorage.entryValueToLong(data));
        }

        data = isUnencrypted ? getEncryptedParameter(keys, NAME_HAS_DIGITS)
                : getUnencryptedParameter(NAME_HAS_DIGITS);
        if (data != null)
        {
            ret.setHasDigits(LowLevelStorage.entryValueToBoolean(data));
        }

        data = isUnencrypted ? getEncryptedParameter(keys, NAME_HAS_UPPER)
                : getUnencryptedParameter(NAME_HAS_UPPER);
        if (data != null)
        {
            ret.setHasUpper(LowLevelStorage.entryValueToBoolean(data));
        }

        data = isUnencrypted ? getEncryptedParameter(keys, NAME_HAS_LOWER)
                : getUnencryptedParameter(NAME_HAS_LOWER);
        if (data != null)
        {
            ret.setHasLower(LowLevelStorage.entryValueToBoolean(data));
        }

        data = isUnencrypted ? getEncryptedParameter(keys, NAME_HAS_SPECIAL)
                : getUnencryptedParameter(NAME_HAS_SPECIAL);
        if (data != null)
        {
            ret.setHasSpecial(LowLevelStorage.entryValueToBoolean(data));
        }

        data = isUnencrypted ? getEncryptedParameter(keys, NAME_MIN_UNIQUE_CHARS)
                : getUnencryptedParameter(NAME_MIN_UNIQUE_CHARS);
        if (data != null)
        {
            ret.setMinUniqueChars((int) LowLevelStorage.entryValueToLong(data));
        }

        data = getUnencryptedParameter(NAME_FINGERPRINT_ALLOWED);
        if (data != null)
        {
            ret.setFingerprintEnabled(LowLevelStorage.entryValueToBoolean(data));
        }

        // With plain policy storage and null keys, a policy is still returned, but its expiration
        // and lock timeout are left at their defaults.
        if (keys != null)
        {
            // time-based policy settings are encrypted and only read if the encryption keys are given
            ret.setExpirationDays((int) getPasswordTimeout(keys));

            ret.setLockTimeout((int) getLockTimeout(keys));
        }

        return ret;
    }

    /**
     * Writes every policy field except the timeouts in plain form, which makes
     * isPolicyStoredUnencrypted true afterwards. A null policy is replaced by a default
     * DVPasswordPolicy, and its values are stored.
     */
    void setPolicy(DataEntryEncryptionKeys keys, DataVault.DVPasswordPolicy policy)
    {
        if (policy == null)
        {
            policy = new DataVault.DVPasswordPolicy();
        }

        // Encrypted with retryParameterKeys, so setup must have run before this call.
        setRetryLimit(policy.getRetryLimit());

        setUnencryptedParameter(NAME_DEFAULT_PASSWORD_ALLOWED,
                LowLevelStorage.booleanToEntryValue(policy.getIsDefaultPasswordAllowed()));
        setUnencryptedParameter(NAME_MIN_LENGTH, LowLevelStorage.longToEntryValue(policy.getMinLength()));
        setUnencryptedParameter(NAME_HAS_DIGITS, LowLevelStorage.booleanToEntryValue(policy.getHasDigits()));
        setUnencryptedParameter(NAME_HAS_UPPER, LowLevelStorage.booleanToEntryValue(policy.getHasUpper()));
        setUnencryptedParameter(NAME_HAS_LOWER, LowLevelStorage.booleanToEntryValue(policy.getHasLower()));
        setUnencryptedParameter(NAME_HAS_SPECIAL, LowLevelStorage.booleanToEntryValue(policy.getHasSpecial()));
        setUnencryptedParameter(NAME_MIN_UNIQUE_CHARS,
                LowLevelStorage.longToEntryValue(policy.getMinUniqueChars()));
        setUnencryptedParameter(NAME_FINGERPRINT_ALLOWED,
                LowLevelStorage.booleanToEntryValue(policy.getFingerprintEnabled()));

        // Without keys, the expiration days and lock timeout stored earlier are left unchanged.
        if (keys != null)
        {
            setEncryptedParameter(keys, NAME_PASSWORD_TIMEOUT,
                    LowLevelStorage.longToEntryValue(policy.getExpirationDays()));

            setLockTimeout(keys, policy.getLockTimeout());
        }
    }

    /**
     * For a new or incomplete vault, writes two fresh 32-byte random salts and the layer's IV. In
     * every case it then derives the retry-parameter key from the password and the stored
     * entry-key salt.
     */
    void setup(char[] password, EncryptionKeyDerivation retryParametersKeyDerivation)
    {
        if (!checkProperExistence())
        {
            byte[] entryKeySalt = new byte[32];
            new SecureRandom().nextBytes(entryKeySalt);

            // The key salt must be stored before the call on the last line of this method, because
            // calculateRetryParameterKeys reads it back from storage.
            setEntryKeySalt(entryKeySalt);

            byte[] entryValueSalt = new byte[32];
            new SecureRandom().nextBytes(entryValueSalt);

            setEntryValueSalt(entryValueSalt);

            byte[] entryKeyIv = encryptionLayer.entryKeyIv;

            setEntryKeyIv(entryKeyIv);
        }

        retryParameterKeys = calculateRetryParameterKeys(password, retryParametersKeyDerivation);
    }

    /**
     * Retry parameters are moved first, under keys derived from the password with the old and new
     * derivations. The regular parameters are then moved from oldKeys to dataEntryKeys.
     */
    void reEncryptAll(DataEntryEncryptionKeys oldKeys, DataEntryEncryptionKeys dataEntryKeys,
            char[] password, EncryptionKeyDerivation oldRetryParametersKeyDerivation,
            EncryptionKeyDerivation newRetryParametersKeyDerivation)
    {
        reEncryptRetryParameters(
                password, oldRetryParametersKeyDerivation, newRetryParametersKeyDerivation);

        reEncryptRegularParameters(oldKeys, dataEntryKeys);
    }

    /**
     * The iv for this vault.
     *
     * @return the iv for this vault
     */
    private byte[] getEntryKeyIv()
    {
        return getUnencryptedParameter(NAME_IV_KEY);
    }

    /**
     * Sets the iv for this vault.
     *
     * @param iv
     *         the iv for this vault
     */
    private void setEntryKeyIv(byte[] iv)
    {
        setUnencryptedParameter(NAME_IV_KEY, iv);
    }

    private long getPasswordTimeout(DataEntryEncryptionKeys keys)
    {
        // password timeout is encrypted
        byte[] data = getEncryptedParameter(keys, NAME_PASSWORD_TIMEOUT);

        return data != null ? LowLevelStorage.entryValueToLong(data) : DEFAULT_PASSWORD_TIMEOUT;
    }

    private void reEncryptRetryParameters(char[] password, EncryptionKeyDerivation oldKeyDerivation,
            EncryptionKeyDerivation newKeyDerivation)
    {
        // Both derivations use the same stored entry-key salt; only the derivation settings
        // differ.
        DataEntryEncryptionKeys oldKeys = calculateRetryParameterKeys(password, oldKeyDerivation);

        // The field is switched to the new key before the values are moved, so the retry getters
        // use the new key from here on.
        retryParameterKeys = calculateRetryParameterKeys(password, newKeyDerivation);

        reEncryptConfigValue(NAME_RETRY_LIMIT, oldKeys, retryParameterKeys);
        reEncryptConfigValue(NAME_RETRY_COUNT, oldKeys, retryParameterKeys);
    }

    /**
     * Only the names listed here are moved; any other encrypted entry stays under the old keys.
     */
    private void reEncryptRegularParameters(DataEntryEncryptionKeys oldKeys, DataEntryEncryptionKeys newKeys)
    {
        reEncryptConfigValue(NAME_VERSION_NUMBER, oldKeys, newKeys);
        reEncryptConfigValue(NAME_LAST_UNLOCK_TIME, oldKeys, newKeys);

        reEncryptConfigValue(NAME_DEFAULT_PASSWORD_ALLOWED, oldKeys, newKeys);
        reEncryptConfigValue(NAME_MIN_LENGTH, oldKeys, newKeys);
        reEncryptConfigValue(NAME_HAS_DIGITS, oldKeys, newKeys);
        reEncryptConfigValue(NAME_HAS_UPPER, oldKeys, newKeys);
        reEncryptConfigValue(NAME_HAS_LOWER, oldKeys, newKeys);
        reEncryptConfigValue(NAME_HAS_SPECIAL, oldKeys, newKeys);
        reEncryptConfigValue(NAME_PASSWORD_TIMEOUT, oldKeys, newKeys);
        reEncryptConfigValue(NAME_MIN_UNIQUE_CHARS, oldKeys, newKeys);

        reEncryptConfigValue(NAME_LOCK_TIMEOUT, oldKeys, newKeys);
    }

    private DataEntryEncryptionKeys calculateRetryParameterKeys(char[] password,
            EncryptionKeyDerivation keyDerivation)
    {
        SecretKey retryEncryptionKey = keyDerivation.derive(password, getEntryKeySalt());

        // One derived key serves both roles that DataEntryEncryptionKeys takes.
        return new DataEntryEncryptionKeys(retryEncryptionKey, retryEncryptionKey);
    }

    /**
     * The 1 marks a config entry. The DAO stores it in is_config, and queryAllDataEntries skips
     * rows with that value, so these parameters never count as data entries.
     */
    private byte[] getUnencryptedParameter(String key)
    {
        return lowLevelStorage.loadEntry(key, 1);
    }

    private void setUnencryptedParameter(String key, byte[] value)
    {
        lowLevelStorage.saveEntry(key, value, 1);
    }

    private byte[] getEncryptedParameter(DataEntryEncryptionKeys keys, String key)
    {
        return encryptionLayer.loadAndDecryptEntry(keys, key, 1);
    }

    private void setEncryptedParameter(DataEntryEncryptionKeys keys, String key, byte[] data)
    {
        encryptionLayer.saveAndEncryptEntry(keys, key, data, 1);
    }

    /**
     * Moves one value from oldKeys to newKeys. The copy under oldKeys is removed before the copy
     * under newKeys is written. A name with no value readable under oldKeys is left untouched.
     */
    private void reEncryptConfigValue(String name, DataEntryEncryptionKeys oldKeys,
            DataEntryEncryptionKeys newKeys)
    {
        byte[] data = getEncryptedParameter(oldKeys, name);

        if (data != null)
        {
            setEncryptedParameter(oldKeys, name, null);

            setEncryptedParameter(newKeys, name, data);
        }
    }
}
