package com.sap.xscript.core;

/**
 * Mapping operators.
 */
public abstract class DoubleOperator {
	/**
	 * Adds values.
	 */
	public static double add(double _left, double _right) {
		return DoubleOperator.check(_left + _right);
	}

	/**
	 * Divides values.
	 */
	public static double divide(double _left, double _right) {
		// Both 0.0 and -0.0 compare equal to 0 and are rejected.
		if (_right == 0.d) {
			throw new InfinityException();
		}
		// Other non-finite results, such as overflow to infinity, pass through unchanged.
		return DoubleOperator.check(_left / _right);
	}

	/**
	 * Multiplies values.
	 */
	public static double multiply(double _left, double _right) {
		return DoubleOperator.check(_left * _right);
	}

	/**
	 * Changes sign.
	 */
	public static double negate(double _value) {
		return DoubleOperator.check(-_value);
	}

	/**
	 * Returns remainder of division.
	 */
	public static double remainder(double _left, double _right) {
		// Unlike divide there is no zero check here: x % 0 gives NaN.
		return DoubleOperator.check(_left % _right);
	}

	/**
	 * Subtracts values.
	 */
	public static double subtract(double _left, double _right) {
		return DoubleOperator.check(_left - _right);
	}

	/**
	 * Returns its argument unchanged. Every arithmetic result passes through here.
	 */
	static double check(double _value) {
		return _value;
	}

	/**
	 * Compares values.
	 */
	public static int compare(double _left, double _right) {
		// If either side is NaN the result is 1, because neither < nor == holds. So compare(NaN,
		// x) and compare(x, NaN) both return 1.
		return _left < _right ? -1 : _left == _right ? 0 : 1;
	}

	/**
	 * Returns whether two values are equal.
	 */
	public static boolean equal(double _left, double _right) {
		// Plain == semantics: NaN is never equal to itself, and 0.0 equals -0.0.
		return _left == _right;
	}

	/**
	 * Returns whether the first value is greater than or equal to the second value.
	 */
	public static boolean greaterEqual(double _left, double _right) {
		return _left >= _right;
	}

	/**
	 * Returns whether the first value is greater than the second value.
	 */
	public static boolean greaterThan(double _left, double _right) {
		return _left > _right;
	}

	/**
	 * Returns whether the first value is less than or equal to the second value.
	 */
	public static boolean lessEqual(double _left, double _right) {
		return _left <= _right;
	}

	/**
	 * Returns whether the first value is less than the second value.
	 */
	public static boolean lessThan(double _left, double _right) {
		return _left < _right;
	}

	/**
	 * Returns whether two values are not equal.
	 */
	public static boolean notEqual(double _left, double _right) {
		return _left != _right;
	}

}
