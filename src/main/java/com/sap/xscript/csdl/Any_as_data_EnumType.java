package com.sap.xscript.csdl;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.EnumType;

/* package read-only */ abstract class Any_as_data_EnumType
        // Casting helper to ensure that an object has the expected subtype. Throws if an object is of a different type.
{
    /**
     * A null argument throws CastException, because instanceof is false for null.
     */
    public static EnumType cast(Object value)
    {
        if (!(value instanceof EnumType))
        {
            throw CastException.cannotCast(value, "com.sap.xscript.data.EnumType");
        }

        return (EnumType)value;
    }

}
