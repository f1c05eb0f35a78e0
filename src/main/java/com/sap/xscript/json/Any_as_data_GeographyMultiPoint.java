/*
 * Casts an object to GeographyMultiPoint; anything else, null included, throws a CastException
 * naming the target type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyMultiPoint;

/* package */ abstract class Any_as_data_GeographyMultiPoint {
	public static GeographyMultiPoint cast(Object object)
	{
		if (!(object instanceof GeographyMultiPoint))
			throw CastException.cannotCast(object, "com.sap.xscript.data.GeographyMultiPoint");
		return (GeographyMultiPoint) object;
	}
}
