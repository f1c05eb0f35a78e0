/*
 * Returns the given ExpandItemList, or the static ExpandItemList.empty when it is null.
 */
package com.sap.xscript.data;

/** Default empty ExpandItemList */
abstract class Default_empty_ExpandItemList
{
    public static ExpandItemList ifNull(ExpandItemList value)
    {
        return value == null ? ExpandItemList.empty : value;
    }

}
