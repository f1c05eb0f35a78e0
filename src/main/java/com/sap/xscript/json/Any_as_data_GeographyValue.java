/*
 * Casts an object to GeographyValue; anything else, null included, throws a CastException naming
 * the type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyValue;

/* package */ abstract class Any_as_data_GeographyValue {
	public static GeographyValue cast(Object object)
	{
		if (!(object instanceof GeographyValue))
			throw CastException.cannotCast(object, "com.sap.xscript.data.GeographyValue");
		return (GeographyValue) object;
	}
}
