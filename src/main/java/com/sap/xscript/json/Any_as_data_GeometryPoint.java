/*
 * Casts an object to GeometryPoint; anything else, null included, throws a CastException naming
 * the type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryPoint;

/* package */ abstract class Any_as_data_GeometryPoint {
	public static GeometryPoint cast(Object object)
	{
		if (!(object instanceof GeometryPoint))
			throw CastException.cannotCast(object, "com.sap.xscript.data.GeometryPoint");
		return (GeometryPoint) object;
	}
}
