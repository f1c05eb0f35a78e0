package com.sap.xscript.xml;

import com.sap.xscript.core.CastException;

/**
 * Utility class for type cast.
 */
abstract class Any_as_xml_XmlComment {

	/**
	 * Casts given object to com.sap.xscript.xml.XmlComment.
	 * Throws CastException if cast is impossible.
	 */
	public static XmlComment cast(Object value)
	{
		// A null value fails the instanceof test, so null is rejected with a CastException rather
		// than returned.
		if (!(value instanceof XmlComment)) throw CastException.cannotCast(value, "com.sap.xscript.xml.XmlComment");
		return (XmlComment) value;
	}


}
