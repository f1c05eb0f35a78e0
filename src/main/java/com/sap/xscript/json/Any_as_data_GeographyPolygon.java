/*
 * Casts an object to GeographyPolygon; anything else, null included, throws a CastException naming
 * the type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyPolygon;

/* package */ abstract class Any_as_data_GeographyPolygon {
	public static GeographyPolygon cast(Object object)
	{
		if (!(object instanceof GeographyPolygon))
			throw CastException.cannotCast(object, "com.sap.xscript.data.GeographyPolygon");
		return (GeographyPolygon) object;
	}
}
