/*
 * Casts an object to EntityType; anything else, null included, throws a CastException naming the
 * type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.EntityType;

/* package */ abstract class Any_as_data_EntityType {
	public static EntityType cast(Object object)
	{
		if (!(object instanceof EntityType))
			throw CastException.cannotCast(object, "com.sap.xscript.data.EntityType");
		return (EntityType) object;
	}
}
