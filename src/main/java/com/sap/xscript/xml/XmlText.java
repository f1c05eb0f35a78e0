package com.sap.xscript.xml;

import com.sap.xscript.core.StringFunction;

/**
 * This element represents a block of text content within an
 * XML document.
 * See Also: XmlElement XmlComment
 */
public class XmlText extends XmlNode {
  
  /**
   * The text of this text block.
   */
  private String text_;
  
  /**
   * Starts as an empty string, so getText never returns null unless setText is given null.
   */
  public XmlText() {
    text_ = "";
  }
  
  public String getText() {
    return text_;
  }
  
  public void setText(String text) {
    text_ = text;
  }
  
  /**
   * Formats this text block as an XML text block.
   */
  @Override
  public String toString() {
    // Escapes the text for XML output, so this is not always equal to getText.
    return StringFunction.xmlEscape(getText());
  }
  
  public static XmlText withText(String text) {
    return create(text);
  }
  
  private static XmlText create(String text) {
    XmlText answer = new XmlText();
    answer.setText(text);
    return answer;
  }
  
  @Override
  public int getType() {
    // Node type code for text nodes; XmlElement and XmlComment return their own codes.
    return 3;
  }
}
