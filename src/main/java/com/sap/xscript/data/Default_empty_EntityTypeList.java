/*
 * Returns the given EntityTypeList, or the static EntityTypeList.empty when it is null.
 */
package com.sap.xscript.data;

/** Default empty EntityTypeList */
abstract class Default_empty_EntityTypeList
{
    public static EntityTypeList ifNull(EntityTypeList value)
    {
        return value == null ? EntityTypeList.empty : value;
    }

}
