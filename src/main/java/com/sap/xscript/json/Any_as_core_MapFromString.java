/*
 * Casts an object to MapFromString, throwing a CastException naming that type otherwise, null
 * included.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.MapFromString;

/* package */ abstract class Any_as_core_MapFromString {
	public static MapFromString cast(Object object)
	{
		if (!(object instanceof MapFromString))
			throw CastException.cannotCast(object, "com.sap.xscript.core.MapFromString");
		return (MapFromString) object;
	}
}
