/*
 * Narrows any object to MapFromString, throwing a CastException that names the expected type
 * otherwise.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.MapFromString;

/* package read-only */ abstract class Any_as_core_MapFromString
{
    public static MapFromString cast(Object value)
    {
        // Null also fails this test, so a null value throws instead of being returned.
        if (!(value instanceof MapFromString))
        {
            throw CastException.cannotCast(value, "com.sap.xscript.core.MapFromString");
        }

        return (MapFromString)value;
    }

}
