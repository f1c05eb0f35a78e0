package com.sap.xscript.csdl;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.DataType;

/* package read-only */ abstract class Any_as_data_DataType
        // Casting helper to ensure that an object has the expected subtype. Throws if an object is of a different type.
{
    /**
     * A null argument fails the instanceof check and throws CastException.
     */
    public static DataType cast(Object value)
    {
        if (!(value instanceof DataType))
        {
            throw CastException.cannotCast(value, "com.sap.xscript.data.DataType");
        }

        return (DataType)value;
    }

}
