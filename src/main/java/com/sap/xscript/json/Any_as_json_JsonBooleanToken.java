/*
 * Casts an object to JsonBooleanToken; anything else, null included, throws a CastException.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

/* package */ abstract class Any_as_json_JsonBooleanToken {
	public static JsonBooleanToken cast(Object object)
	{
		if (!(object instanceof JsonBooleanToken))
			throw CastException.cannotCast(object, "com.sap.xscript.json.JsonBooleanToken");
		return (JsonBooleanToken) object;
	}
}
