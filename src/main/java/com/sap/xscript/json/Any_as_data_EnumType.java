/*
 * Casts an object to EnumType; anything else, null included, throws a CastException naming it.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.EnumType;

/* package */ abstract class Any_as_data_EnumType {
	public static EnumType cast(Object object)
	{
		if (!(object instanceof EnumType))
			throw CastException.cannotCast(object, "com.sap.xscript.data.EnumType");
		return (EnumType) object;
	}
}
