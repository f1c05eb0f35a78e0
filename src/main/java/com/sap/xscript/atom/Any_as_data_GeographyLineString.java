/*
 * Narrows an Object to GeographyLineString, returning the same reference when it is one; null or
 * any other value throws the exception from CastException.cannotCast.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_GeographyLineString
{
    public static com.sap.xscript.data.GeographyLineString cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.GeographyLineString))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.GeographyLineString");
        }
        return (com.sap.xscript.data.GeographyLineString)value;
    }
}
