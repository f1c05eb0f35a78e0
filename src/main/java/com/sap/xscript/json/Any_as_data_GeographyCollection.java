/*
 * Casts an object to GeographyCollection; anything else, null included, throws a CastException
 * naming the target type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyCollection;

/* package */ abstract class Any_as_data_GeographyCollection {
	public static GeographyCollection cast(Object object)
	{
		if (!(object instanceof GeographyCollection))
			throw CastException.cannotCast(object, "com.sap.xscript.data.GeographyCollection");
		return (GeographyCollection) object;
	}
}
