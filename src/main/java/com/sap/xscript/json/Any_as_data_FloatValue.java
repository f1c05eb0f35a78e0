/*
 * Casts an object to FloatValue; anything else, null included, throws a CastException naming the
 * type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.FloatValue;

/* package */ abstract class Any_as_data_FloatValue {
	public static FloatValue cast(Object object)
	{
		if (!(object instanceof FloatValue))
			throw CastException.cannotCast(object, "com.sap.xscript.data.FloatValue");
		return (FloatValue) object;
	}
}
