/*
 * Static helper that ends the running JVM with the given exit status.
 */
package com.sap.xscript.core;

public abstract class SystemProcess {

    public static void exit(int status) {
        System.exit(status);
    }
}
