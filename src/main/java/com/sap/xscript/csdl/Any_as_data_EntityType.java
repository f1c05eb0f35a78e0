package com.sap.xscript.csdl;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.EntityType;

/* package read-only */ abstract class Any_as_data_EntityType
        // Casting helper to ensure that an object has the expected subtype. Throws if an object is of a different type.
{
    /**
     * A null argument throws CastException, because instanceof is false for null.
     */
    public static EntityType cast(Object value)
    {
        if (!(value instanceof EntityType))
        {
            throw CastException.cannotCast(value, "com.sap.xscript.data.EntityType");
        }

        return (EntityType)value;
    }

}
