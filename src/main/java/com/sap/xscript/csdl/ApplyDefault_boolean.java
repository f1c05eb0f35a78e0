package com.sap.xscript.csdl;

import com.sap.xscript.core.NullableBoolean;

/* package read-only */ abstract class ApplyDefault_boolean
        // Resolve a boolean value that may be null by returning a default value if it has the null value. Return the original value if it has a not null value.
{
    /**
     * The boxed value is unwrapped only after the null check, so null never reaches
     * NullableBoolean.getValue.
     */
    public static boolean ifNull(Boolean value, boolean defaultValue)
    {
        if (value == null)
        {
            return defaultValue;
        }

        return NullableBoolean.getValue(value);
    }

}
