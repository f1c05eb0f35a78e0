package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

/**
 * Internal helpers to cast values of type "any" to "com.sap.xscript.json.JsonNumberToken".
 */
abstract class Any_as_json_JsonNumberToken {
    /**
     * Null fails the instanceof test too, so a null value is rejected with a CastException rather
     * than returned.
     */
    public static JsonNumberToken cast(Object value) {
        if ((value instanceof JsonNumberToken) == false) {
            throw CastException.cannotCast(value, "com.sap.xscript.json.JsonNumberToken");
        }
        return (JsonNumberToken)value;
    }
}
