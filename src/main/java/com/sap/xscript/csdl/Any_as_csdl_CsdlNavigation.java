package com.sap.xscript.csdl;

import com.sap.xscript.core.CastException;

/* package read-only */ abstract class Any_as_csdl_CsdlNavigation
        // Casting helper to ensure that an object has the expected type. Throws if an object is of a different type.
{
    /**
     * Throws CastException for null and for any non-CsdlNavigation value.
     */
    public static CsdlNavigation cast(Object value)
    {
        if (!(value instanceof CsdlNavigation))
        {
            throw CastException.cannotCast(value, "com.sap.xscript.csdl.CsdlNavigation");
        }

        return (CsdlNavigation)value;
    }

}
