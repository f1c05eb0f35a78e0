/*
 * Narrows an Object to EntityValueList, returning the same reference when it is one; null or
 * another type throws the exception from CastException.cannotCast.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_EntityValueList
{
    public static com.sap.xscript.data.EntityValueList cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.EntityValueList))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.EntityValueList");
        }
        return (com.sap.xscript.data.EntityValueList)value;
    }
}
