/*
 * Immutably holds two secret keys as one pair, so both can be passed and stored together.
 */
package com.sybase.persistence;

import javax.crypto.SecretKey;

final class DataEntryEncryptionKeys
{
    final SecretKey keyOfEntryKeys;
    final SecretKey keyOfEntryValues;


    DataEntryEncryptionKeys(SecretKey in_keyOfEntryKeys, SecretKey in_keyOfEntryValues)
    {
        keyOfEntryKeys = in_keyOfEntryKeys;
        keyOfEntryValues = in_keyOfEntryValues;
    }
}
