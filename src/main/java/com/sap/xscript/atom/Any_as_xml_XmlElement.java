/*
 * Casts an object to XmlElement, throwing a CastException that names the target type for anything
 * else, null included.
 */
package com.sap.xscript.atom;

import com.sap.xscript.core.CastException;
import com.sap.xscript.xml.XmlElement;

abstract class Any_as_xml_XmlElement {
  public static XmlElement cast(Object o) {
    if (!(o instanceof XmlElement)) {
      throw CastException.cannotCast(o, "com.sap.xscript.xml.XmlElement");
    }
    return (XmlElement) o;
  }
}
