/*
 * Each method forwards to java.lang.Math except round, which computes its own result. No method
 * keeps state.
 */
package com.sap.xscript.core;

/**
 * Math functions on double values, as java.lang.Math gives them.
 */
public abstract class DoubleMath {

    public static double abs(double x) {
        return Math.abs(x);
    }

    /**
     * Inputs outside [-1, 1] give NaN, as they do for asin.
     */
    public static double acos(double x) {
        return Math.acos(x);
    }

    public static double asin(double x) {
        return Math.asin(x);
    }

    public static double atan(double x) {
        return Math.atan(x);
    }

    /**
     * Takes y first, as Math.atan2 does, and gives an angle in radians in [-pi, pi].
     */
    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static double ceil(double x) {
        return Math.ceil(x);
    }

    public static double cos(double x) {
        return Math.cos(x);
    }

    public static double exp(double x) {
        return Math.exp(x);
    }

    public static double floor(double x) {
        return Math.floor(x);
    }

    /**
     * This is the natural logarithm: 0 gives negative infinity and a negative input gives NaN.
     */
    public static double log(double x) {
        return Math.log(x);
    }

    /**
     * NaN in either argument gives NaN, and -0.0 counts as less than 0.0, as it also does for min.
     */
    public static double max(double a, double b) {
        return Math.max(a, b);
    }

    public static double min(double a, double b) {
        return Math.min(a, b);
    }

    public static double pow(double x, double y) {
        return Math.pow(x, y);
    }

    /**
     * In [0, 1).
     */
    public static double random() {
        return Math.random();
    }

    /**
     * Halves round up, as JavaScript's Math.round: 2.5 gives 3 and -2.5 gives -2.
     */
    public static double round(double x) {
        // Math.round would return a long, while floor keeps the double type, so NaN and the
        // infinities come back unchanged.
        return Math.floor(x + 0.5);
    }

    public static double sin(double x) {
        return Math.sin(x);
    }

    /**
     * A negative input gives NaN.
     */
    public static double sqrt(double x) {
        return Math.sqrt(x);
    }

    public static double tan(double x) {
        return Math.tan(x);
    }
}
