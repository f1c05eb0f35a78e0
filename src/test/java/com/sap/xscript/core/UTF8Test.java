/*
 * Round-trips two-, three- and four-byte UTF-8 sequences that sit at the very end of the input,
 * encoding each to binary and decoding it back through a byte stream.
 */
package com.sap.xscript.core;

import static org.junit.Assert.assertEquals;

import com.sap.xscript.data.ByteStream;

import org.junit.Test;

public class UTF8Test {

    @Test
    public void decodesSequencesThatEndTheInput() {
        for (String text : new String[] {"ab\u00e4", "ab\u20ac", "ab\ud83d\ude00"}) {
            assertEquals(text, ByteStream.fromBinary(UTF8.toBinary(text)).asText().readAndClose());
        }
    }
}
