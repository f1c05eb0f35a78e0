/*
 * Returns the given DataQuery, or a new DataQuery for each null.
 */
package com.sap.xscript.data;

/** Default new DataQuery */
abstract class Default_new_DataQuery
{
    public static DataQuery ifNull(DataQuery value)
    {
        return value == null ? new DataQuery() : value;
    }

}
