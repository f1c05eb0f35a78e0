/*
 * Casts an object to GeometryValue; anything else, null included, throws a CastException naming
 * the type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryValue;

/* package */ abstract class Any_as_data_GeometryValue {
	public static GeometryValue cast(Object object)
	{
		if (!(object instanceof GeometryValue))
			throw CastException.cannotCast(object, "com.sap.xscript.data.GeometryValue");
		return (GeometryValue) object;
	}
}
