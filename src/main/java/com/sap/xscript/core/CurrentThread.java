/*
 * Gives the name of whichever thread calls getName, read through Thread.currentThread.
 */
package com.sap.xscript.core;

public abstract class CurrentThread {

    public static String getName() {
        return Thread.currentThread().getName();
    }
}
