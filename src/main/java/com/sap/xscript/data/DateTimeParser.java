/*
 * Walks date or time text left to right, keeping the current position in index_. Callers consume
 * the expected characters and numbers in order, then finish with assertDone. A mismatch throws
 * DateTimeException through badValue, and since setIndex runs only after the checks pass, a failed
 * read leaves the position unchanged.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharFunction;

class DateTimeParser {

  private String kind_;
  private String text_;
  private int index_;
  private DateTimeParser(){
    kind_ = "";
    text_ = "";
    index_ = 0;
  }

  public void assertDone(){
    // Fails if characters remain after the last expected field.
    if(getIndex() != getText().length()) {
      badValue();
    }
  }

  public void assertNext(final char c){
    final String text = getText();
    int index = getIndex();
    // A required character: reaching the end of the text or finding a different character fails.
    if(index == text.length() || text.charAt(index) != c) {
      badValue();
    }
    index += 1;
    setIndex(index);
  }

  public void badValue(){
    throw new DateTimeException();
  }

  public int getIndex(){
    return index_;
  }

  public static DateTimeParser getInstance(final String kind, final String text){
    // Parsing always starts at the first character.
    return newParser(kind, 0, text);
  }

  public String getKind(){
    return kind_;
  }

  public String getText(){
    return text_;
  }

  public boolean hasMore(){
    return getIndex() < getText().length();
  }

  public boolean lookingAt(final char c){
    final String text = getText();
    int index = getIndex();
    // Consumes the character only when it matches, which suits optional parts.
    if(index < text.length() && text.charAt(index) == c) {
      index += 1;
      setIndex(index);
      return true;
    }
    return false;
  }

  public int nextNumber(final int minDigits, final int maxDigits, final int minValue, final int maxValue){
    return nextNumberX(minDigits, maxDigits, minValue, maxValue, false);
  }

  public int nextNumberN(){
    // Reads fraction digits scaled to nanoseconds.
    return nextNumberX(1, 9, 0, 999999999, true);
  }

  public int nextNumberP(){
    // Reads a plain non-negative number of 1 to 9 digits.
    return nextNumberX(1, 9, 0, 999999999, false);
  }

  public int nextNumberX(final int minimumDigits, final int maximumDigits, final int minValue, final int maxValue, final boolean assumeZero){
    final String text = getText();
    int index = getIndex();
    final int length = text.length();
    int value = 0;
    int digits = 0;
    // Takes every consecutive digit, so a field longer than maxDigits is rejected rather than
    // split.
    for(; index < length; index += 1) {
      final int char_ = text.charAt(index);
      {
        if(!CharFunction.isDigit((char)(char_))) {
          break;
        }
      }
      final int digit = char_ - 0x30;
      value = value * 10 + digit;
      digits += 1;
    }
    // Pad the fraction to nine digits so it reads as nanoseconds.
    if(assumeZero) {
      // For example, ".5" reads value 5 from one digit and is padded to 500000000.
      while(digits < 9){
        value *= 10;
        digits += 1;
      }
    }
    // For example, nextNumber(2, 2, 1, 12) fails on "7-" after reading one digit; on "07-" it
    // returns 7 and stops before the dash.
    if(digits < minimumDigits || digits > maximumDigits || value < minValue || value > maxValue) {
      badValue();
    }
    setIndex(index);
    return value;
  }

  public void setIndex(final int index){
    index_ = index;
  }

  public void setKind(final String kind){
    kind_ = kind;
  }

  public void setText(final String text){
    text_ = text;
  }

  private static DateTimeParser newParser(final String kind, final int index, final String text){
    final DateTimeParser result = new DateTimeParser();
    result.setKind(kind);
    result.setIndex(index);
    result.setText(text);
    return result;
  }
}
