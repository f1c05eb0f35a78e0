/*
 * Formats a boolean as text through SchemaFormat.formatBoolean.
 */
package com.sap.xscript.core;

public abstract class BooleanFunction {
        public static String toString(boolean value)
    {
        return SchemaFormat.formatBoolean(value);
    }
}
