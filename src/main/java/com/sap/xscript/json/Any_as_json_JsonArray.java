/*
 * Casts an object to JsonArray; anything else, null included, throws a CastException.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

/* package */ abstract class Any_as_json_JsonArray {
	public static JsonArray cast(Object object)
	{
		if (!(object instanceof JsonArray))
			throw CastException.cannotCast(object, "com.sap.xscript.json.JsonArray");
		return (JsonArray) object;
	}
}
