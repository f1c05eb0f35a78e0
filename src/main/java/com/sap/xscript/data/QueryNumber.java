/*
 * Converts numeric data values between the query engine's number types. Each getter first rejects
 * null through notNull, switches on the value's type code, unwraps the matching wrapper, and then
 * widens, narrows or converts the result to the target type. Any other type code throws a
 * DataQueryException wrapping a CastException that names the target. Primitive narrowing follows
 * Java cast rules, while arbitrary-size integer and decimal values go through the IntegerFunction
 * and DecimalFunction helpers. negate uses the same dispatch but returns a new data value, with
 * byte and short results widened to int.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.DecimalOperator;
import com.sap.xscript.core.IntegerFunction;
import com.sap.xscript.core.IntegerOperator;
import com.sap.xscript.core.SchemaFormat;

import java.math.BigDecimal;
import java.math.BigInteger;

/*package*/ abstract class QueryNumber
{
	// Type codes: 5 byte, 6 short, 7 int, 8 long, 9 integer, 10 decimal,
	// 11 float, 12 double, 13 unsigned byte, 14 unsigned short.

	public static byte getByte(DataValue value)
	{
		// Running notNull first means a null argument raises "Unexpected null number value."
		// before getDataType is called on it.
		value = notNull(value);
		
		switch (value.getDataType().getCode())
		{
		case DataType.BYTE:
			return ByteValue.unwrap(value);
			
		case DataType.SHORT:
			// Narrowing keeps the low 8 bits, so a short of 300 becomes 44 and a short of 200
			// becomes -56.
			return (byte) ShortValue.unwrap(value);
			
		case DataType.INT:
			return (byte) IntValue.unwrap(value);
			
		case DataType.LONG:
			return (byte) LongValue.unwrap(value);
			
		case DataType.INTEGER:
			return IntegerFunction.toByte(IntegerValue.unwrap(value));
			
		case DataType.DECIMAL:
			return DecimalFunction.toByte(DecimalValue.unwrap(value));
			
		case DataType.FLOAT:
			// A float is first truncated toward zero to an int and then cut to 8 bits, so 300.7
			// becomes 300 and then 44.
			return (byte) FloatValue.unwrap(value);
			
		case DataType.DOUBLE:
			return (byte) DoubleValue.unwrap(value);
			
		case DataType.UNSIGNED_BYTE:
			// An unsigned byte above 127 wraps to a negative value, so 200 becomes -56.
			return (byte) UnsignedByte.unwrap(value);
			
		case DataType.UNSIGNED_SHORT:
			return (byte) UnsignedShort.unwrap(value);
			
		default:
			// Any code not listed above ends here, and the cast error names "byte" as the target.
			throw DataQueryException.withCause(com.sap.xscript.core.CastException.cannotCast(value, "byte"));
		}
	}
	
	public static BigDecimal getDecimal(DataValue value)
	{
		value = notNull(value);
		
		switch (value.getDataType().getCode())
		{
		case DataType.BYTE:
			return DecimalFunction.fromByte(ByteValue.unwrap(value));
			
		case DataType.SHORT:
			return DecimalFunction.fromShort(ShortValue.unwrap(value));
			
		case DataType.INT:
			return DecimalFunction.fromInt(IntValue.unwrap(value));
			
		case DataType.LONG:
			return DecimalFunction.fromLong(LongValue.unwrap(value));
			
		case DataType.INTEGER:
			// An arbitrary-size integer reaches decimal through its text form, which
			// SchemaFormat.toDecimal parses.
			return SchemaFormat.toDecimal(IntegerFunction.toString(IntegerValue.unwrap(value)));
			
		case DataType.DECIMAL:
			return DecimalValue.unwrap(value);
			
		case DataType.FLOAT:
			return DecimalFunction.fromFloat(FloatValue.unwrap(value));
			
		case DataType.DOUBLE:
			return DecimalFunction.fromDouble(DoubleValue.unwrap(value));
			
		case DataType.UNSIGNED_BYTE:
			// Both unsigned types widen through fromInt, the same route as a signed int.
			return DecimalFunction.fromInt(UnsignedByte.unwrap(value));
			
		case DataType.UNSIGNED_SHORT:
			return DecimalFunction.fromInt(UnsignedShort.unwrap(value));
			
		default:
			throw DataQueryException.withCause(com.sap.xscript.core.CastException.cannotCast(value, "decimal"));
		}
	}
	
	public static double getDouble(DataValue value)
	{
		value = notNull(value);
		
		switch (value.getDataType().getCode())
		{
		case DataType.BYTE:
			return ByteValue.unwrap(value);
			
		case DataType.SHORT:
			return ShortValue.unwrap(value);
			
		case DataType.INT:
			return IntValue.unwrap(value);
			
		case DataType.LONG:
			// Long to double is exact only up to 2^53, so 9007199254740993 becomes
			// 9007199254740992.
			return LongValue.unwrap(value);
			
		case DataType.INTEGER:
			return IntegerFunction.toDouble(IntegerValue.unwrap(value));
			
		case DataType.DECIMAL:
			return DecimalFunction.toDouble(DecimalValue.unwrap(value));
			
		case DataType.FLOAT:
			return FloatValue.unwrap(value);
			
		case DataType.DOUBLE:
			return DoubleValue.unwrap(value);
			
		case DataType.UNSIGNED_BYTE:
			return UnsignedByte.unwrap(value);
			
		case DataType.UNSIGNED_SHORT:
			return UnsignedShort.unwrap(value);
			
		default:
			throw DataQueryException.withCause(com.sap.xscript.core.CastException.cannotCast(value, "double"));
		}
	}
	
	public static float getFloat(DataValue value)
	{
		value = notNull(value);
		
		switch (value.getDataType().getCode())
		{
		case DataType.BYTE:
			return ByteValue.unwrap(value);
			
		case DataType.SHORT:
			return ShortValue.unwrap(value);
			
		case DataType.INT:
			// Int and long to float keep 24 bits of precision, so 16777217 becomes 16777216.
			return IntValue.unwrap(value);
			
		case DataType.LONG:
			return LongValue.unwrap(value);
			
		case DataType.INTEGER:
			return IntegerFunction.toFloat(IntegerValue.unwrap(value));
			
		case DataType.DECIMAL:
			return DecimalFunction.toFloat(DecimalValue.unwrap(value));
			
		case DataType.FLOAT:
			return FloatValue.unwrap(value);
			
		case DataType.DOUBLE:
			// A double rounds to the nearest float, and values beyond the float range, such as
			// 1e39, become infinity.
			return (float) DoubleValue.unwrap(value);
			
		case DataType.UNSIGNED_BYTE:
			return UnsignedByte.unwrap(value);
			
		case DataType.UNSIGNED_SHORT:
			return UnsignedShort.unwrap(value);
			
		default:
			throw DataQueryException.withCause(com.sap.xscript.core.CastException.cannotCast(value, "float"));
		}
	}
	
	public static int getInt(DataValue value)
	{
		value = notNull(value);
		
		switch (value.getDataType().getCode())
		{
		case DataType.BYTE:
			return ByteValue.unwrap(value);
			
		case DataType.SHORT:
			return ShortValue.unwrap(value);
			
		case DataType.INT:
			return IntValue.unwrap(value);
			
		case DataType.LONG:
			// Keeps the low 32 bits of the long, so 4294967297 becomes 1.
			return (int) LongValue.unwrap(value);
			
		case DataType.INTEGER:
			return IntegerFunction.toInt(IntegerValue.unwrap(value));
			
		case DataType.DECIMAL:
			return DecimalFunction.toInt(DecimalValue.unwrap(value));
			
		case DataType.FLOAT:
			// Casting a float or double to int truncates toward zero and clamps at the int range:
			// 3.9 gives 3, -3.9 gives -3, 1e10 gives Integer.MAX_VALUE, and NaN gives 0.
			return (int) FloatValue.unwrap(value);
			
		case DataType.DOUBLE:
			return (int) DoubleValue.unwrap(value);
			
		case DataType.UNSIGNED_BYTE:
			return UnsignedByte.unwrap(value);
			
		case DataType.UNSIGNED_SHORT:
			return UnsignedShort.unwrap(value);
			
		default:
			throw DataQueryException.withCause(com.sap.xscript.core.CastException.cannotCast(value, "int"));
		}
	}
	
	public static BigInteger getInteger(DataValue value)
	{
		value = notNull(value);
		
		switch (value.getDataType().getCode())
		{
		case DataType.BYTE:
			return IntegerFunction.fromByte(ByteValue.unwrap(value));
			
		case DataType.SHORT:
			return IntegerFunction.fromShort(ShortValue.unwrap(value));
			
		case DataType.INT:
			return IntegerFunction.fromInt(IntValue.unwrap(value));
			
		case DataType.LONG:
			return IntegerFunction.fromLong(LongValue.unwrap(value));
		
		case DataType.INTEGER:
			return IntegerValue.unwrap(value);
			
		case DataType.DECIMAL:
			// A decimal reaches BigInteger through its text form, which SchemaFormat.toInteger
			// parses.
			return SchemaFormat.toInteger(DecimalFunction.toString(DecimalValue.unwrap(value)));
			
		case DataType.FLOAT:
			return IntegerFunction.fromFloat(FloatValue.unwrap(value));
			
		case DataType.DOUBLE:
			return IntegerFunction.fromDouble(DoubleValue.unwrap(value));
			
		case DataType.UNSIGNED_BYTE:
			return IntegerFunction.fromInt(UnsignedByte.unwrap(value));
			
		case DataType.UNSIGNED_SHORT:
			return IntegerFunction.fromInt(UnsignedShort.unwrap(value));
			
		default:
			throw DataQueryException.withCause(com.sap.xscript.core.CastException.cannotCast(value, "integer"));
		}
	}
	
	public static long getLong(DataValue value)
	{
		value = notNull(value);
		
		switch (value.getDataType().getCode())
		{
		case DataType.BYTE:
			return ByteValue.unwrap(value);
			
		case DataType.SHORT:
			return ShortValue.unwrap(value);
			
		case DataType.INT:
			return IntValue.unwrap(value);
			
		case DataType.LONG:
			return LongValue.unwrap(value);
			
		case DataType.INTEGER:
			return IntegerFunction.toLong(IntegerValue.unwrap(value));
			
		case DataType.DECIMAL:
			return DecimalFunction.toLong(DecimalValue.unwrap(value));
			
		case DataType.FLOAT:
			// Truncates toward zero and clamps at the long range, with NaN giving 0.
			return (long) FloatValue.unwrap(value);
			
		case DataType.DOUBLE:
			return (long) DoubleValue.unwrap(value);
			
		case DataType.UNSIGNED_BYTE:
			return UnsignedByte.unwrap(value);
			
		case DataType.UNSIGNED_SHORT:
			return UnsignedShort.unwrap(value);
			
		default:
			throw DataQueryException.withCause(com.sap.xscript.core.CastException.cannotCast(value, "long"));
		}
	}
	
	public static short getShort(DataValue value)
	{
		value = notNull(value);
		
		switch (value.getDataType().getCode())
		{
		case DataType.BYTE:
			return (short) ByteValue.unwrap(value);
			
		case DataType.SHORT:
			return ShortValue.unwrap(value);
			
		case DataType.INT:
			return (short) IntValue.unwrap(value);
			
		case DataType.LONG:
			return (short) LongValue.unwrap(value);
			
		case DataType.INTEGER:
			return IntegerFunction.toShort(IntegerValue.unwrap(value));
			
		case DataType.DECIMAL:
			return DecimalFunction.toShort(DecimalValue.unwrap(value));
			
		case DataType.FLOAT:
			// Goes through int first. So 70000.5 becomes 70000 and then 4464 after keeping 16
			// bits, while 1e10 clamps to Integer.MAX_VALUE and then becomes -1.
			return (short) (int) FloatValue.unwrap(value);
			
		case DataType.DOUBLE:
			return (short) (int) DoubleValue.unwrap(value);
			
		case DataType.UNSIGNED_BYTE:
			return (short) UnsignedByte.unwrap(value);
			
		case DataType.UNSIGNED_SHORT:
			// An unsigned short above 32767 wraps to a negative value, so 40000 becomes -25536.
			return (short) UnsignedShort.unwrap(value);
			
		default:
			throw DataQueryException.withCause(com.sap.xscript.core.CastException.cannotCast(value, "short"));
		}
	}

	static DataValue negate(DataValue value)
	{
		value = notNull(value);
		final DataType type = value.getDataType();
		
		switch (type.getCode())
		{
		// Byte and short negations return an IntValue, so a byte of -128 negates to 128, which a
		// byte could not hold.
		case DataType.BYTE:
			return IntValue.of(-ByteValue.unwrap(value));
		
		case DataType.SHORT:
			return IntValue.of(-ShortValue.unwrap(value));
			
		case DataType.INT:
			// Negation happens in int arithmetic, so Integer.MIN_VALUE stays Integer.MIN_VALUE;
			// the long case behaves the same way at Long.MIN_VALUE.
			return IntValue.of(-IntValue.unwrap(value));
		
		case DataType.LONG:
			return LongValue.of(-LongValue.unwrap(value));
		
		case DataType.INTEGER:
			// The arbitrary-size integer and decimal cases negate through the operator helpers and
			// come back wrapped in their original type.
			return IntegerValue.of(IntegerOperator.negate(IntegerValue.unwrap(value)));
		
		case DataType.DECIMAL:
			return DecimalValue.of(DecimalOperator.negate(DecimalValue.unwrap(value)));
		
		case DataType.FLOAT:
			return com.sap.xscript.data.FloatValue.of(-FloatValue.unwrap(value));
		
		case DataType.DOUBLE:
			return com.sap.xscript.data.DoubleValue.of(-DoubleValue.unwrap(value));
		
		case DataType.UNSIGNED_BYTE:
			// The unsigned cases keep their type: the negated number is passed to UnsignedByte.of
			// or UnsignedShort.of.
			return UnsignedByte.of(-UnsignedByte.unwrap(value));
		
		case DataType.UNSIGNED_SHORT:
			return UnsignedShort.of(-UnsignedShort.unwrap(value));
			
		default:
			// Unlike the getters, a non-numeric type here gives a plain message naming the type,
			// with no CastException as cause.
			throw DataQueryException.withMessage(
				com.sap.xscript.core.CharBuffer.join2(
					"Cannot negate ",
					com.sap.xscript.core.ObjectFunction.toString(type)));
		}
	}
	
	static DataValue notNull(DataValue value)
	{
		// Every method here uses this guard, which turns a null argument into a DataQueryException
		// before any type code is read.
		if (value == null)
			throw DataQueryException.withMessage("Unexpected null number value.");
		
		return value;
	}
}
