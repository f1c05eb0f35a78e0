/*
 * Casts to JsonElement; null passes through as null, and any other non-JsonElement throws a
 * CastException.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;

/* package */ abstract class Any_asNullable_json_JsonElement {
	public static JsonElement cast(Object object)
	{
		if (object == null)
			return null;
		if (!(object instanceof JsonElement))
			throw CastException.cannotCast(object, "com.sap.xscript.json.JsonElement");
		return (JsonElement) object;
	}
}
