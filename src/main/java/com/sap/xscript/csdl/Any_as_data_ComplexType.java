package com.sap.xscript.csdl;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.ComplexType;

/* package read-only */ abstract class Any_as_data_ComplexType
        // Casting helper to ensure that an object has the expected subtype. Throws if an object is of a different type.
{
    /**
     * A null argument fails the instanceof check and throws.
     */
    public static ComplexType cast(Object value)
    {
        if (!(value instanceof ComplexType))
        {
            throw CastException.cannotCast(value, "com.sap.xscript.data.ComplexType");
        }

        return (ComplexType)value;
    }

}
