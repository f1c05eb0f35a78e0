/*
 * Narrows an Object to ComplexValue, returning the same reference when it matches; null or another
 * type throws the exception built by CastException.cannotCast.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_ComplexValue
{
    public static com.sap.xscript.data.ComplexValue cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.ComplexValue))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.ComplexValue");
        }
        return (com.sap.xscript.data.ComplexValue)value;
    }
}
