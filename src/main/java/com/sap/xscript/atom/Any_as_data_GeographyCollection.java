/*
 * Narrows an Object to GeographyCollection, returning the same reference when it is one; null or
 * any other value throws the exception from CastException.cannotCast.
 */
package com.sap.xscript.atom;

abstract class Any_as_data_GeographyCollection
{
    public static com.sap.xscript.data.GeographyCollection cast(java.lang.Object value)
    {
        if (!(value instanceof com.sap.xscript.data.GeographyCollection))
        {
            throw com.sap.xscript.core.CastException.cannotCast(value, "com.sap.xscript.data.GeographyCollection");
        }
        return (com.sap.xscript.data.GeographyCollection)value;
    }
}
