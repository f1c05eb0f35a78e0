/*
 * Casts an object to GeometryPolygon; anything else, null included, throws a CastException naming
 * the type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeometryPolygon;

/* package */ abstract class Any_as_data_GeometryPolygon {
	public static GeometryPolygon cast(Object object)
	{
		if (!(object instanceof GeometryPolygon))
			throw CastException.cannotCast(object, "com.sap.xscript.data.GeometryPolygon");
		return (GeometryPolygon) object;
	}
}
