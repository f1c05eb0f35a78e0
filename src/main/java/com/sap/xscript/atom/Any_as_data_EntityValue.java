/*
 * Narrows an Object to EntityValue, returning the same reference if it is one; null or any other
 * value throws CastException.cannotCast's exception.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_EntityValue
{
    public static com.sap.xscript.data.EntityValue cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.EntityValue))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.EntityValue");
        }
        return (com.sap.xscript.data.EntityValue)value;
    }
}
