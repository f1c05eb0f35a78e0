/*
 * Casts an object to ComplexType; anything else, null included, throws a CastException naming the
 * type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.ComplexType;

/* package */ abstract class Any_as_data_ComplexType {
	public static ComplexType cast(Object object)
	{
		if (!(object instanceof ComplexType))
			throw CastException.cannotCast(object, "com.sap.xscript.data.ComplexType");
		return (ComplexType) object;
	}
}
