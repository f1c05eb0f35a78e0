/*
 * Narrows an Object to GeometryCollection, returning the same reference when it is one; null or
 * any other value throws CastException.cannotCast's exception.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_GeometryCollection
{
    public static com.sap.xscript.data.GeometryCollection cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.GeometryCollection))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.GeometryCollection");
        }
        return (com.sap.xscript.data.GeometryCollection)value;
    }
}
