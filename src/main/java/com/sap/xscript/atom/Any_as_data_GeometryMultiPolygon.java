/*
 * Narrows an Object to GeometryMultiPolygon, returning the same reference when it is one; null or
 * any other value throws the exception from CastException.cannotCast.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_GeometryMultiPolygon
{
    public static com.sap.xscript.data.GeometryMultiPolygon cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.GeometryMultiPolygon))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.GeometryMultiPolygon");
        }
        return (com.sap.xscript.data.GeometryMultiPolygon)value;
    }
}
