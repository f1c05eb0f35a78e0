/*
 * Casts an object to GeometryMultiPolygon; anything else, null included, throws a CastException
 * naming the type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryMultiPolygon;

/* package */ abstract class Any_as_data_GeometryMultiPolygon {
	public static GeometryMultiPolygon cast(Object object)
	{
		if (!(object instanceof GeometryMultiPolygon))
			throw CastException.cannotCast(object, "com.sap.xscript.data.GeometryMultiPolygon");
		return (GeometryMultiPolygon) object;
	}
}
