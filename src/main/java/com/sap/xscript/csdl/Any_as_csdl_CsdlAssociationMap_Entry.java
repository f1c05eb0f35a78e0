package com.sap.xscript.csdl;

import com.sap.xscript.core.CastException;

/* package read-only */ abstract class Any_as_csdl_CsdlAssociationMap_Entry
        // Casting helper to ensure that an object has the expected type. Throws if an object is of a different type.
{
    /**
     * Null is rejected by this cast, so a missing entry throws CastException rather than passing
     * through.
     */
    public static CsdlAssociationMap_Entry cast(Object value)
    {
        if (!(value instanceof CsdlAssociationMap_Entry))
        {
            throw CastException.cannotCast(value, "com.sap.xscript.csdl.CsdlAssociationMap_Entry");
        }

        return (CsdlAssociationMap_Entry)value;
    }

}
