/*
 * Casts an object to GeometryMultiLineString; anything else, null included, throws a CastException
 * naming the target type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryMultiLineString;

/* package */ abstract class Any_as_data_GeometryMultiLineString {
	public static GeometryMultiLineString cast(Object object)
	{
		if (!(object instanceof GeometryMultiLineString))
			throw CastException.cannotCast(object, "com.sap.xscript.data.GeometryMultiLineString");
		return (GeometryMultiLineString) object;
	}
}
