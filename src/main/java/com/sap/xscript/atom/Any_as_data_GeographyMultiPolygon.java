/*
 * Narrows an Object to GeographyMultiPolygon, returning the same reference when it is one; null or
 * any other value throws the exception from CastException.cannotCast.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_GeographyMultiPolygon
{
    public static com.sap.xscript.data.GeographyMultiPolygon cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.GeographyMultiPolygon))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.GeographyMultiPolygon");
        }
        return (com.sap.xscript.data.GeographyMultiPolygon)value;
    }
}
