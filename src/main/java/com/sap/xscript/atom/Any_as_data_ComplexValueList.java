/*
 * Narrows an Object to ComplexValueList, returning the same reference if it is one; any other
 * value, including null, throws CastException.cannotCast's result.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_ComplexValueList
{
    public static com.sap.xscript.data.ComplexValueList cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.ComplexValueList))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.ComplexValueList");
        }
        return (com.sap.xscript.data.ComplexValueList)value;
    }
}
