/*
 * Validates text as decimal or hexadecimal numbers and converts it into Java integer types. Each
 * isX check scans the text in isNumber for an optional leading sign, digits and, for decimals, one
 * point, then enforces the type's range by comparing against the bound strings. Each parseX runs
 * its check first and returns null when it fails. parseHex and parseInt with a radix other than 10
 * scan the text themselves.
 */
package com.sap.xscript.core;

public abstract class NumberParser {
	/**
	 * Bounds kept as decimal text: isNumber uses their lengths and, at equal length, compares the
	 * input against them as strings.
	 */
	public static final String MIN_BYTE = "-128";
	public static final String MAX_BYTE = "127";
	public static final String MIN_SHORT = "-32768";
	public static final String MAX_SHORT = "32767";
	public static final String MIN_INT = "-2147483648";
	public static final String MAX_INT = "2147483647";
	public static final String MIN_LONG = "-9223372036854775808";
	public static final String MAX_LONG = "9223372036854775807";

	public static boolean isByte(String value) {
		return NumberParser.isIntegral(value, MIN_BYTE, MAX_BYTE);
	}

	public static boolean isDecimal(String value) {
		return NumberParser.isNumber(value, "", "", true);
	}

	/**
	 * Accepts 0x or 0X followed by one to eight hex digits; 0x alone fails the digit-count test.
	 */
	public static boolean isHex(String value) {
		if (StringFunction.startsWith(value, "0x")
				|| StringFunction.startsWith(value, "0X")) {
			final int length = value.length();
			final int digits = length - 2;
			for (int i = 2; i < length; i++) {
				if (!CharFunction.isHexDigit(value.charAt(i))) {
					return false;
				}
			}
			return digits >= 1 && digits <= 8;
		}
		return false;
	}

	public static boolean isInt(String value) {
		return NumberParser.isIntegral(value, MIN_INT, MAX_INT);
	}

	public static boolean isInteger(String value) {
		return NumberParser.isNumber(value, "", "", false);
	}

	private static boolean isIntegral(String value, String minValue, String maxValue) {
		return NumberParser.isNumber(value, minValue, maxValue, false);
	}

	public static boolean isLong(String value) {
		return NumberParser.isIntegral(value, MIN_LONG, MAX_LONG);
	}

	/**
	 * Empty minValue and maxValue disable the range check, leaving only the character scan;
	 * allowDecimales admits a single point, and a second point fails the digit test.
	 */
	private static boolean isNumber(String value, String minValue, String maxValue, boolean allowDecimales) {
		int pointPos = -1;

		boolean negative = false;
		int length = value.length();
		for (int i = 0; i < length; i++) {
			char ch = value.charAt(i);
			if (ch == '+' && i == 0) {
				continue;
			}
			if (ch == '-' && i == 0) {
				negative = true;
				continue;
			}
			if (ch == '.' && allowDecimales && pointPos == -1) {
				pointPos = i;
				continue;
			}
			if (!CharFunction.isDigit(ch)) {
				return false;
			}
		}

		// Sign and point are left out of the count: -12.5 has length 5 and 3 digits.
		int digits = length - ((negative) ? 1 : 0) - ((pointPos != -1) ? 1 : 0);
		if (digits == 0) {
			return false;
		}

		int minLength = (negative ? minValue.length() : maxValue.length());
		if (minLength == 0) {
			return true;
		}
		// Same-length strings compare character by character in numeric order: for a byte, 200
		// against 127 fails at the first digit, and -129 against -128 fails at the last.
		if (length == minLength) {
			return (negative ? StringOperator.lessEqual(value, minValue) : StringOperator.lessEqual(value, maxValue));
		}

		// The bound length includes the minus sign for negative input, so -99 has 2 digits against
		// 4 for -128, and 99 has 2 against 3 for 127.
		return digits < minLength;
	}

	public static boolean isShort(String contentString) {
		return NumberParser.isIntegral(contentString, MIN_SHORT, MAX_SHORT);
	}

	public static Byte parseByte(String value) {
		if (!NumberParser.isByte(value)) {
			return null;
		}
		// The range was checked as text above, so the cast to byte keeps the number.
		return (byte) NullableInt.getValue(NumberParser.parseInt(value));
	}

	public static Integer parseHex(String value) {
		if (!NumberParser.isHex(value)) {
			return null;
		}
		final int length = value.length();
		double result = 0;
		for (int i = 2; i < length; i++) {
			result = 16 * result + Base16Binary.getCharAsInt(value.charAt(i));
		}
		// Values from 0x80000000 up map to their two's-complement int: 0xFFFFFFFF gives 4294967295
		// - 4294967295 - 1 = -1.
		if (result >= 0x80000000L) {
			result = (result - (double) 0xFFFFFFFFL) - 1;
		}
		return (int) result;
	}

	public static Integer parseInt(String value) {
		return NumberParser.parseInt(value, 10);
	}

	public static Integer parseInt(String value, int radix) {

		if (radix < 2 || radix > 36) {
			Assert.error("Radix (" + IntFunction.toString(radix) + ") is not between 2 and 36");
		}

		if (radix == 10) {
			if (!NumberParser.isInt(value)) {
				return null;
			}

			final int length = value.length();
			// -2147483648 is returned directly because accumulating its magnitude 2147483648 would
			// overflow int before negation.
			if (length == 11 && StringOperator.equal(value, MIN_INT)) {
				return Integer.MIN_VALUE;
			}
			boolean isNegative = false;
			int result = 0;
			for (int i = 0; i < length; i++) {
				char digit = value.charAt(i);
				if (digit == '+') {
					continue;
				} else if (digit == '-') {
					isNegative = true;
					continue;
				} else {
					result = result * 10 + (digit - '0');
				}
			}
			if (isNegative) {
				result = -result;
			}
			return result;
		}

		final int length = value.length();
		double result = 0;
		boolean isNegative = false;
		boolean success = true;
		for (int i = 0; i < length; i++) {
			final char digit = value.charAt(i);
			if (digit == '+' && i == 0) {
				continue;
			}

			if (digit == '-' && i == 0) {
				isNegative = true;
				continue;
			}

			final int decDigit = getDigit(digit);
			// getDigit maps 0-9 and both letter cases to 0..35, so a digit must also be below the
			// radix: g fails in base 16.
			if (decDigit == -1 || decDigit >= radix) {
				success = false;
				break;
			}

			result = result * radix + decDigit;
			// Stops long input early; the exact int range check follows after the sign is applied,
			// e.g. -80000000 in base 16 gives -2147483648, which is accepted.
			if (result > 9999999999L) {
				success = false;
				break;
			}
		}
		if (success) {
			if (isNegative) {
				result = -result;
			}
			success = (result >= Integer.MIN_VALUE && result <= Integer.MAX_VALUE);
		}
		return success ? (int) result : null;
	}

	public static Long parseLong(String value) {
		if (!NumberParser.isLong(value)) {
			return null;
		}

		final int length = value.length();
		// -9223372036854775808 is returned directly since its magnitude exceeds Long.MAX_VALUE.
		if (length == 20 && StringOperator.equal(value, MIN_LONG)) {
			return Long.MIN_VALUE;
		}
		boolean isNegative = false;
		long result = 0L;
		for (int i = 0; i < length; i++) {
			final char digit = value.charAt(i);
			if (digit == '+') {
				continue;
			} else if (digit == '-') {
				isNegative = true;
				continue;
			} else {
				result = result * 10 + ((long) digit - '0');
			}
		}
		if (isNegative) {
			result = -result;
		}
		return result;
	}

	public static Short parseShort(String value) {
		if (!NumberParser.isShort(value)) {
			return null;
		}
		return (short) NullableInt.getValue(NumberParser.parseInt(value));
	}

	private static int getDigit(char ch) {
		if (ch >= 48 && ch <= 57) {
			return ch - 48;
		}
		if (ch >= 65 && ch <= 90) {
			return ch - 65 + 10;
		}
		if (ch >= 97 && ch <= 122) {
			return ch - 97 + 10;
		}
		return -1;
	}

}
