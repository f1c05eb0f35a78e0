/*
 * Casts an object to DataValueList; anything else, null included, throws a CastException naming
 * the type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.DataValueList;

/* package */ abstract class Any_as_data_DataValueList {
	public static DataValueList cast(Object object)
	{
		if (!(object instanceof DataValueList))
			throw CastException.cannotCast(object, "com.sap.xscript.data.DataValueList");
		return (DataValueList) object;
	}
}
