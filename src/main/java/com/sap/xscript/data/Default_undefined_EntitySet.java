/*
 * Returns the given EntitySet, or the static EntitySet.undefined when it is null.
 */
package com.sap.xscript.data;

/** Default undefined EntitySet */
abstract class Default_undefined_EntitySet
{
    public static EntitySet ifNull(EntitySet value)
    {
        return value == null ? EntitySet.undefined : value;
    }

}
