/*
 * Static helper that prints the given text to standard output as one line.
 */
package com.sap.xscript.core;

public abstract class SystemConsole {

    public static void writeLine(String text) {
        System.out.println(text);
    }
}
