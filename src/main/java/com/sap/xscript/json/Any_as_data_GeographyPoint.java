/*
 * Casts an object to GeographyPoint; anything else, null included, throws a CastException naming
 * the type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyPoint;

/* package */ abstract class Any_as_data_GeographyPoint {
	public static GeographyPoint cast(Object object)
	{
		if (!(object instanceof GeographyPoint))
			throw CastException.cannotCast(object, "com.sap.xscript.data.GeographyPoint");
		return (GeographyPoint) object;
	}
}
