/*
 * Casts an object to LocalTime; anything else, null included, throws a CastException naming it.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.LocalTime;

/* package */ abstract class Any_as_data_LocalTime {
	public static LocalTime cast(Object object)
	{
		if (!(object instanceof LocalTime))
			throw CastException.cannotCast(object, "com.sap.xscript.data.LocalTime");
		return (LocalTime) object;
	}
}
