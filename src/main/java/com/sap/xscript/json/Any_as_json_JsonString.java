package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

/**
 * Internal helpers to cast values of type "any" to "com.sap.xscript.json.JsonString".
 */
abstract class Any_as_json_JsonString {
    /**
     * Null fails the instanceof test, so null is rejected with a CastException instead of being
     * returned.
     */
    public static JsonString cast(Object value) {
        if ((value instanceof JsonString) == false) {
            throw CastException.cannotCast(value, "com.sap.xscript.json.JsonString");
        }
        return (JsonString)value;
    }
}
