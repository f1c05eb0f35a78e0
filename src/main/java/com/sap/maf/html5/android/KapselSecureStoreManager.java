package com.sap.maf.html5.android;

import android.content.Context;

import com.sybase.persistence.DataVault;
import com.sybase.persistence.DataVaultException;
import com.sybase.persistence.PrivateDataVault;

import java.nio.charset.Charset;
import java.util.Set;

/*
 * Singleton wrapper around the application's PrivateDataVault (the Kapsel secure store).
 */
public class KapselSecureStoreManager
{

    private static final String LOG_TAG = "KAPSEL_SECURE_STORE_MANAGER";

    private boolean changePasscodeInitialized = false;

    private int changePasscodeRetryCount;

    /*
     * The data vault currently associated with this manager.
     */
    private PrivateDataVault dataVault = null;

    private String vaultId;

    /**
     * This variable will be used to set the lock timeout for data vault when the application is in background. Actual
     * data vault currently associated with this manager will also be locked after this much period of time when the
     * application is in background.
     */
    private int vaultTimeout = DEFAULT_TIMEOUT;

    /**
     * Indicates whether application is in foreground or background, the value will be set appropriately in
     * setAppInForeground() and setAppInBackground() functions.
     */
    private boolean isInForeground = false;

    /**
     * Stores whether the currently associated data vault with this manager has to be hidden from all other MAF classes.
     * Set to true only for temporary vault intialization that is meant to be over written at a latter stage of
     * execution.
     */
    private boolean hideVaultFromAppState = false;

    /**
     * Salt used together with a non-default passcode when creating, unlocking or changing the password of the vault.
     */
    private static final String KAPSEL_LOGON_MANAGER_VAULT_SALT = "KAPSEL_LOGON_MANAGER_VAULT_SALT";

    private KapselSecureStoreManager() {
    }

    /**
     * Never assigned in this class, so it stays 0 unless set elsewhere in the package; a zero
     * timeout makes setAppInBackground lock the vault at once.
     */
    static int DEFAULT_TIMEOUT;

    private static KapselSecureStoreManager _instance = null;

    /**
     * Returns the single instance of this manager, creating it on first use.
     */
    public static synchronized KapselSecureStoreManager getInstance()
    {
        // getInstance is synchronized so that concurrent first calls still create exactly one
        // instance.
        if (KapselSecureStoreManager._instance == null)
        {
            KapselSecureStoreManager._instance = new KapselSecureStoreManager();
        }
        return KapselSecureStoreManager._instance;

    }

    /** Creates a new datavault for the given user.
     * 
     * @param passcode is the passcode used to access data vault.
     * @param vaultId is the unique vault identifier required to create a datavault. It should not be {@code null}.
     * @throws DataVaultException if the vault cannot be created or {@code vaultId} is {@code null}.
     */

    public void createStore( String passcode, String vaultId )
            throws DataVaultException
    {
        // If the temporary vault set up in init() is in use, its contents are moved into the real vault.

        if (this.vaultId != null && this.vaultId.equals( vaultId + "temp" ))
        {
            if (dataVault == null)
            {
                dataVault = PrivateDataVault.getVault( vaultId + "temp" );
            }
            // Keeps a handle on the temporary vault so its entries can still be read after
            // dataVault points at the new vault.
            PrivateDataVault originalDV = dataVault;
            // The new vault gets the default passcode; a real passcode is applied afterwards by
            // the hideVaultFromAppState branch below, which calls changeApplicationPassword and
            // then unlockStore.
            dataVault = PrivateDataVault.createVault( vaultId, null );

            //Unlocking the temporary vault before copying the values.
            originalDV.unlock( null );

            //Copying all the elements from original data vault which uses default passcode.
            DataVault.DVDataName[] dvDataName = originalDV.getDataNames();

            //Copying all the values created before the new passcode is provided.
            for (int i = 0; i < dvDataName.length; i++)
            {
                String key = dvDataName[i].getName();
                // Type 3 entries are copied as binary values, all others as strings.
                if (dvDataName[i].getType() == 3)
                {
                    dataVault.setValue( key, originalDV.getValue( key ) );
                }
                else
                {
                    dataVault.setString( key, originalDV.getString( key ) );
                }
            }
            //Let's delete the temporary vault rather than locking it.
            PrivateDataVault.deleteVault( vaultId + "temp" );

            //From now on the real vault is used.
            this.vaultId = vaultId;
        }

        // Reached right after the temporary vault has been migrated: the new vault still uses the
        // default passcode, so the passcode is changed instead of creating yet another vault, and
        // the method returns before the creation code below.
        if (hideVaultFromAppState && this.vaultId != null
                && this.vaultId.equals( vaultId ))
        {
            //Changing password for the original vault
            changeApplicationPassword( null, passcode );
            // Cleared before unlocking so isStoreAvailable reports the vault once it is in real
            // use, even if the unlock then throws.
            hideVaultFromAppState = false;
            unlockStore( passcode );
            return;
        }

        // Checked only after the migration and passcode-change branches, which compare against
        // this.vaultId and never match a null id.
        if (null == vaultId)
        {
            MAFLogonCoreCDVPlugin.clientLogger
                    .logError( "Create store was called with null id!" );
            throw new DataVaultException(
                "Create store was called with null id!",
                4 );
        }

        this.vaultId = vaultId;
        // A null passcode means the default passcode, which is used without the salt; the same
        // pairing is needed in unlockStore and changeApplicationPassword.
        if (passcode == null)
        {
            // If default passcode should be used don't supply the private KAPSEL specific salt
            // Create a new vault using default passcode.

            dataVault = PrivateDataVault.createVault( vaultId, null, null );
            dataVault.unlock( null, null );
        }
        else
        {
            // Create a new vault using the given passcode and the MAF LogonManager salt

            dataVault = PrivateDataVault.createVault( vaultId, passcode,
                KAPSEL_LOGON_MANAGER_VAULT_SALT );

            // Unlock the vault with the same passcode and salt.
            dataVault.unlock( passcode, KAPSEL_LOGON_MANAGER_VAULT_SALT );
        }
    }

    /**
     * 
     * Removes the datavault currently associated with this manager, if it exists.
     * 
     * @throws DataVaultException
     */

    public void removeStore() throws DataVaultException
    {
        if (this.vaultId != null)
        {
            // If the vault no longer exists, dataVault and vaultId are kept as they are.
            if (PrivateDataVault.vaultExists( vaultId ))
            {
                PrivateDataVault.deleteVault( vaultId );
                MAFLogonCoreCDVPlugin.clientLogger
                        .logInfo( "removeStore: Vault is removed!" );
                dataVault = null;
                this.vaultId = null;
            }
            else
            {
                MAFLogonCoreCDVPlugin.clientLogger
                        .logWarning( "removeStore: No vault, so nothing is removed!" );
            }
        }
        else
        {
            MAFLogonCoreCDVPlugin.clientLogger
                    .logWarning( "removeStore: null vault id!" );
        }
    }

    /**
     * 
     * Deletes all the values inside the datavault except those whose names are in the given set. The data vault is
     * NOT locked automatically.
     * 
     * @throws DataVaultException if the vault is locked or doesn't exist.
     */

    public void deleteAll( Set<String> retainSet ) throws DataVaultException
    {
        // Each value not listed in retainSet is deleted individually from the unlocked vault.
        if (null == dataVault)
        {
            MAFLogonCoreCDVPlugin.clientLogger
                    .logError( "No vault is present, cannot deleteAll." );
            throw new DataVaultException(
                "No vault is present, cannot deleteAll.",
                3 );
        }
        if (dataVault.isLocked())
        {
            MAFLogonCoreCDVPlugin.clientLogger
                    .logError( "Vault is locked, cannot deleteAll." );
            throw new DataVaultException( "Vault is locked, cannot deleteAll.",
                8 );
        }

        DataVault.DVDataName[] names = dataVault.getDataNames();
        // An empty or missing list of names leaves the vault unchanged.
        if (names != null)
        {
            for (DataVault.DVDataName name : names)
            {
                // Names are compared exactly; a null retainSet throws NullPointerException as soon
                // as the vault holds any entry.
                if (!retainSet.contains( name.getName() ))
                {
                    dataVault.deleteValue( name.getName() );
                }

            }

        }

    }

    /**
     * Opens the datavault for read/write operations and marks the application as being in the foreground.
     * 
     * @param passcode the passcode for opening the vault.
     * @throws DataVaultException if the vault doesn't exist or cannot be unlocked.
     */
    public void unlockStore( String passcode ) throws DataVaultException
    {
        if (null == dataVault)
        {
            MAFLogonCoreCDVPlugin.clientLogger.logError( "Vault doesn't exist!" );
            throw new DataVaultException( "Vault doesn't exist!",
                3 );
        }
        try
        {
            // The unlock arguments have to match how the vault was created: salted for a real
            // passcode, both null for the default one.
            if (getPwdOn())
            {
                dataVault.unlock( passcode, KAPSEL_LOGON_MANAGER_VAULT_SALT );
            }
            else
            {
                dataVault.unlock( null, null );
            }
        }
        catch (DataVaultException e)
        {
            String errorCode = String.valueOf( e.getErrorCode() );
            // A passcode policy error leaves no usable vault state; clearing both fields makes a
            // later init() with the same id run in full instead of returning early.
            boolean isPasscodeError = errorCode.equals( MAFLogonCoreCDVPlugin.UNLOCK_PASSCODE_POLICY_ERROR );
            if (isPasscodeError)
            {
                //resetting the variables to retry open operation after user correct passcode.
                dataVault = null;
                vaultId = null;
            }
            throw e;
        }
        // The vault is only marked as in the foreground after a successful unlock; a failed unlock
        // throws before this point.
        setAppInForeground();
    }

    /**
     * 
     * Closes the datavault. The call is ignored if the datavault is already locked.
     * 
     * @throws DataVaultException
     */

    public void lockStore() throws DataVaultException
    {
        // The "lock()" method locks a data vault and writes the contents to disk.

        if (null != dataVault && !dataVault.isLocked())
        {
            dataVault.lock();
        }
    }

    /**
     * Checks if a secure store for the application exists.
     * 
     * @return true if the store exists and is not hidden from the application state.
     */

    public boolean isStoreAvailable()
    {
        boolean isStoreAvl = false;
        try
        {
            // A vault kept hidden during temporary initialisation is reported as unavailable until
            // createStore has turned it into the real vault.
            if (!hideVaultFromAppState && PrivateDataVault.vaultExists( vaultId ))
            {
                isStoreAvl = true;
            }
        }
        catch (DataVaultException exception)
        {
            // Any error while checking existence is treated as "no store".
            isStoreAvl = false;
        }
        return isStoreAvl;
    }

    /** Returns whether the store is opened or not */
    public boolean isStoreOpen() throws DataVaultException
    {
        return null != dataVault && !dataVault.isLocked();
    }

    /**
     * 
     * Adds the given value with the given name in secure store. If the key already exists, its value is overwritten.
     * 
     * @param key the name of the value.
     * @param value the value to be added in string format.
     * @throws DataVaultException
     */

    public void addDataToStore( String key, String value )
            throws DataVaultException
    {
        // The appropriate "setXXX()" methods set the value of the specified name in the vault. Names can be any text
        // string. If a name already exists in the vault, its value is overwritten.

        if (null == dataVault)
        {
            MAFLogonCoreCDVPlugin.clientLogger.logError( "No vault is present!" );
            throw new DataVaultException( "No vault is present!",
                3 );
        }
        if (dataVault.isLocked())
        {
            MAFLogonCoreCDVPlugin.clientLogger.logError( "Vault is locked!" );
            throw new DataVaultException( "Vault is locked!",
                8 );
        }
        // The null check covers the value as well as the key, although the message names only the
        // key.
        if (null == key || null == value)
        {
            MAFLogonCoreCDVPlugin.clientLogger.logError( "Invalid key (null)!" );
            throw new DataVaultException( "Invalid key (null)!",
                4 );

        }
        // Strings are stored as bytes in the platform default charset; getDataFromStore decodes
        // them with the same charset, so both must run with the same default.
        dataVault.setValue( key, value.getBytes( Charset.defaultCharset() ) );
        // Note this doesn't necessarily lock the database, we should call lockstore as often as possible
    }

    /**
     * 
     * Gets the value with the specified name in secure store.
     * 
     * @param key the name of the value being retrieved.
     * @return the value of the described name, or {@code null} if there is none.
     * @throws DataVaultException
     */

    public String getDataFromStore( String key ) throws DataVaultException
    {
        // The appropriate "getXXX()" methods get the value of the specified name from the vault.

        if (null == dataVault)
        {
            MAFLogonCoreCDVPlugin.clientLogger.logError( "No vault is present!" );
            throw new DataVaultException( "No vault is present!",
                3 );
        }
        if (dataVault.isLocked())
        {
            MAFLogonCoreCDVPlugin.clientLogger.logError( "Vault is locked!" );
            throw new DataVaultException( "Vault is locked!",
                8 );
        }
        byte[] data = dataVault.getValue( key );
        return data == null ? null : new String( data, Charset.defaultCharset() );
    }

    /**
     * 
     * Adds the given value with the given name in secure store. If the key already exists, its value is overwritten.
     * 
     * @param key the name of the value.
     * @param value the value to be added in byte format.
     * @throws DataVaultException
     */

    public void addDataToStore( String key, byte[] value )
            throws DataVaultException
    {
        // The appropriate "setXXX()" methods set the value of the specified name in the vault. Names can be any text
        // string. If a name already exists in the vault, its value is overwritten.

        if (null == dataVault)
        {
            MAFLogonCoreCDVPlugin.clientLogger.logError( "No vault is present!" );
            throw new DataVaultException( "No vault is present!",
                3 );
        }
        if (dataVault.isLocked())
        {
            MAFLogonCoreCDVPlugin.clientLogger.logError( "Vault is locked!" );
            throw new DataVaultException( "Vault is locked!",
                8 );
        }
        // Only the key is checked here; a null byte array is passed through to the vault.
        if (null == key)
        {
            MAFLogonCoreCDVPlugin.clientLogger.logError( "Invalid key (null)!" );
            throw new DataVaultException( "Invalid key (null)!",
                4 );

        }
        dataVault.setValue( key, value );
        // Note this doesn't necessarily lock the database, we should call lockstore as often as possible
    }

    /**
     * 
     * Gets the value with the specified name in secure store.
     * 
     * @param key the name of the value being retrieved.
     * @return the value of the described name, or {@code null} if there is none.
     * @throws DataVaultException
     */

    public byte[] getByteDataFromStore( String key ) throws DataVaultException
    {
        // The appropriate "getXXX()" methods get the value of the specified name from the vault.

        if (null == dataVault)
        {
            MAFLogonCoreCDVPlugin.clientLogger.logError( "No vault is present!" );
            throw new DataVaultException( "No vault is present!",
                3 );
        }
        if (dataVault.isLocked())
        {
            MAFLogonCoreCDVPlugin.clientLogger.logError( "Vault is locked!" );
            throw new DataVaultException( "Vault is locked!",
                8 );
        }
        byte[] data = dataVault.getValue( key );
        return data == null ? null : data;
    }

    /** Sets up the datavault to be used for session data.<br>
     * If no vault exists for the given id, a temporary vault with the default passcode is used until
     * {@link #createStore(String, String)} is called.
     * 
     * @param vaultId is the unique vault identifier required to create a datavault. It should not be {@code null}. */
    public void init( Context context, String vaultId )
            throws DataVaultException
    {

        // Repeated calls for the same id are ignored; a different id reinitialises the platform
        // vault and replaces the current association.
        if (null != this.vaultId && this.vaultId.equals( vaultId ))
        {
            MAFLogonCoreCDVPlugin.clientLogger
                    .logInfo( "Ignoring the call to init() as initialization was already complete. " );
            return;
        }
        PrivateDataVault.init( context );
        MAFLogonCoreCDVPlugin.clientLogger
                .logInfo( "DataVault initialization successfully finished" );
        if (PrivateDataVault.vaultExists( vaultId ))
        {
            dataVault = PrivateDataVault.getVault( vaultId );
            this.vaultId = vaultId;
        }
        else if (PrivateDataVault.vaultExists( vaultId + "temp" ))
        {
            this.vaultId = vaultId + "temp";
            hideVaultFromAppState = true;
        }
        else
        {
            // Creating a new temporary vault having the default passcode.
            dataVault = PrivateDataVault.createVault( vaultId + "temp", null );

            // Stores the default timeout now, while the new temporary vault is open, so getTimeout
            // can read it back later.
            setTimeout( DEFAULT_TIMEOUT );
            hideVaultFromAppState = true;
            this.vaultId = vaultId + "temp"; // Setting the vault id to be same as temp for converting all the temp to original vault.
        }

    }

    /** Sets the password policy for the datavault. The properties are documented in DVPasswordPolicy.
     * 
     * @param pwPolicy the DVPasswordPolicy object which has all the policy information. */
    public void setSecureStorePasswordPolicy( DataVault.DVPasswordPolicy pwPolicy )
            throws DataVaultException
    {
        if (null != dataVault)
        {
            if (isInForeground)
            {
                // Stored in vaultTimeout and in the vault so setAppInBackground can apply it
                // later.
                setTimeout( pwPolicy.getLockTimeout() );
                // While in the foreground the vault must not lock on its own; the policy timeout is applied
                // when the application moves to background.
                pwPolicy.setLockTimeout( 0 );
            }
            dataVault.setPasswordPolicy( pwPolicy );
        }
    }

    /** This api handles the password change.
     * 
     * @param oldPasscode old passcode to access the vault.
     * @param newPasscode new passcode to set, or {@code null} to reset to the default passcode. */
    public void changeApplicationPassword( String oldPasscode,
            String newPasscode ) throws DataVaultException
    {
        // The retry count is reset only on the first call; later calls leave it as it is.
        if (!changePasscodeInitialized)
        {
            changePasscodeInitialized = true;
            changePasscodeRetryCount = 0;
        }

        // With a null newPasscode and the default passcode already in use nothing changes, and no
        // call is made.
        if (newPasscode == null && getPwdOn())
        { // reset to DEFAULT_PASSCODE
            dataVault.changePassword( oldPasscode, KAPSEL_LOGON_MANAGER_VAULT_SALT, null, null );
        }
        else if (newPasscode != null)
        { // change the password
            if (getPwdOn())
            {
                dataVault.changePassword( oldPasscode, KAPSEL_LOGON_MANAGER_VAULT_SALT, newPasscode, KAPSEL_LOGON_MANAGER_VAULT_SALT );
            }
            else
            {
                dataVault.changePassword( null, null, newPasscode, KAPSEL_LOGON_MANAGER_VAULT_SALT );
            }
        }
    }

    /**
     * 
     * Gets the password policy for the datavault.
     * 
     * @return the DVPasswordPolicy object which has all the password policy information.
     * @throws DataVaultException
     */

    public DataVault.DVPasswordPolicy getSecureStorePasswordPolicy()
            throws DataVaultException
    {
        // The "getPasswordPolicy()" method returns the password policy information.

        if (null == dataVault)
        {
            MAFLogonCoreCDVPlugin.clientLogger.logError( "No vault is present!" );
            throw new DataVaultException( "No vault is present!",
                3 );
        }
        return dataVault.getPasswordPolicy();
    }

    /**
     * This method determines whether a non-default passcode is set or not.
     * 
     * @return true if a non-default passcode is set, false if the default passcode is used.
     */
    public boolean getPwdOn()
    {
        // Throws NullPointerException when no vault is associated; callers such as unlockStore
        // check dataVault first.
        return !dataVault.isDefaultPasswordUsed();
    }

    /**
     * Resets the timeout of the vault if it's not locked.
     */
    public void resetTimeout()
    {
        if (null != dataVault && !dataVault.isLocked())
        {
            dataVault.resetLockTimeout();
        }
    }

    /**
     * Sets the timeout.
     * 
     * @param timeoutInMilliSeconds the timeout to set
     */
    public void setTimeout( int timeoutInMilliSeconds )
    {
        this.vaultTimeout = timeoutInMilliSeconds;
        setTimeoutInVault( vaultTimeout );
        // Given timeout will be set for data vault, when the application moves to background in setAppInBackground()
    }

    /**
     * Returns the timeout value maintained, preferring the value stored in the vault when it can be read.
     */
    public int getTimeout()
    {
        int vaultTimeoutValue = getTimeoutFromVault();
        // -1 means the vault value could not be read, so the last value kept in memory is returned
        // instead.
        if (-1 != vaultTimeoutValue)
        {
            vaultTimeout = vaultTimeoutValue;
        }
        return vaultTimeout;
    }

    /**
     * Sets timeout for given Data Vault which will be internally handled by 'dataVault.setLockTimeout()'.
     */
    private void applyTimeout( int timeInMilliSeconds )
    {
        if (null != dataVault && !dataVault.isLocked())
        {
            dataVault.setLockTimeout( timeInMilliSeconds );
        }
    }

    /**
     * Needs to be called when application moves to foreground to handle intermediate timeout as well as to disable
     * automatic timeout handling of Data Vault.
     */
    void setAppInForeground()
    {
        // Resets current value of timeout maintained by vault to have set time out value.
        resetTimeout();
        // A zero timeout keeps the vault from locking automatically while the application is in the foreground; the
        // configured timeout is applied again in setAppInBackground.
        applyTimeout( 0 );
        isInForeground = true;
    }

    /**
     * Needs to be called when application moves to background to schedule a timeout handled by Datavault. Once this
     * timeout happens Data Vault will be locked.
     */
    void setAppInBackground()
    {
        isInForeground = false;
        resetTimeout();
        // getTimeout prefers the value stored in the vault, which can only be read while the vault
        // is still unlocked, so it is read before any locking happens.
        int timeInMillis = getTimeout();
        applyTimeout( timeInMillis );
        // If timeout is zero then it will not be handled by the Data Vault. In such case we should explicitly lock the
        // vault.
        if (timeInMillis == 0)
        {
            lockStore();
        }
    }

    /**
     * Reads the lock timeout stored inside the vault.<br>
     * Returns -1 if the vault is missing or locked, if no value is stored, or if reading fails (a warning is logged).
     * Returns 0 if the stored value is not a number.
     * 
     * @return lockTimeout value stored inside the vault.
     */
    private int getTimeoutFromVault()
    {
        if (null == dataVault || dataVault.isLocked())
        {
            return -1;
        }
        try
        {
            String muliSecs = dataVault.getString( "lockTimeout" );
            if (muliSecs != null)
            {
                int value = 0;
                try
                {
                    value = Integer.parseInt( muliSecs.trim() );
                }
                catch (NumberFormatException e)
                {
                    // A stored value that is not a number is treated as a zero timeout, which
                    // makes setAppInBackground lock the vault at once.
                    return 0;
                }
                return value;
            }
            // No stored value at all is treated the same as an unreadable vault.
            return -1;
        }
        catch (DataVaultException e)
        {
            MAFLogonCoreCDVPlugin.clientLogger
                    .logWarning( "Unable to get the locktimeout from datavault due to: "
                            + e.toString() );
        }
        return -1;
    }

    /**
     * If already locked or is closed we don't store the timeout in the vault
     * 
     * @param millis the timeout to set
     */
    private void setTimeoutInVault( int millis )
    {
        // The value is only written into an open vault; vaultTimeout in memory is updated by
        // setTimeout regardless.
        if (null == dataVault || dataVault.isLocked())
        {
            return;
        }
        try
        {
            dataVault.setString( "lockTimeout", String.valueOf( millis ) );
        }
        catch (DataVaultException e)
        {
            MAFLogonCoreCDVPlugin.clientLogger
                    .logWarning( "Unable to set the locktimeout in datavault due to: "
                            + e.toString() );
        }
    }

}
