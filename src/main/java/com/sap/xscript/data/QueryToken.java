/*
 * Holds one lexical unit of a query as a type code and its text, with a predicate for each kind.
 * Names also carry the keywords true, false and null, which isTrue, isFalse and isNull recognize
 * by their text.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.StringOperator;

class QueryToken {

  public static final int TYPE_GUID = 7;

  public static final int TYPE_JSON = 8;

  public static final int TYPE_NAME = 1;

  public static final int TYPE_NUMBER = 2;

  public static final int TYPE_PATH = 3;

  public static final int TYPE_SPACE = 6;

  public static final int TYPE_STRING = 4;

  public static final int TYPE_SYMBOL = 5;

  private static final DataContext TO_STRING_CONTEXT = DataContext.forConversionToString();

  /**
   * Starts at 0, which matches none of the TYPE_ constants until setType is called.
   */
  private int type_ = 0;

  private String text_ = "";

  public String getText() {
    return text_;
  }

  public int getType() {
    return type_;
  }

  public boolean hasName(String text) {
    return getType() == TYPE_NAME && StringOperator.equal(getText(), text);
  }

  /**
   * True only for a symbol token whose text is exactly that one character, so a two-character
   * symbol never matches.
   */
  public boolean hasSymbol(char code) {
    return getType() == TYPE_SYMBOL && getText().length() == 1 && getText().charAt(0) == code;
  }

  public boolean isBoolean() {
    return isTrue() || isFalse();
  }

  public boolean isFalse() {
    return hasName("false");
  }

  public boolean isGuid() {
    return getType() == TYPE_GUID;
  }

  public boolean isJson() {
    return getType() == TYPE_JSON;
  }

  public boolean isName() {
    return getType() == TYPE_NAME;
  }

  public boolean isNull() {
    return hasName("null");
  }

  public boolean isNumber() {
    return getType() == TYPE_NUMBER;
  }

  public boolean isPath() {
    return getType() == TYPE_PATH;
  }

  public boolean isSpace() {
    return getType() == TYPE_SPACE;
  }

  public boolean isString() {
    return getType() == TYPE_STRING;
  }

  public boolean isSymbol() {
    return getType() == TYPE_SYMBOL;
  }

  public boolean isTrue() {
    return hasName("true");
  }

  public void setText(String newValue) {
    this.text_ = newValue;
  }

  public void setType(int newValue) {
    this.type_ = newValue;
  }

  /**
   * String tokens are wrapped in a StringValue and formatted by QueryFormatter with a
   * conversion-to-string context. Every other kind returns its raw text.
   */
  public String toString() {
    if (isString()) {
      return QueryFormatter.formatDataValue(
          StringValue.of(getText()),
          TO_STRING_CONTEXT
      );
    } else {
      return getText();
    }
  }
}
