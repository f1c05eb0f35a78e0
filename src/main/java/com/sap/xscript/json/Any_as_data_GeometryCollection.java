/*
 * Casts an object to GeometryCollection; anything else, null included, throws a CastException
 * naming the target type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryCollection;

/* package */ abstract class Any_as_data_GeometryCollection {
	public static GeometryCollection cast(Object object)
	{
		if (!(object instanceof GeometryCollection))
			throw CastException.cannotCast(object, "com.sap.xscript.data.GeometryCollection");
		return (GeometryCollection) object;
	}
}
