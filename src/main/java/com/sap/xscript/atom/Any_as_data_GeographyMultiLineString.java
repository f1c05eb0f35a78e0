/*
 * Narrows an Object to GeographyMultiLineString, returning the same reference when the instanceof
 * check passes; null or another type throws the exception from CastException.cannotCast.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_GeographyMultiLineString
{
    public static com.sap.xscript.data.GeographyMultiLineString cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.GeographyMultiLineString))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.GeographyMultiLineString");
        }
        return (com.sap.xscript.data.GeographyMultiLineString)value;
    }
}
