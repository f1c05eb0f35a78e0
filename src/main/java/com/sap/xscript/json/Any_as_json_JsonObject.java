package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

/**
 * Internal helpers to cast values of type "any" to "com.sap.xscript.json.JsonObject".
 */
abstract class Any_as_json_JsonObject {
    /**
     * Null fails the instanceof test, so null is rejected with a CastException instead of being
     * returned.
     */
    public static JsonObject cast(Object value) {
        if ((value instanceof JsonObject) == false) {
            throw CastException.cannotCast(value, "com.sap.xscript.json.JsonObject");
        }
        return (JsonObject)value;
    }
}
