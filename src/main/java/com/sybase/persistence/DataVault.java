package com.sybase.persistence;

import android.content.Context;
import android.util.Log;

import com.sap.smp.client.version.datavaultlib.ComponentVersion;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public abstract class DataVault {
   protected static final String LOG_TAG = "DataVault";
   protected static final String ERR_MSG_VAULT_DELETED = "Vault deleted";
   protected static final String ERR_MSG_INVALID_PARAMETER = "Invalid parameter";
   protected static final String ERR_MSG_VAULT_EXISTS = "Vault already exists";
   private static final int EXT_MAX_CHUNK_SIZE = 32768;
   private static final String ERR_MSG_BAD_NAME_ARGUMENT = "Name argument may not be empty or null";
   private static final String ERR_MSG_BAD_VALUE = "Numeric argument may not be negative";
   private static final String ERR_MSG_VAULT_DOES_NOT_EXIST = "Vault does not exist";
   private static final String ERR_MSG_VAULT_IS_LOCKED = "Vault is locked";
   private static final String ERR_MSG_ENCRYPTED_STREAM_IS_NULL = "Encrypted stream is null.";
   private static final String ERR_MSG_UNENCRYPTED_STREAM_IS_NULL = "Unencrypted stream is null.";
   private static final String ERR_MSG_ENCRYPT_DECRYPT_LISTENER_IS_NOT_SPECIFIED = "Encrypt-decrypt listener is not specified.";
   private static final String ERR_MSG_ERROR_DURING_STREAM_ENCRYPTION = "Error during stream encryption";
   private static final String ERR_MSG_ERROR_DURING_STREAM_DECRYPTION = "Error during stream decryption";
   private static final String ERR_MSG_INVALID_CREDENTIALS = "Invalid Credentials";
   private static final String ERR_MSG_FIRST_POLICY_ACCESS_NEEDS_UNLOCK = "The password policy has been saved with an earlier version of this library. It must be unlocked first before the policy can be returned or modified.";
   private static final String PASSWORD_FOR_RETRY_PARAMS = "{DDB45DB3-2637-4dd1-9031-00113148FE44}";
   private static final String DBKEY_EXTERNALKEY = "EXTERNALKEY";
   static final int VERSION_NUMBER = 2;
   protected final ReadWriteLock lock = new ReentrantReadWriteLock();
   protected final String id;
   private final Gatekeeper gatekeeper;
   private final MetaInformation metaInformation;
   private final EncryptionKeyDerivation preferredDerivation;
   private final LowLevelStorage lowLevelStorage;
   private ILegacyDataVault legacy;
   private Boolean canBeOpenedWithDefaultPassword;
   private volatile SecretKey externalKey;

   static {
      Log.i("DataVault", ComponentVersion.getAllInfo());
   }

   protected DataVault(String id, boolean shouldExist, char[] password, ILegacyDataVault legacy, String dataVaultFingerprint, LowLevelStorage lowLevelStorage, EncryptionKeyDerivation preferredDerivation, EncryptionKeyDerivation... additionalDerivations) {
      boolean legacyExists = false;
      if(legacy != null && legacy.isLegacyVaultPresent()) {
         this.legacy = legacy;
         legacyExists = true;
      }

      this.metaInformation = new MetaInformation(dataVaultFingerprint, lowLevelStorage);
      boolean dataVaultExists = this.metaInformation.checkProperExistence();
      if(dataVaultExists || legacyExists) {
         if(!shouldExist) {
            throw new DataVaultException("Vault already exists", 1);
         }
      } else if(shouldExist) {
         throw new DataVaultException("Vault does not exist", 3);
      }

      this.id = id;
      this.preferredDerivation = preferredDerivation;
      this.gatekeeper = new Gatekeeper(id, this.getLifecycleManager(), this.metaInformation, preferredDerivation, additionalDerivations);
      this.lowLevelStorage = lowLevelStorage;
      if(dataVaultExists) {
         if(legacyExists) {
            Log.w("DataVault", "Both a legacy and a latest variant exists of the same data vault. Destroying the legacy data vault. Identifier: " + id);
            legacy.delete();
            this.legacy = null;
         }
         this.setupMetaInformation();
      } else if(!legacyExists) {
         this.setupMetaInformation();
         this.gatekeeper.unlockDirectly(password);
         long now = System.currentTimeMillis();
         DataEntryEncryptionKeys keys = this.gatekeeper.getKeys();
         this.metaInformation.setLastPasswordResetTime(keys, now);
         this.metaInformation.setLastUnlockTime(keys, now);
         this.metaInformation.setVersionNumber(keys, 2L);
         this.metaInformation.setPolicy(keys, (DVPasswordPolicy)null);
      }

      if(password != null) {
         Arrays.fill(password, '\u0000');
      }

   }

   abstract DataVaultLifecycleManager<?> getLifecycleManager();

   public static void init(Context context) {
      SharedDataVault.init(context);
   }

   public static DataVault createVault(String vaultId, char[] password) {
      return SharedDataVault.createVault(vaultId, password);
   }

   @Deprecated
   public static DataVault createVault(String id, String password, String confirmPassword) {
      return createVault(id, password.toCharArray());
   }

   public static DataVault getVault(String id) {
      return SharedDataVault.getVault(id);
   }

   public static void deleteVault(String id) {
      SharedDataVault.deleteVault(id);
   }

   public static boolean vaultExists(String id) {
      return SharedDataVault.vaultExists(id);
   }

   public final void unlock(char[] password) {
      doUnlock(password, null, true);
   }

   public final void unlock(String password, String confirmPassword) {
      doUnlock(password != null?password.toCharArray():null, confirmPassword != null?confirmPassword.toCharArray():null, true);
   }

   public final void lock() {
      Lock writeLock = lock.writeLock();
      writeLock.lock();
      try {
         checkIfExists();
         gatekeeper.lock();
      } finally {
         writeLock.unlock();
      }
   }

   public final boolean isLocked() {
      // starts with the read lock and upgrades to the write lock when the timeout must be checked
      Lock heldLock = lock.readLock();
      heldLock.lock();
      try {
         if(legacy != null) {
            return true;
         } else {
            checkIfExists();
            if(gatekeeper.getKeys() == null) {
               return true;
            } else {
               heldLock.unlock();
               heldLock = lock.writeLock();
               heldLock.lock();
               checkIfExists();
               if(gatekeeper.getKeys() == null) {
                  return true;
               } else {
                  gatekeeper.checkLockTimeout();
                  return gatekeeper.getKeys() == null;
               }
            }
         }
      } finally {
         heldLock.unlock();
      }
   }

   public final void resetLockTimeout() {
      Lock writeLock = lock.writeLock();
      writeLock.lock();
      try {
         checkIfExists();
         checkIfUnlocked();
         doResetLockTimeout();
      } finally {
         writeLock.unlock();
      }
   }

   public final void modifyPassword(char[] newPassword) {
      Lock writeLock = lock.writeLock();
      writeLock.lock();
      try {
         checkIfExists();
         checkIfUnlocked();
         doModifyPassword(newPassword);
      } finally {
         writeLock.unlock();
      }
   }

   @Deprecated
   public final void changePassword(String newPassword, String newPasswordConfirm) {
      modifyPassword(newPassword != null?newPassword.toCharArray():null);
   }

   public final void modifyPassword(char[] oldPassword, char[] newPassword) {
      doUnlockAndModifyPassword(oldPassword, null, newPassword);
   }

   @Deprecated
   public final void changePassword(String oldPassword, String oldPasswordConfirm, String newPassword, String newPasswordConfirm) {
      doUnlockAndModifyPassword(oldPassword != null?oldPassword.toCharArray():null, oldPasswordConfirm != null?oldPasswordConfirm.toCharArray():null, newPassword != null?newPassword.toCharArray():null);
   }

   public final DVPasswordPolicy getPasswordPolicy() {
      Lock readLock = lock.readLock();
      readLock.lock();

      DVPasswordPolicy result;
      try {
         checkIfExists();
         DataEntryEncryptionKeys keys = gatekeeper.getKeys();
         DVPasswordPolicy policy = metaInformation.getPolicy(keys);
         if(policy == null) {
            throw new DataVaultException("The password policy has been saved with an earlier version of this library. It must be unlocked first before the policy can be returned or modified.", 8);
         }

         result = policy;
      } finally {
         readLock.unlock();
      }

      return result;
   }

   public final void setPasswordPolicy(DVPasswordPolicy policy) {
      if(policy != null) {
         policy.validate();
      }

      Lock writeLock = lock.writeLock();
      writeLock.lock();
      try {
         checkIfExists();
         DataEntryEncryptionKeys keys = gatekeeper.getKeys();
         if(!metaInformation.isPolicyStoredUnencrypted() && keys == null) {
            throw new DataVaultException("The password policy has been saved with an earlier version of this library. It must be unlocked first before the policy can be returned or modified.", 8);
         } else {
            metaInformation.setPolicy(keys, policy);
         }
      } finally {
         writeLock.unlock();
      }
   }

   public final boolean isDefaultPasswordUsed() {
      Lock readLock = lock.readLock();
      readLock.lock();
      try {
         if(this.canBeOpenedWithDefaultPassword != null) {
            return this.canBeOpenedWithDefaultPassword;
         }
      } finally {
         readLock.unlock();
      }

      Lock writeLock = this.lock.writeLock();
      writeLock.lock();
      try {
         if(this.canBeOpenedWithDefaultPassword != null) {
            return this.canBeOpenedWithDefaultPassword;
         }
         if(legacy != null) {
            canBeOpenedWithDefaultPassword = legacy.canBeOpenedWithDefaultPassword();
         } else {
            checkIfExists();
            canBeOpenedWithDefaultPassword = gatekeeper.canBeOpenedWithDefaultPassword();
         }
         return canBeOpenedWithDefaultPassword;
      } finally {
         writeLock.unlock();
      }
   }

   public final void setValue(String key, byte[] value) {
      if(key == null) {
         throw new DataVaultException(ERR_MSG_BAD_NAME_ARGUMENT, 4);
      } else {
         doSetValue(key, value, 3);
      }
   }

   public final byte[] getValue(String key) {
      if(key == null) {
         throw new DataVaultException(ERR_MSG_BAD_NAME_ARGUMENT, 4);
      } else {
         return doGetValue(key, 3);
      }
   }

   public final void setString(String key, String value) {
      if(key == null) {
         throw new DataVaultException(ERR_MSG_BAD_NAME_ARGUMENT, 4);
      } else {
         doSetValue(key, value != null?value.getBytes(Charset.forName("UTF-8")):null, 2);
      }
   }

   public final String getString(String key) {
      if(key == null) {
         throw new DataVaultException(ERR_MSG_BAD_NAME_ARGUMENT, 4);
      } else {
         byte[] valueBytes = doGetValue(key, 2);
         return valueBytes != null?new String(valueBytes, Charset.forName("UTF-8")):null;
      }
   }

   public final void deleteValue(String key) {
      if(key == null) {
         throw new DataVaultException(ERR_MSG_BAD_NAME_ARGUMENT, 4);
      } else {
         this.setValue(key, (byte[])null);
      }
   }

   public final DVDataName[] getDataNames() {
      ArrayList names = new ArrayList();
      Lock readLock = this.lock.readLock();
      readLock.lock();

      try {
         this.checkIfExists();
         this.checkIfUnlocked();
         EncryptionLayer entcryptionLayer = this.getEncryptionLayer();
         Iterator entryIterator = entcryptionLayer.entries(this.gatekeeper.getKeys(), false, false);

         while(entryIterator.hasNext()) {
            DataEntry entry = (DataEntry)entryIterator.next();
            DVDataName dvdn = new DVDataName();
            dvdn.setName(entry.key);
            dvdn.setType(entry.type);
            names.add(dvdn);
         }
      } finally {
         readLock.unlock();
      }

      return (DVDataName[])names.toArray(new DVDataName[names.size()]);
   }

   public final int getLockTimeout() {
      Lock readLock = this.lock.readLock();
      readLock.lock();

      int lockTimeout;
      try {
         this.checkIfExists();
         this.checkIfUnlocked();
         lockTimeout = (int)this.metaInformation.getLockTimeout(this.gatekeeper.getKeys());
      } finally {
         readLock.unlock();
      }

      return lockTimeout;
   }

   public void setLockTimeout(int timeout) {
      if(timeout < 0) {
         throw new DataVaultException(ERR_MSG_BAD_VALUE, 4);
      } else {
         Lock writeLock = this.lock.writeLock();
         writeLock.lock();

         try {
            this.checkIfExists();
            this.checkIfUnlocked();
            this.metaInformation.setLockTimeout(this.gatekeeper.getKeys(), (long)timeout);
         } finally {
            writeLock.unlock();
         }

      }
   }

   public int getRetryLimit() {
      Lock readLock = this.lock.readLock();
      readLock.lock();

      int retryLimit;
      try {
         if(legacy != null) {
            return legacy.getRetryLimit();
         }
         this.checkIfExists();
         retryLimit = (int)this.metaInformation.getRetryLimit();
      } finally {
         readLock.unlock();
      }

      return retryLimit;
   }

   public void setRetryLimit(int retryLimit) {
      if(retryLimit < 0) {
         throw new DataVaultException(ERR_MSG_BAD_VALUE, 4);
      } else {
         Lock writeLock = this.lock.writeLock();
         writeLock.lock();

         try {
            this.checkIfExists();
            this.checkIfUnlocked();
            this.metaInformation.setRetryLimit(retryLimit);
         } finally {
            writeLock.unlock();
         }

      }
   }

   public final byte[] encrypt(byte[] dataToEncrypt) {
      if(dataToEncrypt == null) {
         return null;
      } else {
         this.ensureExternalKeyIsLoaded();
         EncryptionLayer entcryptionLayer = this.getEncryptionLayer();
         return entcryptionLayer.encryptionHelper.encryptWithInternalIv(this.externalKey, dataToEncrypt);
      }
   }

   public final byte[] decrypt(byte[] dataToDecrypt) {
      if(dataToDecrypt == null) {
         return null;
      } else {
         this.ensureExternalKeyIsLoaded();
         EncryptionLayer entcryptionLayer = this.getEncryptionLayer();
         return entcryptionLayer.encryptionHelper.decryptWithInternalIv(this.externalKey, dataToDecrypt);
      }
   }

   public final void encrypt(final InputStream unencryptedStream, final OutputStream encryptedStream, final EncrypDecryptListener listener) throws DataVaultException {
      if(listener == null) {
         throw new DataVaultException(ERR_MSG_ENCRYPT_DECRYPT_LISTENER_IS_NOT_SPECIFIED, 4);
      } else if(unencryptedStream == null) {
         throw new DataVaultException(ERR_MSG_UNENCRYPTED_STREAM_IS_NULL, 4);
      } else if(encryptedStream == null) {
         throw new DataVaultException(ERR_MSG_ENCRYPTED_STREAM_IS_NULL, 4);
      } else {
         this.ensureExternalKeyIsLoaded();
         Thread t = new Thread(new Runnable() {
            public void run() {
               try {
                  SecretKey key = externalKey;
                  EncryptionHelper entcryptionHelper = getEncryptionLayer().encryptionHelper;
                  DataOutputStream integerWriter = new DataOutputStream(encryptedStream);
                  byte[] buffer = new byte[EXT_MAX_CHUNK_SIZE];

                  int bytesRead;
                  while((bytesRead = unencryptedStream.read(buffer)) > 0) {
                     byte[] encryptedBuffer = bytesRead < EXT_MAX_CHUNK_SIZE?entcryptionHelper.encryptWithInternalIv(key, Arrays.copyOf(buffer, bytesRead)):entcryptionHelper.encryptWithInternalIv(key, buffer);
                     integerWriter.writeInt(encryptedBuffer.length);
                     encryptedStream.write(encryptedBuffer);
                  }

                  if(listener != null) {
                     listener.onSucces(unencryptedStream, encryptedStream);
                  }
               } catch (IOException e) {
                  if(listener != null) {
                     DataVaultException error = new DataVaultException(ERR_MSG_ERROR_DURING_STREAM_ENCRYPTION, 6, e);
                     listener.onFailure(unencryptedStream, encryptedStream, error);
                  } else {
                     Log.e(LOG_TAG, ERR_MSG_ERROR_DURING_STREAM_ENCRYPTION, e);
                  }
               }

            }
         });
         t.setName(this.getClass().getSimpleName() + "(" + this.id + ")-" + "StreamEncryption");
         t.start();
      }
   }

   public final void decrypt(final InputStream encryptedStream, final OutputStream unencryptedStream, final EncrypDecryptListener listener) throws DataVaultException {
      if(listener == null) {
         throw new DataVaultException(ERR_MSG_ENCRYPT_DECRYPT_LISTENER_IS_NOT_SPECIFIED, 4);
      } else if(unencryptedStream == null) {
         throw new DataVaultException(ERR_MSG_UNENCRYPTED_STREAM_IS_NULL, 4);
      } else if(encryptedStream == null) {
         throw new DataVaultException(ERR_MSG_ENCRYPTED_STREAM_IS_NULL, 4);
      } else {
         this.ensureExternalKeyIsLoaded();
         Thread t = new Thread(new Runnable() {
            public void run() {
               try {
                  SecretKey key = externalKey;
                  EncryptionHelper entcryptionHelper = getEncryptionLayer().encryptionHelper;
                  DataInputStream integerReader = new DataInputStream(encryptedStream);

                  while(true) {
                     int firstByte = integerReader.read();
                     if(firstByte < 0) {
                        break;
                     }
                     int encryptedChunkSize = (firstByte << 24) | (integerReader.readUnsignedByte() << 16) | integerReader.readUnsignedShort();
                     // a full chunk grows by the IV (16), the hex SHA-256 (64) and one AES padding block (16)
                     if(encryptedChunkSize <= 0 || encryptedChunkSize > EXT_MAX_CHUNK_SIZE + 96) {
                        throw new IOException("Unexpected chunk size in encrypted stream: " + encryptedChunkSize);
                     }

                     byte[] buffer = new byte[encryptedChunkSize];

                     int total;
                     int bytesRead;
                     for(total = 0; total < encryptedChunkSize; total += bytesRead) {
                        bytesRead = encryptedStream.read(buffer, total, encryptedChunkSize - total);
                        if(bytesRead <= 0) {
                           throw new IOException("Unable to read a chunk from the encrypted stream completely.");
                        }
                     }

                     byte[] decryptedBuffer = entcryptionHelper.decryptWithInternalIv(key, buffer);
                     unencryptedStream.write(decryptedBuffer);
                  }

                  if(listener != null) {
                     listener.onSucces(encryptedStream, unencryptedStream);
                  }
               } catch (IOException e) {
                  if(listener != null) {
                     DataVaultException error = new DataVaultException(ERR_MSG_ERROR_DURING_STREAM_DECRYPTION, 6, e);
                     listener.onFailure(encryptedStream, unencryptedStream, error);
                  } else {
                     Log.e(LOG_TAG, ERR_MSG_ERROR_DURING_STREAM_DECRYPTION, e);
                  }
               }

            }
         });
         t.setName(this.getClass().getSimpleName() + "(" + this.id + ")-" + "StreamDecryption");
         t.start();
      }
   }

   protected final void delete() {
      Lock writeLock = this.lock.writeLock();
      writeLock.lock();
      try {
         if(legacy != null) {
            legacy.delete();
         }
         if(this.metaInformation.checkProperExistence()) {
            this.lowLevelStorage.delete();
         }
      } finally {
         writeLock.unlock();
      }
   }

   final boolean exists() {
      Lock readLock = this.lock.readLock();
      readLock.lock();
      try {
         return legacy != null?legacy.isLegacyVaultPresent():this.metaInformation.checkProperExistence();
      } finally {
         readLock.unlock();
      }
   }

   private EncryptionLayer getEncryptionLayer() {
      return this.metaInformation.encryptionLayer;
   }

   private void checkIfExists() {
      if(!this.metaInformation.checkProperExistence()) {
         throw new DataVaultException(ERR_MSG_VAULT_DOES_NOT_EXIST, 3);
      }
   }

   private void checkIfUnlocked() {
      gatekeeper.checkLockTimeout();
      if (gatekeeper.getKeys() == null) { // means, there are no keys present
         throw new DataVaultException(ERR_MSG_VAULT_IS_LOCKED, 8);
      }
   }

   private void doUnlock(char[] password, char[] confirmPassword, boolean calledFromUnlock) {
      if (password != null) {
         if (password.length == 0) {
            password = null;
         }
      }
      Lock writeLock = lock.writeLock();
      writeLock.lock();
      try {
         ensureLegacyIsMigrated(password, confirmPassword);
         checkIfExists();
         Gatekeeper.UnlockProcess unlockProcess = gatekeeper.beginUnlock(password);
         if (unlockProcess == null) {
            throw new DataVaultException(ERR_MSG_INVALID_CREDENTIALS, 4);
         }
         if (!unlockProcess.isEncryptedWithPreferredKeys()) {
            reEncryptDataVault(unlockProcess.successfulKeys, unlockProcess.preferredKeys, unlockProcess.successfulDerivation);
         }
         metaInformation.ensurePolicyIsStoredUnencrypted(unlockProcess.successfulKeys);
         unlockProcess.complete(calledFromUnlock, true);
      } finally {
         writeLock.unlock();
      }
   }

   private void doModifyPassword(char[] newPassword) {
      if (newPassword != null) {
         if (newPassword.length == 0) {
            newPassword = null;
         }
      }
      DataEntryEncryptionKeys oldKeys = gatekeeper.getKeys();
      DVPasswordPolicy policy = metaInformation.getPolicy(oldKeys);
      policy.validatePassword(newPassword);
      setupMetaInformation();
      gatekeeper.unlockDirectly(newPassword);
      DataEntryEncryptionKeys newKeys = gatekeeper.getKeys();
      reEncryptDataVault(oldKeys, newKeys, preferredDerivation);
      canBeOpenedWithDefaultPassword = newPassword == null;
      doResetLockTimeout();
   }

   private void doResetLockTimeout() {
      metaInformation.setLastUnlockTime(gatekeeper.getKeys(), System.currentTimeMillis());
   }

   private void doUnlockAndModifyPassword(char[] oldPassword, char[] oldPasswordConfirm, char[] newPassword) {
      Lock writeLock = lock.writeLock();
      writeLock.lock();
      try {
         doUnlock(oldPassword, oldPasswordConfirm, false);
         doModifyPassword(newPassword);
      } finally {
         writeLock.unlock();
      }
   }

   private void reEncryptDataVault(DataEntryEncryptionKeys oldKeys, DataEntryEncryptionKeys newKeys, EncryptionKeyDerivation oldKeysDerivation) {
      LowLevelTransactionalStorage transactable = (lowLevelStorage instanceof LowLevelTransactionalStorage)?(LowLevelTransactionalStorage)lowLevelStorage:null;
      if (transactable != null) {
         transactable.begin();
      }
      try {
         EncryptionLayer encryptionLayer = getEncryptionLayer();
         Iterator<DataEntry> entrySet = encryptionLayer.entries(oldKeys, false, true);
         while (entrySet.hasNext()) {
            DataEntry entry = entrySet.next();
            encryptionLayer.saveAndEncryptEntry(oldKeys, entry.key, null, entry.type);
            encryptionLayer.saveAndEncryptEntry(newKeys, entry.key, entry.value, entry.type);
         }
         metaInformation.reEncryptAll(oldKeys, newKeys, getRetryParameterPassword(), oldKeysDerivation, preferredDerivation);
         metaInformation.setPreferredDerivationFingerprint(preferredDerivation);
         metaInformation.setLastPasswordResetTime(oldKeys, -1L);
         metaInformation.setLastPasswordResetTime(newKeys, System.currentTimeMillis());
         if (transactable != null) {
            transactable.commit();
         }
      } catch (RuntimeException e) {
         if (transactable != null) {
            transactable.rollback();
         }
         gatekeeper.lock();
         throw e;
      } catch (Error e) {
         if (transactable != null) {
            transactable.rollback();
         }
         gatekeeper.lock();
         throw e;
      }
   }

   private void ensureLegacyIsMigrated(char[] password, char[] confirmPassword) {
      if (legacy != null) {
         if (legacy.unlock(password, confirmPassword)) {
            setupMetaInformation();
            EncryptionKeyDerivation derivation = preferredDerivation;
            SecretKey oldCompleteKey = derivation.derive(password, metaInformation.getEntryKeySalt());
            SecretKey oldValueKey = derivation.derive(password, metaInformation.getEntryValueSalt());
            DataEntryEncryptionKeys subKeys = new DataEntryEncryptionKeys(oldCompleteKey, oldValueKey);
            Iterator<DataEntry> entrySet = legacy.retrieveAllDataEntries();
            if (entrySet != null) {
               while (entrySet.hasNext()) {
                  DataEntry entry = entrySet.next();
                  getEncryptionLayer().saveAndEncryptEntry(subKeys, entry.key, entry.value, entry.type);
               }
            }
            Long retryCount = legacy.getRetryCount();
            if (retryCount != null) {
               metaInformation.setRetryCount(retryCount);
            }
            Long lastUnlockTime = legacy.getLastUnlockTime();
            if (lastUnlockTime != null) {
               metaInformation.setLastUnlockTime(subKeys, lastUnlockTime);
            }
            DVPasswordPolicy legacyPolicy = legacy.getPasswordPolicy();
            metaInformation.setPolicy(subKeys, legacyPolicy);
            metaInformation.setLastPasswordResetTime(subKeys, System.currentTimeMillis());
            metaInformation.setVersionNumber(subKeys, VERSION_NUMBER);
            legacy.delete();
            legacy = null;
         } else {
            if (legacy.isLegacyVaultPresent()) {
               throw new DataVaultException(ERR_MSG_INVALID_CREDENTIALS, 4);
            } else {
               legacy = null;
               throw new DataVaultException(ERR_MSG_VAULT_DELETED, 3);
            }
         }
      }
   }

   private void setupMetaInformation() {
      char[] retryPassword = getRetryParameterPassword();
      metaInformation.setup(retryPassword, preferredDerivation);
   }

   private char[] getRetryParameterPassword() {
      return (id + PASSWORD_FOR_RETRY_PARAMS).toCharArray();
   }

   private void doSetValue(String name, byte[] value, int type) {
      Lock writeLock = this.lock.writeLock();
      writeLock.lock();

      try {
         this.checkIfExists();
         this.checkIfUnlocked();
         DataEntryEncryptionKeys entries = this.gatekeeper.getKeys();
         int[] allTypes = LowLevelStorage.DV_ALL_DATA_TYPES;
         int typeCount = allTypes.length;

         int index;
         int entryType;
         // clears the same name under every other type before storing the value
         for(index = 0; index < typeCount; ++index) {
            entryType = allTypes[index];
            if(entryType != type) {
               this.getEncryptionLayer().saveAndEncryptEntry(entries, name, null, entryType);
            }
         }

         this.getEncryptionLayer().saveAndEncryptEntry(entries, name, value, type);
      } finally {
         writeLock.unlock();
      }

   }

   private byte[] doGetValue(String name, int type) {
      Lock readLock = this.lock.readLock();
      readLock.lock();

      byte[] result;
      try {
         this.checkIfExists();
         this.checkIfUnlocked();
         DataEntryEncryptionKeys entries = this.gatekeeper.getKeys();
         if(type != 0) {
            return this.getEncryptionLayer().loadAndDecryptEntry(entries, name, type);
         }

         int[] allTypes = LowLevelStorage.DV_ALL_DATA_TYPES;
         int typeCount = allTypes.length;

         for(int index = 0; index < typeCount; ++index) {
            int entryType = allTypes[index];
            byte[] value = this.getEncryptionLayer().loadAndDecryptEntry(entries, name, entryType);
            if(value != null) {
               return value;
            }
         }

         result = null;
      } finally {
         readLock.unlock();
      }

      return result;
   }

   private void ensureExternalKeyIsLoaded() {
      if(this.externalKey == null) {
         Lock writeLock = this.lock.writeLock();
         writeLock.lock();

         try {
            this.checkIfExists();
            this.checkIfUnlocked();
            EncryptionLayer entcryptionLayer = this.getEncryptionLayer();
            DataEntryEncryptionKeys entries = this.gatekeeper.getKeys();
            byte[] externalKeyValue = entcryptionLayer.loadAndDecryptEntry(entries, "EXTERNALKEY", 3);
            if(externalKeyValue != null) {
               this.externalKey = new SecretKeySpec(externalKeyValue, 0, externalKeyValue.length, "AES");
            } else {
               byte[] salt = new byte[32];
               (new SecureRandom()).nextBytes(salt);
               byte[] passwordBytes = new byte[32];
               (new SecureRandom()).nextBytes(passwordBytes);
               String password = new String(passwordBytes, Charset.forName("UTF-8"));
               this.externalKey = this.preferredDerivation.derive(password.toCharArray(), salt);
               byte[] newExternalKeyValue = this.externalKey.getEncoded();
               this.getEncryptionLayer().saveAndEncryptEntry(this.gatekeeper.getKeys(), "EXTERNALKEY", newExternalKeyValue, 3);
            }
         } finally {
            writeLock.unlock();
         }

      }
   }

   public static class DVDataName {
      private String name;
      private int type;

      public DVDataName() {
      }

      public String getName() {
         return this.name;
      }

      public void setName(String name) {
         this.name = name;
      }

      public int getType() {
         return this.type;
      }

      public void setType(int type) {
         this.type = type;
      }
   }

   public static class DVPasswordPolicy implements Serializable {
      private static final String ERR_MSG_BAD_VALUE = "Numeric argument may not be negative";
      private static final String ERR_MSG_INCOMPATIBLE_PASSWORD = "Password Violates set password policy";
      private static final DVPasswordPolicy DEFAULT_POLICY = new DVPasswordPolicy();
      private boolean isDefaultPasswordAllowed = true;
      private int minLength = 0;
      private boolean hasDigits = false;
      private boolean hasUpper = false;
      private boolean hasLower = false;
      private boolean hasSpecial = false;
      private int expirationDays = 0;
      private int minUniqueChars = 0;
      private int lockTimeout = 0;
      private int retryLimit = 0;
      private boolean fingerprintEnabled = true;

      public final boolean getIsDefaultPasswordAllowed() {
         return this.isDefaultPasswordAllowed;
      }

      public final void setIsDefaultPasswordAllowed(boolean isDefaultPasswordAllowed) {
         this.isDefaultPasswordAllowed = isDefaultPasswordAllowed;
      }

      public final int getMinLength() {
         return this.minLength;
      }

      public final void setMinLength(int minLength) {
         this.minLength = minLength;
      }

      public final boolean getHasDigits() {
         return this.hasDigits;
      }

      public final void setHasDigits(boolean hasDigits) {
         this.hasDigits = hasDigits;
      }

      public final boolean getHasUpper() {
         return this.hasUpper;
      }

      public final void setHasUpper(boolean hasUpper) {
         this.hasUpper = hasUpper;
      }

      public final boolean getHasLower() {
         return this.hasLower;
      }

      public final void setHasLower(boolean hasLower) {
         this.hasLower = hasLower;
      }

      public final boolean getHasSpecial() {
         return this.hasSpecial;
      }

      public final void setHasSpecial(boolean hasSpecial) {
         this.hasSpecial = hasSpecial;
      }

      public final int getExpirationDays() {
         return this.expirationDays;
      }

      public final void setExpirationDays(int expirationDays) {
         this.expirationDays = expirationDays;
      }

      public final int getMinUniqueChars() {
         return this.minUniqueChars;
      }

      public final void setMinUniqueChars(int minUniqueChars) {
         this.minUniqueChars = minUniqueChars;
      }

      public final int getLockTimeout() {
         return this.lockTimeout;
      }

      public final void setLockTimeout(int lockTimeout) {
         this.lockTimeout = lockTimeout;
      }

      public final int getRetryLimit() {
         return this.retryLimit;
      }

      public final void setRetryLimit(int retryLimit) {
         this.retryLimit = retryLimit;
      }

      public final boolean getFingerprintEnabled() {
         return this.fingerprintEnabled;
      }

      public final void setFingerprintEnabled(boolean fingerprint_enabled) {
         this.fingerprintEnabled = fingerprint_enabled;
      }

      public final boolean isDefaultPasswordPolicy() {
         return this.equals(DEFAULT_POLICY);
      }

      @Deprecated
      public boolean compares(DataVault.DVPasswordPolicy otherPolicy) {
         return this.equals(otherPolicy);
      }

      public final void validate() {
         if(this.getMinLength() < 0) {
            throw new DataVaultException("Numeric argument may not be negative", 4);
         } else if(this.getExpirationDays() < 0) {
            throw new DataVaultException("Numeric argument may not be negative", 4);
         } else if(this.getMinUniqueChars() < 0) {
            throw new DataVaultException("Numeric argument may not be negative", 4);
         } else if(this.getLockTimeout() < 0) {
            throw new DataVaultException("Numeric argument may not be negative", 4);
         } else if(this.getRetryLimit() < 0) {
            throw new DataVaultException("Numeric argument may not be negative", 4);
         }
      }

      public final void validatePassword(char[] password) {
         int passwordLength = password == null?0:password.length;
         if(passwordLength == 0) {
            if(!this.getIsDefaultPasswordAllowed()) {
               throw new DataVaultException("Password Violates set password policy", 50, this);
            }
         } else {
            boolean hasDigit = false;
            boolean hasUpper = false;
            boolean hasLower = false;
            boolean hasSpecial = false;
            int uniqueCharCount = 0;

            for(int i = 0; i < passwordLength; ++i) {
               char currentChar = password[i];
               if(currentChar >= 48 && currentChar <= 57) {
                  hasDigit = true;
               } else if(currentChar >= 65 && currentChar <= 90) {
                  hasUpper = true;
               } else if(currentChar >= 97 && currentChar <= 122) {
                  hasLower = true;
               } else {
                  hasSpecial = true;
               }

               boolean isUnique = true;

               for(int j = 0; j < i; ++j) {
                  if(password[j] == password[i]) {
                     isUnique = false;
                     break;
                  }
               }

               if(isUnique) {
                  ++uniqueCharCount;
               }
            }

            if(this.getMinLength() > 0 && passwordLength < this.getMinLength()) {
               throw new DataVaultException("Password Violates set password policy", 51, this);
            }

            if(this.getHasDigits() && !hasDigit) {
               throw new DataVaultException("Password Violates set password policy", 52, this);
            }

            if(this.getHasUpper() && !hasUpper) {
               throw new DataVaultException("Password Violates set password policy", 53, this);
            }

            if(this.getHasLower() && !hasLower) {
               throw new DataVaultException("Password Violates set password policy", 54, this);
            }

            if(this.getHasSpecial() && !hasSpecial) {
               throw new DataVaultException("Password Violates set password policy", 55, this);
            }

            if(this.getMinUniqueChars() > 0 && uniqueCharCount < this.getMinUniqueChars()) {
               throw new DataVaultException("Password Violates set password policy", 56, this);
            }
         }

      }

      public final int hashCode() {
         int result = this.isDefaultPasswordAllowed?1:0;
         result = result * 31 + this.minLength;
         result = result * 31 + (this.hasDigits?1:0);
         result = result * 31 + (this.hasUpper?1:0);
         result = result * 31 + (this.hasLower?1:0);
         result = result * 31 + (this.hasSpecial?1:0);
         result = result * 31 + this.expirationDays;
         result = result * 31 + this.minUniqueChars;
         result = result * 31 + this.lockTimeout;
         result = result * 31 + this.retryLimit;
         result = result * 31 + (this.fingerprintEnabled?1:0);
         return result;
      }

      public final boolean equals(Object obj) {
         if(this == obj) {
            return true;
         } else if(obj != null && this.getClass() == obj.getClass()) {
            DVPasswordPolicy other = (DVPasswordPolicy)obj;
            if(this.isDefaultPasswordAllowed != other.isDefaultPasswordAllowed) {
               return false;
            } else if(this.minLength != other.minLength) {
               return false;
            } else if(this.hasDigits != other.hasDigits) {
               return false;
            } else if(this.hasUpper != other.hasUpper) {
               return false;
            } else if(this.hasLower != other.hasLower) {
               return false;
            } else if(this.hasSpecial != other.hasSpecial) {
               return false;
            } else if(this.expirationDays != other.expirationDays) {
               return false;
            } else if(this.minUniqueChars != other.minUniqueChars) {
               return false;
            } else if(this.lockTimeout != other.lockTimeout) {
               return false;
            } else if(this.retryLimit != other.retryLimit) {
               return false;
            } else {
               return this.fingerprintEnabled == other.fingerprintEnabled;
            }
         } else {
            return false;
         }
      }
   }
}
