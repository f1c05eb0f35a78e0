/*
 * Casts an object to StreamLink; anything else, null included, throws a CastException naming the
 * type.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.data.StreamLink;

/* package */ abstract class Any_as_data_StreamLink {
	public static StreamLink cast(Object object)
	{
		if (!(object instanceof StreamLink))
			throw CastException.cannotCast(object, "com.sap.xscript.data.StreamLink");
		return (StreamLink) object;
	}
}
