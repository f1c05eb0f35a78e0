/*
 * Checks that the int and long parsers return null instead of wrapping when a value lies outside
 * the type's range or holds a digit invalid for the radix, and that parseHex accepts only text
 * with a 0x or 0X prefix.
 */
package com.sap.xscript.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NumberParserTest {

    @Test
    public void intAndLongStopAtTheirBounds() {
        assertEquals(Integer.valueOf(Integer.MAX_VALUE), SchemaFormat.parseInt("2147483647"));
        assertEquals(Integer.valueOf(Integer.MIN_VALUE), SchemaFormat.parseInt("-2147483648"));
        // One past Integer.MAX_VALUE gives null rather than a wrapped negative number.
        assertNull(SchemaFormat.parseInt("2147483648"));
        assertNull(SchemaFormat.parseInt("3000000000"));
        assertEquals(Long.valueOf(Long.MIN_VALUE), SchemaFormat.parseLong("-9223372036854775808"));
        assertNull(SchemaFormat.parseLong("9223372036854775808"));
        assertEquals(Integer.valueOf(-255), NumberParser.parseInt("-ff", 16));
        // Hex 80000000 is 2147483648, one above the int range, so the signed radix parser rejects
        // it.
        assertNull(NumberParser.parseInt("80000000", 16));
        assertNull(NumberParser.parseInt("1g", 16));
    }

    @Test
    public void hexNeedsItsPrefix() {
        assertEquals(Integer.valueOf(0x12AB), NumberParser.parseHex("0x12AB"));
        // Unlike the radix parser, parseHex takes all eight digits as a bit pattern, so FFFFFFFF
        // comes out as -1.
        assertEquals(Integer.valueOf(-1), NumberParser.parseHex("0XFFFFFFFF"));
        assertNull(NumberParser.parseHex("12AB"));
    }
}
