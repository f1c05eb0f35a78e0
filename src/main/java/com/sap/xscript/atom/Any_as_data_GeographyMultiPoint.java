/*
 * Narrows an Object to GeographyMultiPoint, returning the same reference when it is one; null or
 * any other value throws the exception from CastException.cannotCast.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_GeographyMultiPoint
{
    public static com.sap.xscript.data.GeographyMultiPoint cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.GeographyMultiPoint))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.GeographyMultiPoint");
        }
        return (com.sap.xscript.data.GeographyMultiPoint)value;
    }
}
