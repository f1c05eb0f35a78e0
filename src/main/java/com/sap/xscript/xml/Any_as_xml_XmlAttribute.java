package com.sap.xscript.xml;

import com.sap.xscript.core.CastException;

/**
 * Utility class for type cast.
 */
abstract class Any_as_xml_XmlAttribute {

	/**
	 * Casts given object to com.sap.xscript.xml.XmlAttribute.
	 * Throws CastException if cast is impossible.
	 */
	public static XmlAttribute cast(Object value)
	{
		// A null value fails the instanceof test, so null is rejected with a CastException rather
		// than returned.
		if (!(value instanceof XmlAttribute)) throw CastException.cannotCast(value, "com.sap.xscript.xml.XmlAttribute");
		return (XmlAttribute) value;
	}


}
