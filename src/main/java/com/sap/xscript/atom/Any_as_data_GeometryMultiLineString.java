/*
 * Narrows an Object to GeometryMultiLineString, returning the same reference when it is one; null
 * or any other value throws the exception from CastException.cannotCast.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_GeometryMultiLineString
{
    public static com.sap.xscript.data.GeometryMultiLineString cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.GeometryMultiLineString))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.GeometryMultiLineString");
        }
        return (com.sap.xscript.data.GeometryMultiLineString)value;
    }
}
