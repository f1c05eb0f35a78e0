/*
 * Casts an Object to DoubleValue, returning it unchanged on a match; null fails instanceof, so it
 * throws like any mismatched value.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_DoubleValue
{
    public static com.sap.xscript.data.DoubleValue cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.DoubleValue))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.DoubleValue");
        }
        return (com.sap.xscript.data.DoubleValue)value;
    }
}
