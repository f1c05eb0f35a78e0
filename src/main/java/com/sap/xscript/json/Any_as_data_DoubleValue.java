/*
 * Casts an object to DoubleValue; anything else, null included, throws a CastException naming the
 * type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.DoubleValue;

/* package */ abstract class Any_as_data_DoubleValue {
	public static DoubleValue cast(Object object)
	{
		if (!(object instanceof DoubleValue))
			throw CastException.cannotCast(object, "com.sap.xscript.data.DoubleValue");
		return (DoubleValue) object;
	}
}
