/*
 * Derives symmetric keys from a password and salt with a password-based SecretKeyFactory, then
 * rewraps the derived bytes as a key for a separately named cipher algorithm. The factory
 * algorithm, iteration count, key length and target algorithm are fixed at construction and
 * together define one derivation. equals, hashCode and fingerprint all compare or hash exactly
 * these four values, so instances with the same settings are interchangeable and a stored
 * fingerprint can tell which settings a vault was keyed with.
 */
package com.sybase.persistence;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encapsulates an encryption key derivation algorithm.
 */
final class EncryptionKeyDerivation {
	private static final String ERR_MSG_CRYPTO_INIT_FAILURE = "Failure initializing necessary cryptographic components";
	private static final String ERR_MSG_KEY_GENERATION_FAILED = "Key could not be generated";

	private final SecretKeyFactory secretKeyFactory;
	private final int iterationCount;
	private final int keyLength;
	private final String algorithm;

	/**
	 * A missing factory algorithm becomes a DataVaultException with code 0; iterationCount and
	 * keyLength are not checked here and only reach PBEKeySpec on each derive call.
	 */
	EncryptionKeyDerivation(final String secretKeyFactoryAlgorithm, final int iterationCount, final int keyLength, final String algorithm) {
		try {
			secretKeyFactory = SecretKeyFactory.getInstance(secretKeyFactoryAlgorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new DataVaultException(ERR_MSG_CRYPTO_INIT_FAILURE, 0, e);
		}
		this.iterationCount = iterationCount;
		this.keyLength = keyLength;
		this.algorithm = algorithm;
	}

	@Override
	public int hashCode() {
		// Hashes the factory's algorithm name rather than the factory object, matching equals so
		// instances built from the same name hash alike.
		int result = secretKeyFactory.getAlgorithm().hashCode();
		result = 31 * result + iterationCount;
		result = 31 * result + keyLength;
		result = 31 * result + algorithm.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		} else if (o == null || getClass() != o.getClass()) {
			return false;
		} else {
			final EncryptionKeyDerivation other = (EncryptionKeyDerivation) o;
			if (iterationCount != other.iterationCount) {
				return false;
			} else if (keyLength != other.keyLength) {
				return false;
			} else if (!secretKeyFactory.getAlgorithm().equals(other.secretKeyFactory.getAlgorithm())) {
				return false;
			} else {
				return algorithm.equals(other.algorithm);
			}
		}
	}

	SecretKey derive(char[] password, final byte[] salt) {
		try {
			if(password == null || password.length == 0) {
				password = new char[salt.length];
				for(int i = 0; i < salt.length; ++i) {
					password[i] = (char)salt[i];
				}
			}
			final PBEKeySpec keySpec = new PBEKeySpec(password, salt, iterationCount, keyLength);
			final SecretKey keyDerived = secretKeyFactory.generateSecret(keySpec);
			// Only the spec's internal copy of the password is cleared; the caller's array is left
			// untouched.
			keySpec.clearPassword();
			// The derived bytes are rewrapped under the configured algorithm name, since the
			// factory's own key carries the PBE algorithm name.
			return new SecretKeySpec(keyDerived.getEncoded(), algorithm);
		} catch (InvalidKeySpecException e) {
			throw new DataVaultException(ERR_MSG_KEY_GENERATION_FAILED, 0, e);
		}
	}

	/**
	 * Returns an MD5 digest of the UTF-8 text of the four settings, fed in one after another in a
	 * fixed order; changing that order changes every fingerprint, and Gatekeeper compares the
	 * result byte for byte with the stored one.
	 */
	byte[] fingerprint() {
		try {
			final MessageDigest md = MessageDigest.getInstance("MD5");
			final Charset utf8 = Charset.forName("UTF-8");
			md.update(secretKeyFactory.getAlgorithm().getBytes(utf8));
			md.update(Integer.toString(iterationCount).getBytes(utf8));
			md.update(Integer.toString(keyLength).getBytes(utf8));
			md.update(algorithm.getBytes(utf8));
			return md.digest();
		} catch (final NoSuchAlgorithmException e) {
			throw new DataVaultException(ERR_MSG_CRYPTO_INIT_FAILURE, 0, e);
		}
	}
}
