package com.sap.xscript.csdl;

import com.sap.xscript.data.ComplexValue;

/* package read-only */ abstract class Any_isNullable_data_ComplexValue
{
    /**
     * Unlike the casts, this check accepts null. It only answers true or false and never throws.
     */
    public static boolean check(Object value)
        // Return true if the given value can be used as nullable value of com.sap.xscript.data.ComplexType.
    {
        if (value == null)
        {
            return true;
        }

        if (value instanceof ComplexValue)
        {
            return true;
        }

        return false;
    }

}
