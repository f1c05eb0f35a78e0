/*
 * Casts an object to ComplexValue; anything else, null included, throws a CastException naming the
 * type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.ComplexValue;

/* package */ abstract class Any_as_data_ComplexValue {
	public static ComplexValue cast(Object object)
	{
		if (!(object instanceof ComplexValue))
			throw CastException.cannotCast(object, "com.sap.xscript.data.ComplexValue");
		return (ComplexValue) object;
	}
}
