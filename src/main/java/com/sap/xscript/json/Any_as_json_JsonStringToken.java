package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

/**
 * Internal helpers to cast values of type "any" to "com.sap.xscript.json.JsonStringToken".
 */
abstract class Any_as_json_JsonStringToken {
    /**
     * Null fails the instanceof test too, so a null value is rejected with a CastException rather
     * than returned.
     */
    public static JsonStringToken cast(Object value) {
        if ((value instanceof JsonStringToken) == false) {
            throw CastException.cannotCast(value, "com.sap.xscript.json.JsonStringToken");
        }
        return (JsonStringToken)value;
    }
}
