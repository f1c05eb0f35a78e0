package com.sap.xscript.core;

/**
 * One shared String for each char up to 255.
 */
abstract class StringCache {

    static final String[] CHAR_VALUES = new String[256];

    static {
        for (int i = 0; i < 256; i++) {
            // Entry i is the one-char string of char i, so CHAR_VALUES[65] is "A".
            CHAR_VALUES[i] = String.valueOf((char) i);
        }
    }
}
