/*
 * Returns the given TypeFacets, or new TypeFacets for each null.
 */
package com.sap.xscript.data;

/** Default new TypeFacets */
abstract class Default_new_TypeFacets
{
    public static TypeFacets ifNull(TypeFacets value)
    {
        return value == null ? new TypeFacets() : value;
    }

}
