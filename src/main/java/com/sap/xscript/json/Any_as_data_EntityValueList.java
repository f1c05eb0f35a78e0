/*
 * Casts an object to EntityValueList; anything else, null included, throws a CastException naming
 * the type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.EntityValueList;

/* package */ abstract class Any_as_data_EntityValueList {
	public static EntityValueList cast(Object object)
	{
		if (!(object instanceof EntityValueList))
			throw CastException.cannotCast(object, "com.sap.xscript.data.EntityValueList");
		return (EntityValueList) object;
	}
}
