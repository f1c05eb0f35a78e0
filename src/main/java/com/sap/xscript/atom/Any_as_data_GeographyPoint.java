/*
 * Casts an Object to GeographyPoint, returning it unchanged on a match; null fails instanceof, so
 * it throws like any mismatched value.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_GeographyPoint
{
    public static com.sap.xscript.data.GeographyPoint cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.GeographyPoint))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.GeographyPoint");
        }
        return (com.sap.xscript.data.GeographyPoint)value;
    }
}
