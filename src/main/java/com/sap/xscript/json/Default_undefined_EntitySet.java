package com.sap.xscript.json;

import com.sap.xscript.data.EntitySet;

/**
 * Internal helpers to set default values for variables of type "com.sap.xscript.data.EntitySet".
 */
abstract class Default_undefined_EntitySet {
    /**
     * Maps null to EntitySet.undefined so callers never get null; a non-null value is returned as
     * is.
     */
    public static EntitySet ifNull(EntitySet value) {
        return (value == null) ? EntitySet.undefined : value;
    }
}
