/*
 * Casts an object to GeographyMultiLineString; anything else, null included, throws a
 * CastException naming the target type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GeographyMultiLineString;

/* package */ abstract class Any_as_data_GeographyMultiLineString {
	public static GeographyMultiLineString cast(Object object)
	{
		if (!(object instanceof GeographyMultiLineString))
			throw CastException.cannotCast(object, "com.sap.xscript.data.GeographyMultiLineString");
		return (GeographyMultiLineString) object;
	}
}
