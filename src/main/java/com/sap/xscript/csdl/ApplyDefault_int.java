package com.sap.xscript.csdl;

import com.sap.xscript.core.NullableInt;

/* package read-only */ abstract class ApplyDefault_int
        // Resolve a int value that may be null by returning a default value if it has the null value. Return the original value if it has a not null value.
{
    /**
     * The null check comes first, so NullableInt.getValue never receives null.
     */
    public static int ifNull(Integer value, int defaultValue)
    {
        if (value == null)
        {
            return defaultValue;
        }

        return NullableInt.getValue(value);
    }

}
