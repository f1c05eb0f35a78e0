/*
 * Returns the given SelectItemList, or the static SelectItemList.empty when it is null.
 */
package com.sap.xscript.data;

/** Default empty SelectItemList */
abstract class Default_empty_SelectItemList
{
    public static SelectItemList ifNull(SelectItemList value)
    {
        return value == null ? SelectItemList.empty : value;
    }

}
