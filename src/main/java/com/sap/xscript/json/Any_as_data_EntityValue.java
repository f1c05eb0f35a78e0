/*
 * Casts an object to EntityValue; anything else, null included, throws a CastException naming the
 * type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.EntityValue;

/* package */ abstract class Any_as_data_EntityValue {
	public static EntityValue cast(Object object)
	{
		if (!(object instanceof EntityValue))
			throw CastException.cannotCast(object, "com.sap.xscript.data.EntityValue");
		return (EntityValue) object;
	}
}
