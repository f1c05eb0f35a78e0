/*
 * Narrows an Object to GeometryMultiPoint, returning the same reference when it is one; null or
 * any other value throws CastException.cannotCast's exception.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_GeometryMultiPoint
{
    public static com.sap.xscript.data.GeometryMultiPoint cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.GeometryMultiPoint))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.GeometryMultiPoint");
        }
        return (com.sap.xscript.data.GeometryMultiPoint)value;
    }
}
