/*
 * Casts an object to GeographyMultiPolygon; anything else, null included, throws a CastException
 * naming the target type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyMultiPolygon;

/* package */ abstract class Any_as_data_GeographyMultiPolygon {
	public static GeographyMultiPolygon cast(Object object)
	{
		if (!(object instanceof GeographyMultiPolygon))
			throw CastException.cannotCast(object, "com.sap.xscript.data.GeographyMultiPolygon");
		return (GeographyMultiPolygon) object;
	}
}
