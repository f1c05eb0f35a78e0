package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.ObjectFunction;

/**
 * An internal base data type to represent parsed JSON syntax tokens.
 * Possible JsonToken types (values for the getType method) are: <br>
 * <ul>
 * <li><b>NULL_VALUE:</b> The JSON literal 'null'</li>
 * <li><b>BOOLEAN_VALUE:</b> A JSON boolean value</li>
 * <li><b>NUMBER_VALUE:</b> A basic JSON numeric element</li>
 * <li><b>STRING_VALUE:</b> A literal string token</li>
 * <li><b>COLON_CHAR:</b> A colon character token</li>
 * <li><b>COMMA_CHAR:</b> A comma token</li>
 * <li><b>BEGIN_ARRAY:</b> An opening '[' token</li>
 * <li><b>END_ARRAY:</b> A closing ']' token</li>
 * <li><b>BEGIN_OBJECT:</b> An opening '{' token</li>
 * <li><b>END_OBJECT:</b> A closing '}' token</li>
 * <li><b>END_STREAM:</b> A pseudo token representing the end position of
 * the JSON data input stream</li>
 * <li><b>TICK_VALUE:</b> A tick string value</li>
 * </ul>
 */
public abstract class JsonToken
{
  public static final int NULL_VALUE = 0;

  public static final int BOOLEAN_VALUE = 1;

  public static final int NUMBER_VALUE = 2;

  public static final int STRING_VALUE = 3;

  public static final int COLON_CHAR = 4;

  public static final int COMMA_CHAR = 5;

  public static final int BEGIN_ARRAY = 6;

  public static final int END_ARRAY = 7;

  public static final int BEGIN_OBJECT = 8;

  public static final int END_OBJECT = 9;

  public static final int END_STREAM = 10;

  /**
   * Package-private because tick values are an XSON extension and not a standard JSON token.
   */
  static final int TICK_VALUE = 11;

  void throwExpected( String expectedToken )
  {
    String expected;
    // Single-character tokens are quoted in the message, for example Expected ':', found ... .
    if ( expectedToken.length() == 1 )
    {
      expected = CharBuffer.join3( "'", expectedToken, "'" );
    }
    else
    {
      expected = expectedToken;
    }
    // Always throws; it never returns normally.
    throw JsonException.withMessage( CharBuffer.join2( CharBuffer.join4( "Expected ", expected, ", found ",
                                                                         ObjectFunction.toString( this ) ), "." ) );
  }

  public abstract int getType();

  public abstract String toString();
}
