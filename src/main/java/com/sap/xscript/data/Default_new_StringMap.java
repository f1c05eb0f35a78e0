/*
 * Returns the given StringMap, or a new StringMap for each null.
 */
package com.sap.xscript.data;

/** Default new StringMap */
abstract class Default_new_StringMap
{
    public static StringMap ifNull(StringMap value)
    {
        return value == null ? new StringMap() : value;
    }

}
