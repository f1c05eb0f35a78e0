/*
 * Casts an object to GeometryMultiPoint; anything else, null included, throws a CastException
 * naming the target type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryMultiPoint;

/* package */ abstract class Any_as_data_GeometryMultiPoint {
	public static GeometryMultiPoint cast(Object object)
	{
		if (!(object instanceof GeometryMultiPoint))
			throw CastException.cannotCast(object, "com.sap.xscript.data.GeometryMultiPoint");
		return (GeometryMultiPoint) object;
	}
}
