/*
 * Casts an object to JsonElementFrame; anything else, null included, throws a CastException.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

/* package */ abstract class Any_as_json_JsonElementFrame {
	public static JsonElementFrame cast(Object object)
	{
		if (!(object instanceof JsonElementFrame))
			throw CastException.cannotCast(object, "com.sap.xscript.json.JsonElementFrame");
		return (JsonElementFrame) object;
	}
}
