/*
 * Checks string helpers by example: slicing with negative or out-of-range bounds, length-based
 * substrings, and percent-encoding, decoding and normalizing of URL text.
 */
package com.sap.xscript.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringFunctionTest {

    @Test
    public void sliceCountsNegativeIndexesFromTheEnd() {
        // The string has length 5, so -3 becomes index 2 and -1 becomes index 4, and the slice
        // covers indexes 2 and 3.
        assertEquals("cd", StringFunction.slice("abcde", -3, -1));
        assertEquals("de", StringFunction.slice("abcde", -2));
        assertEquals("abcde", StringFunction.slice("abcde", -10, 10));
        assertEquals("", StringFunction.slice("abcde", 4, 2));
        // substr takes a length, as OData substring does
        assertEquals("bcd", StringFunction.substr("abcde", 1, 3));
    }

    @Test
    public void percentEncodeKeepsOnlyUnreservedCharacters() {
        assertEquals("O%27Neil%20%26%20J%C3%BCrgen%2F-._~", StringFunction.percentEncode("O'Neil & J\u00fcrgen/-._~"));
        // Decoding leaves '+' as it is and passes a malformed escape through unchanged, and it
        // accepts hex digits in either case.
        assertEquals("O'Neil J\u00fcrgen+%zz", StringFunction.percentDecode("O%27Neil%20J%c3%BCrgen+%zz"));
        assertEquals("A%2C", StringFunction.percentNormal("%41%2c"));
    }
}
