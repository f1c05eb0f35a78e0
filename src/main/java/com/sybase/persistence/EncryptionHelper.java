/*
 * Wraps one configurable Cipher with two schemes. The external-IV methods use a caller-supplied
 * IV, and their String overloads map text to UTF-8 and ciphertext to lowercase hex. The
 * internal-IV methods draw a random 16-byte IV, append the hex SHA-256 of the plaintext before
 * encrypting and prefix the IV to the result; decryption strips the IV and checks that hash. Every
 * cipher operation is synchronized because each one reinitializes the single shared cipher.
 */
package com.sybase.persistence;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

final class EncryptionHelper
{
    private static final int INTERNAL_IV_SIZE = 16;

    private final static String ERR_MSG_BAD_TRANSFORMATION = "The specified transformation could not have been used to initialize a proper cipher.";

    /**
     * Writes two lowercase hex digits per byte. Example: byte 0xAF is -81 in Java; masking gives
     * 175, then 175 >> 4 = 10 gives 'a' and 175 & 0xf = 15 gives 'f'. Without the mask, shifting a
     * negative byte would index out of range.
     */
    private static String byteArrayToHexString( byte[] b )
    {
        char[] hex_repr = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        int len = b.length;
        StringBuilder out = new StringBuilder(2 * len);
        for (int i = 0; i < len; i++)
        {
            int bi = b[i] & 0xff;
            out.append(hex_repr[bi >> 4]);
            out.append(hex_repr[bi & 0xf]);
        }

        return out.toString();
    }


    /**
     * Inverse of byteArrayToHexString: each character pair parses in base 16, so "af" gives 175,
     * stored as byte -81. An odd length makes charAt(i + 1) throw, and a non-hex pair makes
     * parseInt throw NumberFormatException.
     */
    private static byte[] hexStringToByteArray(String in_encryptedValue)
    {
        int len = in_encryptedValue.length();
        byte[] out = new byte[len / 2];

        StringBuilder sb = new StringBuilder(2);
        sb.setLength(2);

        for (int i = 0; i < len; i += 2)
        {
            sb.setCharAt(0, in_encryptedValue.charAt(i));
            sb.setCharAt(1, in_encryptedValue.charAt(i + 1));
            out[i / 2] = (byte)Integer.parseInt(sb.toString(), 16);
        }

        return out;
    }


    /**
     * Returns 64 lowercase hex characters, since the digest is 32 bytes; the internal-IV format
     * depends on that fixed length.
     */
    private static String calculateSHA256(byte[] in_key)
    throws NoSuchAlgorithmException
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(in_key);
        return byteArrayToHexString(digest.digest());
    }


    /**
     * Failure to find the transformation is reported as INVALID_ARG.
     */
    EncryptionHelper(String in_algorithm)
    {
        try
        {
            cipher = Cipher.getInstance(in_algorithm);
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException e)
        {
            throw new DataVaultException(ERR_MSG_BAD_TRANSFORMATION, DataVaultException.INVALID_ARG, e);
        }
    }


    /**
     * Reinitializes the shared cipher on every call, so the IV must match the transformation's
     * block size. Key, IV and cipher failures become DataVaultException with IO_WRITE_ERROR.
     */
    synchronized byte[] encryptWithExternalIv(SecretKey in_encryptionKey, byte[] in_iv, byte[] in_value)
    {
        try
        {
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(in_iv);
            cipher.init(Cipher.ENCRYPT_MODE, in_encryptionKey, paramSpec);
            return cipher.doFinal(in_value);
        }
        catch (InvalidKeyException | InvalidAlgorithmParameterException | BadPaddingException | IllegalBlockSizeException e)
        {
            throw new DataVaultException(e.getMessage(), DataVaultException.IO_WRITE_ERROR, e);
        }
    }


    /**
     * The text is encoded as UTF-8 and the ciphertext returned as hex, so it can be stored as a
     * string.
     */
    synchronized String encryptWithExternalIv(SecretKey in_encryptionKey, byte[] in_iv, String in_value)
    {
        return byteArrayToHexString(encryptWithExternalIv(in_encryptionKey, in_iv, in_value.getBytes(Charset.forName("UTF-8"))));
    }


    /**
     * Expects hex produced by the String encrypt overload and reads the decrypted bytes back as
     * UTF-8.
     */
    synchronized String decryptWithExternalIv(SecretKey in_encryptionKey, byte[] in_iv, String in_encryptedValue)
    {
        return new String(
                    decryptWithExternalIv(in_encryptionKey, in_iv, hexStringToByteArray(in_encryptedValue)),
                    Charset.forName("UTF-8")
                    );
    }


    synchronized byte[] decryptWithExternalIv(SecretKey in_encryptionKey, byte[] in_iv, byte[] in_encryptedValue)
    {
        try
        {
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(in_iv);
            cipher.init(Cipher.DECRYPT_MODE, in_encryptionKey, paramSpec);
            return cipher.doFinal(in_encryptedValue);
        }
        catch (InvalidKeyException | InvalidAlgorithmParameterException | BadPaddingException | IllegalBlockSizeException e)
        {
            throw new DataVaultException(e.getMessage(), DataVaultException.IO_WRITE_ERROR, e);
        }
    }


    synchronized byte[] encryptWithInternalIv(SecretKey in_encryptionKey, byte[] in_value)
    {
        // A fresh random IV on each call, so equal plaintexts give different outputs.
        byte[] internalIv = new byte[INTERNAL_IV_SIZE];
        new SecureRandom().nextBytes(internalIv);

        AlgorithmParameterSpec paramSpec = new IvParameterSpec(internalIv);

        try
        {
            // The cipher is initialized before hashing, so an unusable key fails before any other
            // work.
            cipher.init(Cipher.ENCRYPT_MODE, in_encryptionKey, paramSpec);

            int valueLength = in_value.length;

            // The hash is stored as hex text, 64 bytes in UTF-8, which decryptWithInternalIv
            // splits off by that length.
            byte[] hashCode = calculateSHA256(in_value).getBytes(Charset.forName("UTF-8"));
            int hashLength = hashCode.length;

            byte[] augmentedValue = new byte[valueLength + hashLength];
            System.arraycopy(in_value, 0, augmentedValue, 0, valueLength);
            System.arraycopy(hashCode, 0, augmentedValue, valueLength, hashLength);

            byte[] encryptedValue = cipher.doFinal(augmentedValue);
            int encryptedLength = encryptedValue.length;

            // Layout is the 16-byte IV, then the ciphertext of value plus hash. Example: a 10-byte
            // value becomes 74 augmented bytes; under AES/CFB/NoPadding the ciphertext is also 74
            // bytes, so the output is 90.
            byte[] output = new byte[INTERNAL_IV_SIZE + encryptedLength];

            System.arraycopy(internalIv, 0, output, 0, INTERNAL_IV_SIZE);
            System.arraycopy(encryptedValue, 0, output, INTERNAL_IV_SIZE, encryptedLength);

            return output;
        }
        catch (InvalidKeyException e)
        {
            throw new DataVaultException(e.getMessage(), DataVaultException.IO_WRITE_ERROR, e);
        }
        catch (InvalidAlgorithmParameterException e)
        {
            throw new DataVaultException(e.getMessage(), DataVaultException.IO_WRITE_ERROR, e);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new DataVaultException(e.getMessage(), DataVaultException.IO_WRITE_ERROR, e);
        }
        catch (BadPaddingException e)
        {
            throw new DataVaultException(e.getMessage(), DataVaultException.IO_WRITE_ERROR, e);
        }
        catch (IllegalBlockSizeException e)
        {
            throw new DataVaultException(e.getMessage(), DataVaultException.IO_WRITE_ERROR, e);
        }
    }


    synchronized byte[] decryptWithInternalIv(SecretKey in_encryptionKey, byte[] in_encryptedValue)
    {
        // A record must hold the 16-byte IV plus at least one ciphertext byte, so exactly 16 bytes
        // is rejected.
        if (in_encryptedValue.length <= INTERNAL_IV_SIZE)
            throw new DataVaultException("Data record too short", DataVaultException.UNKNOWN);

        byte[] internalIv = new byte[INTERNAL_IV_SIZE];
        System.arraycopy(in_encryptedValue, 0, internalIv, 0, INTERNAL_IV_SIZE);

        AlgorithmParameterSpec paramSpec = new IvParameterSpec(internalIv);

        try
        {
            cipher.init(Cipher.DECRYPT_MODE, in_encryptionKey, paramSpec);

            int encryptedValueLength = in_encryptedValue.length - INTERNAL_IV_SIZE;
            byte[] encryptedValue = new byte[encryptedValueLength];
            System.arraycopy(in_encryptedValue, INTERNAL_IV_SIZE, encryptedValue, 0, encryptedValueLength);

            byte[] augmentedValue = cipher.doFinal(encryptedValue);

            // Fewer than 64 plaintext bytes cannot contain the hex hash appended on encryption.
            if (augmentedValue.length < 64)
                throw new DataVaultException("No hash code in data record", DataVaultException.UNKNOWN);

            byte[] hashCode = new byte[64];

            // Example: a 90-byte record leaves 74 ciphertext bytes and 74 plaintext bytes, split
            // into a 10-byte value and the trailing 64-byte hash.
            int valueLength = augmentedValue.length - 64;
            byte[] value = new byte[valueLength];
            System.arraycopy(augmentedValue, 0, value, 0, valueLength);
            System.arraycopy(augmentedValue, valueLength, hashCode, 0, 64);

            String hashCodeAsString = new String(hashCode, Charset.forName("UTF-8"));
            String calculatedHashCode = calculateSHA256(value);

            // A wrong key or altered ciphertext normally gives a mismatching hash here, reported
            // as a corrupt record rather than a cipher error.
            if (!hashCodeAsString.equals(calculatedHashCode))
                throw new DataVaultException("Corrupt data record", DataVaultException.UNKNOWN);

            return value;
        }
        catch (InvalidKeyException e)
        {
            // Cipher and digest failures on this path are reported as IO_READ_ERROR.
            throw new DataVaultException(e.getMessage(), DataVaultException.IO_READ_ERROR, e);
        }
        catch (InvalidAlgorithmParameterException e)
        {
            throw new DataVaultException(e.getMessage(), DataVaultException.IO_READ_ERROR, e);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new DataVaultException(e.getMessage(), DataVaultException.IO_READ_ERROR, e);
        }
        catch (BadPaddingException e)
        {
            throw new DataVaultException(e.getMessage(), DataVaultException.IO_READ_ERROR, e);
        }
        catch (IllegalBlockSizeException e)
        {
            throw new DataVaultException(e.getMessage(), DataVaultException.IO_READ_ERROR, e);
        }
    }


    /**
     * Cipher objects are not thread-safe, so every method that uses this one is synchronized.
     */
    private final Cipher cipher;
}
