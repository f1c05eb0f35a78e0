package com.sap.xscript.json;

import com.sap.xscript.core.CharBuffer;

/**
 * A kind of JSON output stream writing the data into a character buffer.
 */
class JsonOutputStreamWithBuffer extends JsonOutputStream
{
  private CharBuffer buffer;

  public JsonOutputStreamWithBuffer()
  {
    buffer = new CharBuffer();
  }

  public void clear()
  {
    buffer.clear();
  }

  /**
   * Returns the current length of the stream content.
   */
  public int length()
  {
    return buffer.getLength();
  }

  public String toString()
  {
    return buffer.toString();
  }

  public void writeChar( char c )
  {
    buffer.add( c );
  }

  /**
   * Overrides the base method to add to the buffer directly instead of calling writeChar once per
   * character.
   */
  public void writeVerbatim( String s )
  {
    CharBuffer b = buffer;
    int length = s.length();
    for ( int i=0; i<length; ++i )
    {
      b.add( s.charAt( i ) );
    }
  }
}
