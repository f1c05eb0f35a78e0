/*
 * Casts an Object to GeometryPoint, returning it unchanged on a match; null fails instanceof, so
 * it throws like any mismatched value.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_GeometryPoint
{
    public static com.sap.xscript.data.GeometryPoint cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.GeometryPoint))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.GeometryPoint");
        }
        return (com.sap.xscript.data.GeometryPoint)value;
    }
}
