/*
 * Casts an object to GlobalDateTime; anything else, null included, throws a CastException naming
 * the type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.GlobalDateTime;

/* package */ abstract class Any_as_data_GlobalDateTime {
	public static GlobalDateTime cast(Object object)
	{
		if (!(object instanceof GlobalDateTime))
			throw CastException.cannotCast(object, "com.sap.xscript.data.GlobalDateTime");
		return (GlobalDateTime) object;
	}
}
