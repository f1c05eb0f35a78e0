package com.sap.xscript.core;

/**
 * Unicode general categories of a code point.
 */
public abstract class UnicodeClass {

    /** Letter (Lu, Ll, Lt, Lm, Lo). */
    public static boolean isL(int c) {
        // Takes a code point, so chars above U+FFFF are classified too; invalid code points give
        // false.
        return Character.isLetter(c);
    }

    /** Spacing combining mark. */
    public static boolean isMc(int c) {
        // getType(int) gives UNASSIGNED for values outside the code point range, so these checks
        // return false there.
        return Character.getType(c) == Character.COMBINING_SPACING_MARK;
    }

    /** Non-spacing mark. */
    public static boolean isMn(int c) {
        return Character.getType(c) == Character.NON_SPACING_MARK;
    }

    /** Decimal digit number. */
    public static boolean isNd(int c) {
        return Character.getType(c) == Character.DECIMAL_DIGIT_NUMBER;
    }

    /** Letter number. */
    public static boolean isNl(int c) {
        return Character.getType(c) == Character.LETTER_NUMBER;
    }

    /** Connector punctuation. */
    public static boolean isPc(int c) {
        return Character.getType(c) == Character.CONNECTOR_PUNCTUATION;
    }

    /** Format character. */
    public static boolean isCf(int c) {
        // Cf includes the soft hyphen and the zero width joiner.
        return Character.getType(c) == Character.FORMAT;
    }
}
