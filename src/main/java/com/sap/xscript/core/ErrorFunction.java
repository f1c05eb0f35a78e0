/*
 * Null-aware helpers for RuntimeException values that compare errors by their text. equal,
 * notEqual and hasValue all go through toString, which maps null to the literal "null" and passes
 * any other error to ObjectFunction.toString.
 */
package com.sap.xscript.core;

public abstract class ErrorFunction {
    public static boolean equal(RuntimeException a, RuntimeException b) {
        return StringOperator.equal(toString(a), toString(b));
    }

    public static RuntimeException getValue(RuntimeException a) {
        if (a == null) {
            throw new NullValueException();
        }
        return a;
    }

    /**
     * A null first argument makes this false even when the second is null too; otherwise it gives
     * the same answer as equal.
     */
    public static boolean hasValue(RuntimeException a, RuntimeException b) {
        return (a != null && StringOperator.equal(toString(a), toString(b)));
    }

    public static boolean notEqual(RuntimeException a, RuntimeException b) {
        return StringOperator.notEqual(toString(a), toString(b));
    }

    public static String toString(RuntimeException a) {
        return (a != null) ? ObjectFunction.toString(a) : "null";
    }

    public static boolean isNull(RuntimeException a) {
        return (a == null);
    }

    public static boolean notNull(RuntimeException a) {
        return (a != null);
    }

    public static RuntimeException nullValue() {
        return null;
    }

    public static RuntimeException withValue(RuntimeException a) {
        return a;
    }
}
