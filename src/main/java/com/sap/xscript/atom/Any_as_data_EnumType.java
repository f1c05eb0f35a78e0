/*
 * Casts an Object to EnumType on a passing instanceof check; null or any mismatch throws the
 * exception CastException.cannotCast builds.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_EnumType
{
    public static com.sap.xscript.data.EnumType cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.EnumType))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.EnumType");
        }
        return (com.sap.xscript.data.EnumType)value;
    }
}
