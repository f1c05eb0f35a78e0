/*
 * Casts an object to LocalDateTime; anything else, null included, throws a CastException naming
 * the type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.LocalDateTime;

/* package */ abstract class Any_as_data_LocalDateTime {
	public static LocalDateTime cast(Object object)
	{
		if (!(object instanceof LocalDateTime))
			throw CastException.cannotCast(object, "com.sap.xscript.data.LocalDateTime");
		return (LocalDateTime) object;
	}
}
