package com.sap.xscript.core;

public abstract class ClassName {

    /**
     * The runtime class name of the object, or "null".
     */
    public static String of(Object object) {
        // For nested classes getName gives the Outer$Inner form.
        return object == null ? "null" : object.getClass().getName();
    }
}
