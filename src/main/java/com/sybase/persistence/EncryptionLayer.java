/*
 * Sits between callers and a LowLevelStorage, encrypting entry keys and values before they are
 * stored and decrypting them on the way out. Keys are encrypted with keyOfEntryKeys and one IV
 * shared by the whole layer, while values use keyOfEntryValues through the helper's internal-IV
 * methods. Lookups work by encrypting the plain key again and asking storage for that encrypted
 * key, so entryKeyIv has to stay the same for stored keys to be found. Iteration wraps the
 * storage's raw iterator and decrypts each entry only when next is called.
 */
package com.sybase.persistence;

import java.io.Closeable;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Iterator;

import javax.crypto.SecretKey;

/**
 * This class wraps around a {@link LowLevelStorage}. It's main function is to encrypt and decrypt
 * entries to and from the wrapped DAO.
 * <p>
 * <strong>Important</strong>: This class uses {@link EncryptionHelper}s under the hood.
 */
final class EncryptionLayer {
	/**
	 * Length in bytes of a generated entry-key IV.
	 */
	private static final int ENTRY_KEY_IV_SIZE = 16;

	private final LowLevelStorage lowLevelStorage;

	final EncryptionHelper encryptionHelper;
	/**
	 * Package-visible; passing these bytes into a later constructor makes that layer encrypt keys
	 * with the same IV.
	 */
	final byte[] entryKeyIv;

	EncryptionLayer(final String cipherTransformation, final byte[] entryKeyIv, final LowLevelStorage lowLevelStorage) {
		this.lowLevelStorage = lowLevelStorage;

		encryptionHelper = new EncryptionHelper(cipherTransformation);
		// A null IV means a fresh random 16-byte one; any non-null array is kept as given, with no
		// length check and no copy.
		if (entryKeyIv == null) {
			this.entryKeyIv = new byte[ENTRY_KEY_IV_SIZE];
			final SecureRandom random = new SecureRandom();
			random.nextBytes(this.entryKeyIv);
		} else {
			this.entryKeyIv = entryKeyIv;
		}
	}

	final void saveAndEncryptEntry(final DataEntryEncryptionKeys keys, final String key, final byte[] value, final int dataType) {
		final String encryptedKey = encryptEntryKey(keys, key);
		// A null value is still saved under the encrypted key, as null, instead of being
		// encrypted.
		if (value != null) {
			final byte[] encryptedValue = encryptEntryValue(keys, value);
			lowLevelStorage.saveEntry(encryptedKey, encryptedValue, dataType);
		} else {
			lowLevelStorage.saveEntry(encryptedKey, null, dataType);
		}
	}

	final byte[] loadAndDecryptEntry(final DataEntryEncryptionKeys keys, final String key, final int dataType) {
		final String encryptedKey = encryptEntryKey(keys, key);
		final byte[] value = lowLevelStorage.loadEntry(encryptedKey, dataType);
		// A missing entry yields null rather than an exception.
		return value != null ? decryptEntryValue(keys, value) : null;
	}

	/**
	 * Needs only the key-of-keys, because finding an entry never decrypts its value.
	 */
	final boolean containsEntry(final SecretKey keyOfEntryKeys, final String key, final int dataType) {
		final String encryptedKey = encryptEntryKey(keyOfEntryKeys, key);
		return lowLevelStorage.loadEntry(encryptedKey, dataType) != null;
	}

	final Iterator<DataEntry> entries(final DataEntryEncryptionKeys keys, final boolean dvConfig, final boolean dvData) {
		final Iterator<DataEntry> rawIterator = lowLevelStorage.rawEntries(dvConfig, dvData);
		// The storage iterator's Closeable-ness decides the wrapper, so callers can still close
		// the underlying resource through the returned iterator.
		if (rawIterator instanceof Closeable) {
			return new CloseableDecryptingDataEntryIterator(rawIterator, keys);
		} else {
			return new DecryptingDataEntryIterator(rawIterator, keys);
		}
	}

	private String encryptEntryKey(final DataEntryEncryptionKeys keys, final String key) {
		return encryptEntryKey(keys.keyOfEntryKeys, key);
	}

	private String encryptEntryKey(final SecretKey keyOfEntryKeys, final String key) {
		return encryptionHelper.encryptWithExternalIv(keyOfEntryKeys, entryKeyIv, key);
	}

	private String decryptEntryKey(final DataEntryEncryptionKeys keys, final String key) {
		return encryptionHelper.decryptWithExternalIv(keys.keyOfEntryKeys, entryKeyIv, key);
	}

	private byte[] encryptEntryValue(final DataEntryEncryptionKeys keys, final byte[] value) {
		return encryptionHelper.encryptWithInternalIv(keys.keyOfEntryValues, value);
	}

	private byte[] decryptEntryValue(final DataEntryEncryptionKeys keys, final byte[] value) {
		return encryptionHelper.decryptWithInternalIv(keys.keyOfEntryValues, value);
	}

	private class DecryptingDataEntryIterator implements Iterator<DataEntry> {
		protected final Iterator<DataEntry> iterator;
		private final DataEntryEncryptionKeys keys;

		private DecryptingDataEntryIterator(final Iterator<DataEntry> iterator, final DataEntryEncryptionKeys keys) {
			this.iterator = iterator;
			this.keys = keys;
		}

		@Override
		public boolean hasNext() {
			return iterator.hasNext();
		}

		@Override
		public DataEntry next() {
			// Key and value are decrypted on each call; the entry's type is passed through
			// unchanged.
			final DataEntry raw = iterator.next();
			final String key = decryptEntryKey(keys, raw.key);
			final byte[] value = decryptEntryValue(keys, raw.value);
			return new DataEntry(key, value, raw.type);
		}
	}

	private class CloseableDecryptingDataEntryIterator extends DecryptingDataEntryIterator implements Closeable {
		private CloseableDecryptingDataEntryIterator(final Iterator<DataEntry> iterator, final DataEntryEncryptionKeys keys) {
			super(iterator, keys);
		}

		@Override
		public void close() throws IOException {
			((Closeable) iterator).close();
		}
	}
}
