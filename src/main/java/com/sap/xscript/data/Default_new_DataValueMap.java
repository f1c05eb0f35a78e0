/*
 * Returns the given DataValueMap, or a newly created DataValueMap when it is null.
 */
package com.sap.xscript.data;

/** Default new DataValueMap */
abstract class Default_new_DataValueMap
{
    public static DataValueMap ifNull(DataValueMap value)
    {
        return value == null ? new DataValueMap() : value;
    }

}
