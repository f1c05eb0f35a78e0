/*
 * Narrows an Object to EntityType, returning the same reference if it is one; null or any other
 * value throws CastException.cannotCast's exception.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_EntityType
{
    public static com.sap.xscript.data.EntityType cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.EntityType))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.EntityType");
        }
        return (com.sap.xscript.data.EntityType)value;
    }
}
