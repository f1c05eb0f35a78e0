/*
 * Returns the given ComplexTypeList, or the static ComplexTypeList.empty in place of null.
 */
package com.sap.xscript.data;

/** Default empty ComplexTypeList */
abstract class Default_empty_ComplexTypeList
{
    public static ComplexTypeList ifNull(ComplexTypeList value)
    {
        return value == null ? ComplexTypeList.empty : value;
    }

}
