package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

/**
 * Internal helpers to cast values of type "any" to "com.sap.xscript.json.JsonObject_Entry".
 */
abstract class Any_as_json_JsonObject_Entry {
    /**
     * Null fails the instanceof test too, so a null value is rejected with a CastException rather
     * than returned.
     */
    public static JsonObject_Entry cast(Object value) {
        if ((value instanceof JsonObject_Entry) == false) {
            throw CastException.cannotCast(value, "com.sap.xscript.json.JsonObject_Entry");
        }
        return (JsonObject_Entry)value;
    }
}
