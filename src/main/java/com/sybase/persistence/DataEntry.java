/*
 * Immutable record of one vault entry: its key, value bytes and integer type.
 */
package com.sybase.persistence;

final class DataEntry
{
    final String key;
    final byte[] value;
    final int type;


    DataEntry(String in_key, byte[] in_value, int in_iType)
    {
        key = in_key;
        value = in_value;
        type = in_iType;
    }
}
