/*
 * Casts an Object to LocalTime on a passing instanceof check; null or any mismatch throws the
 * exception CastException.cannotCast builds.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_LocalTime
{
    public static com.sap.xscript.data.LocalTime cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.LocalTime))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.LocalTime");
        }
        return (com.sap.xscript.data.LocalTime)value;
    }
}
