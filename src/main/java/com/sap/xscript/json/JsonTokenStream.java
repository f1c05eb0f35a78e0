/*
 * Turns the characters of a CharStream into JsonToken objects, one per call to read. Before
 * scanning, read returns any token held in the one-slot field next, which peek, undoRead, endArray
 * and endObject fill to push a token back. Punctuation and the literals true, false and null map
 * to shared token constants. Strings and numbers are collected in one reused CharBuffer and then
 * copied into new tokens. Every character read is masked to 16 bits, and the value 0xffff is
 * handled as the end of input.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.data.CharStream;

/**
 * A JsonTokenStream provides a tokenized JSON representation of a given
 * input string.
 */
public class JsonTokenStream
{
  /**
   * Any readChar result whose low 16 bits are all ones matches this value and is handled as the
   * end of input by read, readNumber and readString.
   */
  private static final char END_STREAM = 0xffff;

  private CharStream stream;

  /**
   * A single token of lookahead. read returns and clears it before reading any character, and a
   * second undoRead before the next read replaces the first token.
   */
  private JsonToken next;

  /**
   * Scratch buffer shared by readNumber and readString. Each clears it on entry and copies its
   * content into a String before building the token, so it can be reused for the next token.
   */
  private CharBuffer buffer;

  private JsonTokenStream()
  {
    stream = CharStream.empty;
    buffer = new CharBuffer();
  }

  /**
   * Always throws. The message is the text collected so far plus the offending character, so input
   * "-x" gives "Expected number, found '-x'." readNumber relies on this method not returning.
   */
  private void badNumber( CharBuffer number, char terminator )
  {
    String s = ObjectFunction.toString( number );
    s = CharBuffer.join2( s, CharFunction.toString( terminator ) );
    s = CharBuffer.join2( "Expected number, found '", s );
    s = CharBuffer.join2( s, "'." );
    throw JsonException.withMessage( s );
  }
  /**
   * Drops any character equal to END_STREAM, so input that ends after "nu" is reported as 'nu'
   * without sentinel characters.
   */
  private String badToken4( char c1, char c2, char c3, char c4 )
  {
    String token = CharFunction.toString( c1 );
    if ( c2 != END_STREAM )
    {
      token = CharBuffer.join2( token, CharFunction.toString( c2 ) );
    }
    if ( c3 != END_STREAM )
    {
      token = CharBuffer.join2( token, CharFunction.toString( c3 ) );
    }
    if ( c4 != END_STREAM )
    {
      token = CharBuffer.join2( token, CharFunction.toString( c4 ) );
    }
    return token;
  }
  /**
   * Same as badToken4, but for the five characters read while matching false.
   */
  private String badToken5( char c1, char c2, char c3, char c4, char c5 )
  {
    String token = CharFunction.toString( c1 );
    if ( c2 != END_STREAM )
    {
      token = CharBuffer.join2( token, CharFunction.toString( c2 ) );
    }
    if ( c3 != END_STREAM )
    {
      token = CharBuffer.join2( token, CharFunction.toString( c3 ) );
    }
    if ( c4 != END_STREAM )
    {
      token = CharBuffer.join2( token, CharFunction.toString( c4 ) );
    }
    if ( c5 != END_STREAM )
    {
      token = CharBuffer.join2( token, CharFunction.toString( c5 ) );
    }
    return token;
  }
  /**
   * Consumes the next token only if it is ']'. Otherwise it is put back, so the next read returns
   * it again. Errors from read propagate.
   */
  public boolean endArray()
  {
    JsonToken next = read();
    if ( next.getType() == JsonToken.END_ARRAY )
    {
      return true;
    }
    else
    {
      undoRead( next );
      return false;
    }
  }

  /**
   * Consumes a '}' token or puts the token it read back, in the same way as endArray.
   */
  public boolean endObject()
  {
    JsonToken next = read();
    if ( next.getType() == JsonToken.END_OBJECT )
    {
      return true;
    }
    else
    {
      undoRead( next );
      return false;
    }
  }
  /**
   * Creates and returns a new JSON token stream reading data from the
   * given character stream source.
   */
  public static JsonTokenStream fromStream( CharStream stream )
  {
    JsonTokenStream result = new JsonTokenStream();
    result.stream = stream;
    return result;
  }

  /**
   * Creates and returns a new JSON token stream reading data from the
   * given string.
   */
  public static JsonTokenStream fromString( String s )
  {
    return fromStream( CharStream.fromString( s ) );
  }

  /**
   * Returns true, if the next JSON token is of the given type. If there
   * are no more JSON tokens, the result is true for JsonToken.END_STREAM
   * type and false otherwise.
   */
  public boolean nextIs( int type )
  {
    // peek leaves the token pending, so a following read returns the same token it compared.
    return ( peek().getType() == type );
  }

  /**
   * Maps one hex digit of either case to 0 to 15, for example 'b' gives 11 and 'F' gives 15. Any
   * other character throws.
   */
  private int parseHex1( char ch )
  {
    if ( ( ch >= '0' ) && ( ch <= '9' ) )
    {
      return ( ch - '0' );
    }
    if ( ( ch >= 'a' ) && ( ch <= 'f' ) )
    {
      return ( ch + 10 - 'a' );
    }
    if ( ( ch >= 'A' ) && ( ch <= 'F' ) )
    {
      return ( ch + 10 - 'A' );
    }
    throw JsonException.withMessage( CharBuffer.join3( "Invalid hexadecimal digit: ", CharFunction.unicodePlus( ch ), "." ) );
  }
  private int parseHex4( char digit1, char digit2, char digit3, char digit4 )
  {
    // Big-endian combination, for example "00e9" gives 0*4096 + 0*256 + 14*16 + 9 = 233.
    return parseHex1( digit1 ) * 4096 + parseHex1( digit2 ) * 256 + parseHex1( digit3 ) * 16 + parseHex1( digit4 );
  }

  /**
   * Peeks at the next JSON token in the stream and returns a JsonToken
   * representation. If there are no more tokens at the end position of
   * the stream, returns END_STREAM.
   */
  public JsonToken peek()
  {
    // Calling peek again gives the same token, because read hands back the pending token and
    // clears it, and this line stores it again.
    JsonToken result = read();
    next = result;
    return result;
  }
  /**
   * Reads the next JSON token from the stream and returns its data as a
   * JsonToken object.
   */
  public JsonToken read()
  {
    char ch;
    // A pushed-back token takes priority over the character stream.
    if ( next != null )
    {
      JsonToken result = next;
      next = null;
      return result;
    }
    CharStream stream = this.stream;
    while ( true )
    {
    ch = (char)( stream.readChar() & 0xffff );
    switch ( ch )
    {
    // Control characters 0 to 31, including tab, line feed and carriage return, are skipped
    // between tokens.
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
    case 23:
    case 24:
    case 25:
    case 26:
    case 27:
    case 28:
    case 29:
    case 30:
    case 31:
      // ignored character
      break;
    case '"':
      return readString();
    case ',':
      return JsonCommaChar.TOKEN;
    case ':':
      return JsonColonChar.TOKEN;
    case '[':
      return JsonBeginArray.TOKEN;
    case ']':
      return JsonEndArray.TOKEN;
    case '{':
      return JsonBeginObject.TOKEN;
    case '}':
      return JsonEndObject.TOKEN;
    case END_STREAM:
      return JsonEndStream.TOKEN;
    case '-':
    case '0':
    case '1':
    case '2':
    case '3':
    case '4':
    case '5':
    case '6':
    case '7':
    case '8':
    case '9':
      // The first character has already been consumed, so it is passed to readNumber.
      return readNumber( ch );
    case 'f':
      // Exactly four more characters are read with no check of what follows. So "falsey" yields
      // FALSE and leaves 'y' to fail on the next read, while "fals" at end of input reports
      // 'fals'.
      char ch2 = (char)( stream.readChar() & 0xffff );
      char ch3 = (char)( stream.readChar() & 0xffff );
      char ch4 = (char)( stream.readChar() & 0xffff );
      char ch5 = (char)( stream.readChar() & 0xffff );
      if ( ( ch2 == 'a' ) && ( ch3 == 'l' ) && ( ch4 == 's' ) && ( ch5 == 'e' ) )
      {
        return JsonBooleanToken.FALSE;
      }
      String token = badToken5( ch, ch2, ch3, ch4, ch5 );
      token = CharBuffer.join3( "Expected 'false', found '", token, "'." );
      throw JsonException.withMessage( token );
    case 'n':
      ch2 = (char)( stream.readChar() & 0xffff );
      ch3 = (char)( stream.readChar() & 0xffff );
      ch4 = (char)( stream.readChar() & 0xffff );
      if ( ( ch2 == 'u' ) && ( ch3 == 'l' ) && ( ch4 == 'l' ) )
      {
        return JsonNullValue.TOKEN;
      }
      token = badToken4( ch, ch2, ch3, ch4 );
      token = CharBuffer.join3( "Expected 'null', found '", token, "'." );
      throw JsonException.withMessage( token );
    case 't':
      ch2 = (char)( stream.readChar() & 0xffff );
      ch3 = (char)( stream.readChar() & 0xffff );
      ch4 = (char)( stream.readChar() & 0xffff );
      if ( ( ch2 == 'r' ) && ( ch3 == 'u' ) && ( ch4 == 'e' ) )
      {
        return JsonBooleanToken.TRUE;
      }
      token = badToken4( ch, ch2, ch3, ch4 );
      token = CharBuffer.join3( "Expected 'true', found '", token, "'." );
      throw JsonException.withMessage( token );
    default:
      // Only the space character reaches the break below. Every other character above U+0020 not
      // matched above, including non-ASCII letters, raises an error.
      if ( ch > ' ' )
      {
        String s = CharBuffer.join2( "Expected token start character, found '",
                                     CharFunction.toString( ch ) );
        s = CharBuffer.join2( s, "'." );
        throw JsonException.withMessage( s );
      }
      break;
    }
  }
  }
  /**
   * Builds the number text in buffer following an optional minus, an integer part, an optional
   * fraction and an optional exponent. The first character after the number is returned to the
   * char stream.
   */
  private JsonNumberToken readNumber( char ch )
  {
    CharStream stream = this.stream;
    CharBuffer number = buffer;
    number.clear();
    if ( ch == '-' ) 
    {
      number.add( ch );
      ch = (char)( stream.readChar() & 0xffff );
    }
    // Leading zeros are dropped but later digits kept, so "007" becomes "7" and "-00" becomes
    // "-0". Tracing "007": the first '0' enters here, the second is skipped, and '7' is added with
    // digitCount 1.
    if ( ch == '0' )
    {
      ch = (char)( stream.readChar() & 0xffff );
      while ( ch == '0' )
      {
        // Leading zeros are skipped.
        ch = (char)( stream.readChar() & 0xffff );
      }
      int digitCount = 0;
      while ( ( ch >= '0' ) && ( ch <= '9' ) )
      {
        number.add( ch );
        ch = (char)( stream.readChar() & 0xffff );
        ++digitCount;
      }
      if ( digitCount == 0 )
      {
        number.add( '0' );
      }
    }
    else if ( ( ch >= '1' ) && ( ch <= '9' ) )
    {
      number.add( ch );
      ch = (char)( stream.readChar() & 0xffff );
    }
    else
    {
      // Reached when '-' is not followed by a digit, for example "-a".
      badNumber( number, ch );
    }
    // Decimal digits.
    while ( ( ch >= '0' ) && ( ch <= '9' ) )
    {
      number.add( ch );
      ch = (char)( stream.readChar() & 0xffff );
    }
    // A fraction needs at least one digit, so "1." followed by '}' fails with found '1.}'.
    if ( ch == '.' )
    {
      number.add( ch );
      ch = (char)( stream.readChar() & 0xffff );
      if ( ( ch >= '0' ) && ( ch <= '9' ) )
      {
        while ( ( ch >= '0' ) && ( ch <= '9' ) )
        {
          number.add( ch );
          ch = (char)( stream.readChar() & 0xffff );
        }
      }
      else
      {
        badNumber( number, ch );
      }
    }
    // The exponent keeps its letter case and sign as written, for example "2e+5".
    if ( ( ch == 'e' ) || ( ch == 'E' ) )
    {
      number.add( ch );
      ch = (char)( stream.readChar() & 0xffff );
      if ( ( ch == '-' ) || ( ch == '+' ) )
      {
        number.add( ch );
        ch = (char)( stream.readChar() & 0xffff );
      }
      if ( ( ch >= '0' ) && ( ch <= '9' ) )
      {
        while ( ( ch >= '0' ) && ( ch <= '9' ) )
        {
          number.add( ch );
          ch = (char)( stream.readChar() & 0xffff );
        }
      }
      else
      {
        badNumber( number, ch );
      }
    }
    // The terminating character is returned so the next token can start with it, for example the
    // ',' in "12,". The end marker is not pushed back.
    if ( ch != END_STREAM )
    {
      stream.undoRead( ch );
    }
    // Single-digit numbers use shared token instances.
    String resultString = number.toString();
    // Only a single digit can reach this with length 1, because a lone '-' has already thrown.
    // "-0" has length 2 and gets a new token.
    if ( resultString.length() == 1 )
    {
      switch ( resultString.charAt( 0 ) )
      {
      case '0':
        return JsonNumberToken.ZERO;
      case '1':
        return JsonNumberToken.ONE;
      case '2':
        return JsonNumberToken.TWO;
      case '3':
        return JsonNumberToken.THREE;
      case '4':
        return JsonNumberToken.FOUR;
      case '5':
        return JsonNumberToken.FIVE;
      case '6':
        return JsonNumberToken.SIX;
      case '7':
        return JsonNumberToken.SEVEN;
      case '8':
        return JsonNumberToken.EIGHT;
      case '9':
        return JsonNumberToken.NINE;
      }
    }
    return JsonNumberToken.of( resultString );
  }
  /**
   * Called after the opening quote has been consumed. It decodes escapes into buffer until the
   * closing quote and throws at end of input.
   */
  private JsonStringToken readString()
  {
    CharStream stream = this.stream;
    CharBuffer stringValue = buffer;
    stringValue.clear();

    while ( true )
    {
    char c = (char)( stream.readChar() & 0xffff );
    switch ( c )
    {
    case END_STREAM:
      throw JsonException.withMessage( "Unterminated string." );
    case '"':
      // An empty string reuses the shared EMPTY token.
      if ( stringValue.getLength() == 0 )
      {
        return JsonStringToken.EMPTY;
      }
      return JsonStringToken.of( stringValue.toString() );
    case '\\':
      c = (char)( stream.readChar() & 0xffff );
      switch ( c )
      {
      case 'u':
        char digit1 = (char)( stream.readChar() & 0xffff );
        char digit2 = (char)( stream.readChar() & 0xffff );
        char digit3 = (char)( stream.readChar() & 0xffff );
        char digit4 = (char)( stream.readChar() & 0xffff );
        // End of input is checked first, so a truncated escape gets this message rather than an
        // invalid-hex-digit error.
        if ( ( digit1 == END_STREAM ) || ( digit2 == END_STREAM ) ||
             ( digit3 == END_STREAM ) || ( digit4 == END_STREAM ) )
        {
          throw JsonException.withMessage( "Unterminated unicode escape sequence." );
        }
        c = (char)parseHex4( digit1, digit2, digit3, digit4 );
        stringValue.add( c );
        break;
      case '\\':
        stringValue.add( '\\' );
        break;
      case '/':
        stringValue.add( '/' );
        break;
      case 't':
        stringValue.add( '\t' );
        break;
      case 'n':
        stringValue.add( '\n' );
        break;
      case 'r':
        stringValue.add( '\r' );
        break;
      case 'b':
        stringValue.add( '\b' );
        break;
      case 'f':
        stringValue.add( '\f' );
        break;
      case '"':
        stringValue.add( '"' );
        break;
      case END_STREAM:
        throw JsonException.withMessage( "Unterminated string escape sequence." );
      default:
        String s = CharBuffer.join3( "Invalid string escape character: ",
                                     CharFunction.unicodePlus( c ), "." );
        throw JsonException.withMessage( s );
      }
      break;
    default:
      // Raw characters below U+0020 must appear escaped inside a string. Otherwise they throw.
      if ( c >= ' ' )
      {
        stringValue.add( c );
      }
      else
      {
        String s = CharBuffer.join3( "Invalid string character: ",
                                     CharFunction.unicodePlus( c ), "." );
        throw JsonException.withMessage( s );
      }
    }
  }
  }

  /**
   * Puts the JSON token back into the stream so it will be returned from
   * the next call to read().
   */
  public void undoRead( JsonToken token )
  {
    // Overwrites any token still pending.
    next = token;
  }
}
