package com.sap.xscript.csdl;

import com.sap.xscript.data.TypeFacets;

/* package read-only */ abstract class ApplyDefault_TypeFacets
        // Resolve a class type that may be null by returning a default value if it has the null value. Return the original value if it has a not null value.
{
    /**
     * The default is returned as given, even if it is null itself.
     */
    public static TypeFacets ifNull(TypeFacets value, TypeFacets defaultValue)
    {
        if (value == null)
        {
            return defaultValue;
        }

        return value;
    }

}
