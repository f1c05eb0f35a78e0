package com.sap.xscript.csdl;

import com.sap.xscript.core.CastException;

/* package read-only */ abstract class Any_as_csdl_CsdlAssociation
        // Casting helper to ensure that an object has the expected type. Throws if an object is of a different type.
{
    /**
     * A null value throws CastException, because the instanceof check rejects null.
     */
    public static CsdlAssociation cast(Object value)
    {
        if (!(value instanceof CsdlAssociation))
        {
            throw CastException.cannotCast(value, "com.sap.xscript.csdl.CsdlAssociation");
        }

        return (CsdlAssociation)value;
    }

}
