/*
 * Narrows an Object to GeometryLineString, returning the same reference when it is one; null or
 * any other value throws CastException.cannotCast's exception.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_GeometryLineString
{
    public static com.sap.xscript.data.GeometryLineString cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.GeometryLineString))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.GeometryLineString");
        }
        return (com.sap.xscript.data.GeometryLineString)value;
    }
}
