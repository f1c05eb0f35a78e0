/*
 * Narrows an Object to ComplexType, returning the same reference when it is one; null or any other
 * value throws CastException.cannotCast's exception.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_ComplexType
{
    public static com.sap.xscript.data.ComplexType cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.ComplexType))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.ComplexType");
        }
        return (com.sap.xscript.data.ComplexType)value;
    }
}
