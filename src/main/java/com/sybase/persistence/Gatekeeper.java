/*
 * Controls access to the vault's encryption keys: an unlock attempt derives keys from a password
 * and accepts them only if they can read the stored version number, and lock discards them. A
 * vault may have been keyed with the preferred derivation or one of the additional ones; a stored
 * fingerprint, when present, selects which one to try, otherwise each is tried in turn. A
 * successful attempt returns an UnlockProcess holding both the keys that worked and keys from the
 * preferred derivation, and only its complete method installs keys here. Failed attempts raise the
 * stored retry count and can delete the vault.
 */
package com.sybase.persistence;

import android.util.Log;

import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * The Gatekeeper accepts an unlock attempt, validates the supplied password, returns the keys if
 * password is correct, then allows to lock again, i.e. throw the keys away.
 */
final class Gatekeeper {
	private static final String ERR_MSG_USED_DERIVATION_UNKNOWN = "The method using which the encryption keys were computed for this data vault are not known. " +
			"This can happen in case the data vault is corrupted or the library is malfunctioning.";
	private static final String ERR_MSG_PASSWORD_EXPIRED = "Password has expired.";

	private final String dataVaultId;
	private final DataVaultLifecycleManager<?> lifecycleManager;
	private final MetaInformation metaInformation;
	private final EncryptionKeyDerivation preferredDerivation;
	private final EncryptionKeyDerivation[] additionalDerivations;
	/**
	 * Null while locked; set by unlockDirectly or UnlockProcess.complete, cleared by lock or an
	 * expired timeout.
	 */
	private DataEntryEncryptionKeys keys;

	Gatekeeper(final String dataVaultId, final DataVaultLifecycleManager<?> lifecycleManager, final MetaInformation metaInformation,
			final EncryptionKeyDerivation preferredDerivation, final EncryptionKeyDerivation... additionalDerivations) {
		this.dataVaultId = dataVaultId;
		this.lifecycleManager = lifecycleManager;
		this.metaInformation = metaInformation;
		this.preferredDerivation = preferredDerivation;
		// An empty varargs array is stored as null, so the loops below need only a null check.
		this.additionalDerivations = (additionalDerivations != null) && (additionalDerivations.length > 0) ? additionalDerivations : null;
	}

	/**
	 * Skips validation: keys come from the preferred derivation whether or not the password
	 * matches the stored data.
	 */
	final void unlockDirectly(final char[] password) {
		keys = createKeys(password, preferredDerivation, false);
	}

	final UnlockProcess beginUnlock(final char[] password) {
		final byte[] fingerprint = metaInformation.getPreferredDerivationFingerprint();
		DataEntryEncryptionKeys successfulKeys = null;
		DataEntryEncryptionKeys preferredKeys;
		EncryptionKeyDerivation successfulDerivation = null;
		// Without a fingerprint, preferred is tried first, then each additional derivation in
		// order; when another one works, preferred keys are also derived, unvalidated, for the
		// UnlockProcess.
		if (fingerprint == null) {
			successfulKeys = createKeys(password, preferredDerivation, true);
			if (successfulKeys != null) {
				return new UnlockProcess(successfulKeys, preferredDerivation, successfulKeys, password);
			} else if (additionalDerivations != null) {
				for (final EncryptionKeyDerivation additionalDerivation : additionalDerivations) {
					successfulKeys = createKeys(password, additionalDerivation, true);
					if (successfulKeys != null) {
						successfulDerivation = additionalDerivation;
						preferredKeys = createKeys(password, preferredDerivation, false);
						return new UnlockProcess(successfulKeys, successfulDerivation, preferredKeys, password);
					}
				}
			}
		} else {
			EncryptionKeyDerivation preferred = null;
			// With a fingerprint, only the matching derivation is tried; a fingerprint matching
			// none of them throws instead of counting a retry.
			if (!Arrays.equals(fingerprint, preferredDerivation.fingerprint())) {
				if (additionalDerivations != null) {
					for (final EncryptionKeyDerivation candidate : additionalDerivations) {
						if (Arrays.equals(fingerprint, candidate.fingerprint())) {
							preferred = candidate;
							break;
						}
					}
				}
			} else {
				preferred = preferredDerivation;
			}
			if (preferred == null) {
				throw new DataVaultException(ERR_MSG_USED_DERIVATION_UNKNOWN, 0);
			}
			successfulDerivation = preferred;
			successfulKeys = createKeys(password, successfulDerivation, true);
			if (successfulKeys != null) {
				// Reusing the same object makes isEncryptedWithPreferredKeys true by identity.
				if (preferredDerivation.equals(successfulDerivation)) {
					preferredKeys = successfulKeys;
				} else {
					preferredKeys = createKeys(password, preferredDerivation, false);
				}
				return new UnlockProcess(successfulKeys, successfulDerivation, preferredKeys, password);
			}
		}
		// Reached only when no derivation produced valid keys. Example: limit 3 and stored count 3
		// gives count 4, 4 > 3, so the vault is deleted and code 3 thrown; a limit of 0 or less
		// never deletes.
		final long retryCount = metaInformation.getRetryCount() + 1;
		metaInformation.setRetryCount(retryCount);
		final long retryLimit = metaInformation.getRetryLimit();
		if ((retryLimit > 0) && (retryCount > retryLimit)) {
			Log.w("DataVault", "Destroying data vault due to too many failed unlock attempts.");
			lifecycleManager.deleteVault(dataVaultId);
			throw new DataVaultException("Vault deleted", 3);
		}
		return null;
	}

	final void lock() {
		keys = null;
	}

	final DataEntryEncryptionKeys getKeys() {
		return keys;
	}

	/**
	 * Timeout is in seconds and 0 disables it. Example: timeout 300 locks once more than 300000 ms
	 * have passed since the last unlock; a last unlock time in the future also locks.
	 */
	final void checkLockTimeout() {
		if (keys != null) {
			final long timeout = metaInformation.getLockTimeout(keys);
			if (timeout == 0) {
				return;
			}
			final long lastUnlockTime = metaInformation.getLastUnlockTime(keys);
			final long currentTime = System.currentTimeMillis();
			if ((lastUnlockTime > currentTime) || ((currentTime - lastUnlockTime) > (timeout * 1000))) {
				lock();
			}
		}
	}

	/**
	 * Derives only the key-of-keys with a null password, which derive replaces with the salt, and
	 * tries it with every derivation; the stored fingerprint is not consulted.
	 */
	final boolean canBeOpenedWithDefaultPassword() {
		final byte[] entryKeySalt = metaInformation.getEntryKeySalt();
		SecretKey tmp = preferredDerivation.derive(null, entryKeySalt);
		if (metaInformation.isVersionNumberReadable(tmp)) {
			return true;
		}
		if (additionalDerivations != null) {
			for (int i = 0, end = additionalDerivations.length; i != end; ++i) {
				tmp = additionalDerivations[i].derive(null, entryKeySalt);
				if (metaInformation.isVersionNumberReadable(tmp)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * With validate false the returned keys may not fit this vault; the version-number check is
	 * the only test of the password.
	 */
	private DataEntryEncryptionKeys createKeys(final char[] password, final EncryptionKeyDerivation derivation, final boolean validate) {
		SecretKey keyOfEntryKeys = derivation.derive(password, metaInformation.getEntryKeySalt());
		if (validate && !metaInformation.isVersionNumberReadable(keyOfEntryKeys)) {
			return null;
		}
		SecretKey keyOfEntryValues = derivation.derive(password, metaInformation.getEntryValueSalt());
		return new DataEntryEncryptionKeys(keyOfEntryKeys, keyOfEntryValues);
	}

	final class UnlockProcess {
		final DataEntryEncryptionKeys successfulKeys;
		final EncryptionKeyDerivation successfulDerivation;
		final DataEntryEncryptionKeys preferredKeys;
		private final char[] password;

		private UnlockProcess(final DataEntryEncryptionKeys successfulKeys, final EncryptionKeyDerivation successfulDerivation,
		                      final DataEntryEncryptionKeys preferredKeys, final char[] password) {
			this.successfulKeys = successfulKeys;
			this.successfulDerivation = successfulDerivation;
			this.preferredKeys = preferredKeys;
			this.password = password;
		}

		/**
		 * Reference comparison: true only when the same keys object was passed as both, that is
		 * when the preferred derivation itself succeeded.
		 */
		boolean isEncryptedWithPreferredKeys() {
			return successfulKeys == preferredKeys;
		}

		/**
		 * Policy checks run only when the config is available; for a non-null password, expiry
		 * days become milliseconds (90 gives 7776000000) and 0 means no expiry. On success the
		 * retry count is reset and the preferred keys become active. The password array, the
		 * caller's own since it was not copied, is zeroed even when a check throws, so complete
		 * can work with it only once.
		 */
		void complete(final boolean isDVConfigAvailable, final boolean unlockTimeCanBePreferred) {
			try {
				if (isDVConfigAvailable && password == null) {
					final DataVault.DVPasswordPolicy policy = metaInformation.getPolicy(successfulKeys);
					policy.validatePassword(password);
				} else if (isDVConfigAvailable && password != null) {
					final DataVault.DVPasswordPolicy policy = metaInformation.getPolicy(successfulKeys);
					final long expiryTime = policy.getExpirationDays() * 24L * 60 * 60 * 1000;
					final long now = System.currentTimeMillis();
					if ((expiryTime != 0) && ((now - metaInformation.getLastPasswordResetTime(successfulKeys)) > expiryTime)) {
						throw new DataVaultException(ERR_MSG_PASSWORD_EXPIRED, 57, policy);
					}
					policy.validatePassword(password);
				}
				metaInformation.setRetryCount(0L);
				metaInformation.setLastUnlockTime(unlockTimeCanBePreferred ? preferredKeys : successfulKeys, System.currentTimeMillis());
				keys = preferredKeys;
			} finally {
				if (password != null) {
					Arrays.fill(password, (char) 0);
				}
			}
		}
	}
}
