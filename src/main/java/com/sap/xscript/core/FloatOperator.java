/*
 * Float arithmetic and comparison operators. Each arithmetic result passes through check before it
 * is returned, and divide throws InfinityException when the divisor is zero.
 */
package com.sap.xscript.core;

public abstract class FloatOperator {

    public static float add(float a, float b) {
        return check(a + b);
    }

    public static float divide(float a, float b) {
        // b == 0 holds for both 0.0f and -0.0f, so 1f divided by -0f also throws instead of
        // producing an infinity.
        if (b == 0) {
            throw new InfinityException();
        }
        return check(a / b);
    }

    public static float multiply(float a, float b) {
        return check(a * b);
    }

    public static float negate(float a) {
        return check(-a);
    }

    /**
     * There is no zero test here, so a % 0f follows Java and gives NaN.
     */
    public static float remainder(float a, float b) {
        return check(a % b);
    }

    public static float subtract(float a, float b) {
        return check(a - b);
    }

    /* package */ static float check(float value) {
        return value;
    }

    public static int compare(float a, float b) {
        // If either operand is NaN, both tests fail and the result is +1, so compare(NaN, 1f) and
        // compare(1f, NaN) are both 1.
        return a < b ? -1 : a == b ? 0 : +1;
    }

    public static boolean equal(float a, float b) {
        return a == b;
    }

    public static boolean greaterEqual(float a, float b) {
        return a >= b;
    }

    public static boolean greaterThan(float a, float b) {
        return a > b;
    }

    public static boolean lessEqual(float a, float b) {
        return a <= b;
    }

    public static boolean lessThan(float a, float b) {
        return a < b;
    }

    public static boolean notEqual(float a, float b) {
        return a != b;
    }
}
