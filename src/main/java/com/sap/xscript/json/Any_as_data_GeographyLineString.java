/*
 * Casts an object to GeographyLineString; anything else, null included, throws a CastException
 * naming the target type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyLineString;

/* package */ abstract class Any_as_data_GeographyLineString {
	public static GeographyLineString cast(Object object)
	{
		if (!(object instanceof GeographyLineString))
			throw CastException.cannotCast(object, "com.sap.xscript.data.GeographyLineString");
		return (GeographyLineString) object;
	}
}
