package com.sap.xscript.core;

import java.nio.charset.Charset;

public abstract class UTF8
{
  private static final Charset ENCODING = Charset.forName("UTF-8");

  /**
   * Returns the index just past the last sequence that fits whole in the buffer; 0 when none is
   * found or the buffer is empty.
   */
  public static int endLast(ByteBuffer value)
  {
    int size = value.getLength();
    int i = size - 1;

    while (i >= 0)
    {
      int x = value.get(i) & 0xFF;
      // Continuation bytes have the form 10xxxxxx; any other byte starts a sequence.
      boolean isFirstByte = (x & 0xC0) != 0x80;
      if (isFirstByte)
      {
        int lengthFor1 = 1;
        int prefixFor2 = 0xC0;
        int lengthFor2 = 2;
        int prefixFor3 = 0xE0;
        int lengthFor3 = 3;
        int prefixFor4 = 0xF0;
        int lengthFor4 = 4;

        // A sequence only counts when i + n is at most size, that is when it ends within the
        // buffer.
        int n = (x & prefixFor2) == prefixFor2 ?
          (x & prefixFor3) == prefixFor3 ?
            (x & prefixFor4) == prefixFor4 ?
              i + lengthFor4 <= size ?
                lengthFor4
                :
                0
              :
              i + lengthFor3 <= size ?
                lengthFor3
                :
                0
            :
            i + lengthFor2 <= size ?
              lengthFor2
              :
              0
          :
          lengthFor1;
        // an incomplete sequence keeps the search going backwards
        if (n != 0)
        {
          return i + n;
        }
      }

      --i;
    }

    // Reaching here means no lead byte qualified, or the buffer was empty.
    return 0;
  }

  public static byte[] toBinary(String value)
  {
    try
    {
      return value.getBytes("UTF-8");
    }
    catch (Exception x)
    {
      // The original exception is discarded; only a UTF8Exception reaches callers.
      Ignore.valueOf_any(x);
      throw UTF8Exception.cannotEncode();
    }
  }

  public static String toString(byte[] value)
  {
    try
    {
      return new String(value, "UTF-8");
    }
    catch (Exception x)
    {
      // The original exception is discarded; only a UTF8Exception reaches callers.
      Ignore.valueOf_any(x);
      throw UTF8Exception.cannotDecode();
    }
  }
}
