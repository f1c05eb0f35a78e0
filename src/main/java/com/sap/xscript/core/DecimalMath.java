package com.sap.xscript.core;

import java.math.BigDecimal;

/**
 * Mapping for class <c>Math</c>.
 */
public abstract class DecimalMath
{
	/**
	 * Returns absolute value.
	 */
	public static BigDecimal abs(BigDecimal _value)
	{
		// Zero and positive values come back as the same instance.
		return DecimalOperator.lessThan(_value, DECIMAL_ZERO) ? DecimalOperator.negate(_value) : _value;
	}
	
	/**
	 * Round a decimal value to the nearest greater or equal whole number.
	 */
	public static BigDecimal ceil(BigDecimal _value)
	{
		// For example, 2.1 becomes 3 and -2.1 becomes -2.
		return _value.setScale(0, BigDecimal.ROUND_CEILING);
	}
	
	/**
	 * Round a decimal value to the nearest lower or equal whole number.
	 */
	public static BigDecimal floor(BigDecimal _value)
	{
		// For example, 2.9 becomes 2 and -2.1 becomes -3.
		return _value.setScale(0, BigDecimal.ROUND_FLOOR);
	}
	
	/**
	 * Returns greater value.
	 */
	public static BigDecimal max(BigDecimal _value1, BigDecimal _value2)
	{
		// On a tie, such as 2.0 against 2.00, the first argument is returned. min behaves the same
		// way.
		return DecimalOperator.greaterThan(_value2, _value1) ? _value2 : _value1;
	}
	
	/**
	 * Returns smaller value.
	 */
	public static BigDecimal min(BigDecimal _value1, BigDecimal _value2)
	{
		return DecimalOperator.lessThan(_value2, _value1) ? _value2 : _value1;
	}
	
	/**
	 * Rounds to nearest whole number.
	 */
	public static BigDecimal round(BigDecimal _value)
	{
		return round(_value, 0);
	}
	
	/**
	 * Round off a decimal value to the number of places given.
	 */
	public static BigDecimal round(BigDecimal _value, int _places)
	{
		// Banker's rounding: 2.5 becomes 2, 3.5 becomes 4, and round(1.005, 2) gives 1.00.
		return _value.setScale(_places, BigDecimal.ROUND_HALF_EVEN);
	}
	
	/**
	 * Returns sign of value.
	 */
	public static int sign(BigDecimal _value)
	{
		// compareTo ignores scale, so 0.00 counts as zero.
		return IntMath.sign(DecimalOperator.compare(_value, DECIMAL_ZERO));
	}
	
	/* private declarations */
	final private static BigDecimal DECIMAL_ZERO = new BigDecimal("0");
}
