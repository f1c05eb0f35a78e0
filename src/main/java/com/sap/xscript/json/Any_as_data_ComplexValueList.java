/*
 * Casts an object to ComplexValueList; anything else, null included, throws a CastException naming
 * the type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.ComplexValueList;

/* package */ abstract class Any_as_data_ComplexValueList {
	public static ComplexValueList cast(Object object)
	{
		if (!(object instanceof ComplexValueList))
			throw CastException.cannotCast(object, "com.sap.xscript.data.ComplexValueList");
		return (ComplexValueList) object;
	}
}
