/*
 * Static helpers that render an XmlDocument or XmlElement to a string by calling its appendTo on a
 * new CharBuffer with the given indent, which is 0 when omitted.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.CharBuffer;

public abstract class XmlPretty {
  public static String printDocument(XmlDocument self) {
    return printDocument(self, 0);
  }
  
  public static String printDocument(XmlDocument self, int indent) {
    CharBuffer buffer = new CharBuffer();
    self.appendTo(buffer, indent);
    return buffer.toString();
  }
  
  public static String printElement(XmlElement self) {
    return printElement(self, 0);
  }
  
  public static String printElement(XmlElement self, int indent) {
    CharBuffer buffer = new CharBuffer();
    self.appendTo(buffer, indent);
    return buffer.toString();
  }
}
