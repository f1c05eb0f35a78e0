package com.sap.xscript.csdl;

import com.sap.xscript.data.EntityValue;

/* package read-only */ abstract class Any_isNullable_data_EntityValue
{
    /**
     * Null counts as valid here, because the target is nullable. This method never throws.
     */
    public static boolean check(Object value)
        // Return true if the given value can be used as nullable value of com.sap.xscript.data.EntityType.
    {
        if (value == null)
        {
            return true;
        }

        if (value instanceof EntityValue)
        {
            return true;
        }

        return false;
    }

}
