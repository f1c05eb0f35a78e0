/*
 * Casts an Object to FloatValue, returning it unchanged on a match; null fails instanceof, so it
 * throws like any mismatched value.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_FloatValue
{
    public static com.sap.xscript.data.FloatValue cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.FloatValue))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.FloatValue");
        }
        return (com.sap.xscript.data.FloatValue)value;
    }
}
