package com.sap.xscript.core;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Mapping for global functions.
 */
public abstract class DecimalFunction 
{
	/**
	 * Converts byte to decimal.
	 */
	public static BigDecimal fromByte(byte _value)
	{
		return BigDecimal.valueOf(_value);
	}
	
	/**
	 * Converts double to decimal.
	 */
	public static BigDecimal fromDouble(double _value)
	{
		// The value passes through a string fixed at four decimals, so further digits are rounded
		// half-up: 0.123456 becomes 0.1235.
		return SchemaFormat.toDecimal(DoubleFunction.toFixed(_value, 4));
	}
	
	/**
	 * Converts float to decimal.
	 */
	public static BigDecimal fromFloat(float _value)
	{
		// Float goes through the same four-decimal string, with the same half-up rounding as
		// doubles.
		return SchemaFormat.toDecimal(FloatFunction.toFixed(_value, 4));
	}
	
	/**
	 * Converts int to decimal.
	 */
	public static BigDecimal fromInt(int _value)
	{
		return BigDecimal.valueOf(_value);
	}
	
	/**
	 * Converts integer to decimal.
	 */
	public static BigDecimal fromInteger(BigInteger _value)
	{
		return IntegerFunction.toDecimal(_value);
	}
	
	/**
	 * Converts long to decimal.
	 */
	public static BigDecimal fromLong(long _value)
	{
		return BigDecimal.valueOf(_value);
	}
	
	/**
	 * Converts short to decimal.
	 */
	public static BigDecimal fromShort(short _value)
	{
		return BigDecimal.valueOf(_value);
	}
	
	/**
	 * Truncates to byte.
	 */
	public static byte toByte(BigDecimal _value)
	{
		return IntegerFunction.toByte(toInteger(_value));
	}
	
	/**
	 * Converts to double.
	 */
	public static double toDouble(BigDecimal _value)
	{
		// Converts via the formatted decimal string rather than BigDecimal.doubleValue.
		return SchemaFormat.toDouble(toString(_value));
	}
	
	/**
	 * Converts to float.
	 */
	public static float toFloat(BigDecimal _value)
	{
		return SchemaFormat.toFloat(toString(_value));
	}
	
	/**
	 * Truncates to int.
	 */
	public static int toInt(BigDecimal _value)
	{
		return IntegerFunction.toInt(toInteger(_value));
	}
	
	/**
	 * Truncates to integer.
	 */
	public static BigInteger toInteger(BigDecimal _value)
	{
		// Floor, not truncation toward zero: -2.5 becomes -3 and 2.5 becomes 2. All narrower
		// integer conversions inherit this.
		return SchemaFormat.toInteger(toString(DecimalMath.floor(_value)));
	}
	
	/**
	 * Truncates to long.
	 */
	public static long toLong(BigDecimal _value)
	{
		return IntegerFunction.toLong(toInteger(_value));
	}
	
	/**
	 * Truncates to short.
	 */
	public static short toShort(BigDecimal _value)
	{
		return IntegerFunction.toShort(toInteger(_value));
	}
	
	/**
	 * Formats decimal.
	 */
	public static String toString(BigDecimal _value)
	{
		return SchemaFormat.formatDecimal(_value);
	}

   
}
