/*
 * Float versions of the math constants and functions. Each function widens its float arguments to
 * double, calls the DoubleMath method of the same name and casts the result back to float. sign is
 * the only one computed here directly.
 */
package com.sap.xscript.core;

public abstract class FloatMath {

    /**
     * These literals carry double-precision digits, and the f suffix rounds each one to the
     * nearest float.
     */
    public static final float E = 2.7182818284590452354f;
    public static final float LN10 = 2.302585092994046f;
    public static final float LN2 = 0.6931471805599453f;
    public static final float LOG10E = 0.4342944819032518f;
    public static final float LOG2E = 1.4426950408889634f;
    public static final float PI = 3.14159265358979323846f;
    public static final float SQRT1_2 = 0.7071067811865476f;
    public static final float SQRT2 = 1.4142135623730951f;

    /**
     * Widening float to double is exact, so in these wrappers precision is lost only in the final
     * cast back to float.
     */
    public static float abs(float x) {
        return (float) DoubleMath.abs(x);
    }

    public static float acos(float x) {
        return (float) DoubleMath.acos(x);
    }

    public static float asin(float x) {
        return (float) DoubleMath.asin(x);
    }

    public static float atan(float x) {
        return (float) DoubleMath.atan(x);
    }

    public static float atan2(float y, float x) {
        return (float) DoubleMath.atan2(y, x);
    }

    public static float ceil(float x) {
        return (float) DoubleMath.ceil(x);
    }

    public static float cos(float x) {
        return (float) DoubleMath.cos(x);
    }

    public static float exp(float x) {
        return (float) DoubleMath.exp(x);
    }

    public static float floor(float x) {
        return (float) DoubleMath.floor(x);
    }

    public static float log(float x) {
        return (float) DoubleMath.log(x);
    }

    public static float max(float a, float b) {
        return (float) DoubleMath.max(a, b);
    }

    public static float min(float a, float b) {
        return (float) DoubleMath.min(a, b);
    }

    public static float pow(float x, float y) {
        return (float) DoubleMath.pow(x, y);
    }

    public static float random() {
        return (float) DoubleMath.random();
    }

    public static float round(float x) {
        return (float) DoubleMath.round(x);
    }

    public static float sin(float x) {
        return (float) DoubleMath.sin(x);
    }

    public static float sqrt(float x) {
        return (float) DoubleMath.sqrt(x);
    }

    public static float tan(float x) {
        return (float) DoubleMath.tan(x);
    }

    /**
     * NaN fails both tests, so sign(NaN) is 1. -0.0f equals 0 and gives 0, and for example
     * sign(-2.5f) is -1.
     */
    public static int sign(float x) {
        if (x < 0) {
            return -1;
        } else if (x == 0) {
            return 0;
        }
        return 1;
    }
}
