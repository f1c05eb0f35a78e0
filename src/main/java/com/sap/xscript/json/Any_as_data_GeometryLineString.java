/*
 * Casts an object to GeometryLineString; anything else, null included, throws a CastException
 * naming the target type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryLineString;

/* package */ abstract class Any_as_data_GeometryLineString {
	public static GeometryLineString cast(Object object)
	{
		if (!(object instanceof GeometryLineString))
			throw CastException.cannotCast(object, "com.sap.xscript.data.GeometryLineString");
		return (GeometryLineString) object;
	}
}
