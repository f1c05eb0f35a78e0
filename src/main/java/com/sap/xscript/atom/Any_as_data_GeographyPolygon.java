/*
 * Narrows an Object to GeographyPolygon, returning the same reference when it is one; null or any
 * other value throws CastException.cannotCast's exception.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_GeographyPolygon
{
    public static com.sap.xscript.data.GeographyPolygon cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.GeographyPolygon))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.GeographyPolygon");
        }
        return (com.sap.xscript.data.GeographyPolygon)value;
    }
}
