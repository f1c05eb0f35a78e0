/*
 * Narrows an Object to GeometryPolygon, returning the same reference when it is one; null or any
 * other value throws CastException.cannotCast's exception.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_GeometryPolygon
{
    public static com.sap.xscript.data.GeometryPolygon cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.GeometryPolygon))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.GeometryPolygon");
        }
        return (com.sap.xscript.data.GeometryPolygon)value;
    }
}
