/*
 * Casts an Object to DataValueList when the instanceof check passes; otherwise, null included, it
 * throws the exception from CastException.cannotCast.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_DataValueList
{
    public static com.sap.xscript.data.DataValueList cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.DataValueList))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.DataValueList");
        }
        return (com.sap.xscript.data.DataValueList)value;
    }
}
