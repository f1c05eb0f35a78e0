/*
 * Android data vault backed by a shared SQLite database that is opened by the static init method.
 * The static methods check their arguments, require init to have run, and then hand vault
 * creation, lookup, deletion and existence checks to a lifecycle manager. That manager builds
 * vaults through the private constructor, which wires the vault to AES/CBC/PKCS5Padding, two
 * PBKDF2WithHmacSHA1 key derivations and a storage adapter. The adapter maps save, load and delete
 * calls and transactions onto the DAO for this vault's id.
 */
package com.sybase.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;

public final class PrivateDataVault
        extends DataVault
{
    private static final String ERR_MSG_CONTEXT_MISSING =
            "The context has not been specified. A call to 'PrivateDataVault.init()' is required before " +
                    "anything else. Did you forget to call it?";

    /**
     * Shared by every vault in the process; each vault gets its own DAOs from it, filtered by
     * vault id.
     */
    private static PrivateDataVaultDatabase privateDatabase;

    /**
     * A new vault receives the password with isReopening false; an existing vault is reopened with
     * isReopening true and no password.
     */
    private static final DataVaultLifecycleManager<PrivateDataVault> LIFECYCLE_MANAGER =
            new DataVaultLifecycleManager<PrivateDataVault>()
            {
                @Override
                protected PrivateDataVault initializeNewVault(String vaultId, char[] password)
                {
                    return new PrivateDataVault(vaultId, false, password);
                }

                @Override
                protected PrivateDataVault initializeExistingVault(String vaultId)
                {
                    return new PrivateDataVault(vaultId, true, null);
                }
            };

    /**
     * Only the first call creates the database; later calls, even with another Context, keep the
     * existing one.
     */
    public static synchronized void init(Context context)
    {
        if (privateDatabase == null)
        {
            privateDatabase = new PrivateDataVaultDatabase(context);
        }
    }

    public static synchronized PrivateDataVault createVault(String vaultName, char[] vaultPassword)
    {
        if (vaultName == null)
        {
            // Error code 4 is used for a null name in each public static method here.
            throw new DataVaultException("Invalid parameter", 4);
        }

        // Throws error code 0 until init has been called.
        checkContext();

        return LIFECYCLE_MANAGER.createVault(vaultName, vaultPassword);
    }

    @Deprecated
    public static PrivateDataVault createVault(String vaultName, String password, String confirmPassword)
    {
        // confirmPassword is not used; the password is passed on as char[]
        return createVault(vaultName, password == null ? null : password.toCharArray());
    }

    public static synchronized PrivateDataVault getVault(String vaultName)
    {
        if (vaultName == null)
        {
            throw new DataVaultException("Invalid parameter", 4);
        }

        checkContext();

        return LIFECYCLE_MANAGER.getVault(vaultName);
    }

    public static synchronized void deleteVault(String vaultName)
    {
        if (vaultName == null)
        {
            throw new DataVaultException("Invalid parameter", 4);
        }

        checkContext();

        LIFECYCLE_MANAGER.deleteVault(vaultName);
    }

    public static synchronized boolean vaultExists(String vaultName)
    {
        if (vaultName == null)
        {
            throw new DataVaultException("Invalid parameter", 4);
        }

        checkContext();

        return LIFECYCLE_MANAGER.vaultExists(vaultName);
    }

    private static void checkContext()
    {
        if (privateDatabase == null)
        {
            throw new DataVaultException(ERR_MSG_CONTEXT_MISSING, 0);
        }
    }

    /**
     * Both derivations produce 32 * 8 = 256-bit AES keys with PBKDF2WithHmacSHA1; one uses 1000
     * iterations and the other 10000. The legacy wrapper and the current storage each get their
     * own DAO from the shared database.
     */
    private PrivateDataVault(String id, boolean isReopening, char[] password)
    {
        super(id,
                isReopening,
                password,
                new PrivateDataVaultLegacy(id, privateDatabase.createLegacyDao()),
                "AES/CBC/PKCS5Padding",
                new PrivateLowLevelStorage(id, privateDatabase.createCurrentDao()),
                new EncryptionKeyDerivation(
                        "PBKDF2WithHmacSHA1", 1000, 32 * Byte.SIZE, "AES"),
                new EncryptionKeyDerivation(
                        "PBKDF2WithHmacSHA1", 10000, 32 * Byte.SIZE, "AES"));
    }

    @Override
    DataVaultLifecycleManager<?> getLifecycleManager()
    {
        return LIFECYCLE_MANAGER;
    }

    private static final class PrivateLowLevelStorage extends LowLevelTransactionalStorage
    {
        private final String id;
        private final PrivateDataVaultDao dao;

        private PrivateLowLevelStorage(String id, PrivateDataVaultDao dao)
        {
            this.id = id;
            this.dao = dao;
        }

        @Override
        void begin()
        {
            dao.getDb().beginTransaction();
        }

        @Override
        void commit()
        {
            SQLiteDatabase db = dao.getDb();

            // Marking success before endTransaction makes SQLite keep the changes; rollback calls
            // only endTransaction, so the changes are discarded.
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        @Override
        void rollback()
        {
            dao.getDb().endTransaction();
        }

        @Override
        void saveEntry(String key, byte[] data, int isConfig)
        {
            if (data != null)
            {
                int rows = dao.updateEntry(id, key, data, isConfig);

                if (rows == 0)
                {
                    dao.insertEntry(id, key, data, isConfig);
                }
            }
            else
            {
                dao.deleteEntry(id, key, isConfig);
            }
        }

        @Override
        byte[] loadEntry(String key, int isConfig)
        {
            return dao.queryEntry(id, key, isConfig);
        }

        @Override
        void delete()
        {
            dao.deleteAll(id);
        }

        @Override
        protected Iterator<DataEntry> rawEntries(boolean alsoIncludeNonAlterableEntries, boolean addEntryValueSalt)
        {
            return DataEntryIterator.getRawEntriesFromCursor(dao.queryAllDataEntries(id),
                    alsoIncludeNonAlterableEntries, addEntryValueSalt);
        }
    }
}
