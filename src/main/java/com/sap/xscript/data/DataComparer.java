/*
 * Orders two arbitrary values for sorting through one shared instance, since the constructor is
 * private. Nulls are handled first. Pairs of DataValue are then compared by the compare method of
 * their concrete value class, chosen by the first value's type code. Every other pair is ordered
 * by comparing the two string forms. Different data types may only be compared when both are lists
 * with the same item type, both are complex, or both are entity types; otherwise a UsageException
 * is thrown.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UsageException;

public class DataComparer extends Comparer {
	private DataComparer() {
		super();
	}

	public static final Comparer singleton = new DataComparer();

	@Override
	public int compare(Object value1, Object value2) {
		if (value1 == null || value2 == null) {
			// Null sorts before non-null and two nulls are equal: (null, x) gives 0 - 1 = -1, and
			// (x, null) gives 1 - 0 = 1.
			return (value1 == null ? 0 : 1) - (value2 == null ? 0 : 1);
		}
		if (value1 instanceof DataValue && value2 instanceof DataValue) {
			DataValue v1 = (DataValue) value1;
			DataValue v2 = (DataValue) value2;
			DataType type1 = v1.getDataType();
			DataType type2 = v2.getDataType();
			// Types are compared by reference, so two distinct DataType objects count as different
			// even if named alike.
			if (type1 != type2) {
				boolean ok = false;
				if (type1.isList() && type2.isList()) {
					ok = type1.getItemType() == type2.getItemType();
				}
				else if (type1.isComplex() && type2.isComplex()) {
					ok = true;
				}
				else if (type1.isEntity() && type2.isEntity()) {
					ok = true;
				}
				if (!ok) {
					throw UsageException.withMessage(CharBuffer.join5("DataComparer: cannot apply to types '", type1.getName(), "' and '", type2.getName(), "'."));
				}
			}
			// The switch uses only type1's code, so for mixed but allowed types the first value's
			// type picks the comparison; a code with no case leaves the switch and goes to the
			// string comparison.
			switch (type1.getCode()) {
			case DataType.BOOLEAN:
				return BooleanValue.compare(Any_as_data_BooleanValue.cast(v1), Any_as_data_BooleanValue.cast(v2));
			case DataType.BYTE:
				return ByteValue.compare(Any_as_data_ByteValue.cast(v1), Any_as_data_ByteValue.cast(v2));
			case DataType.SHORT:
				return ShortValue.compare(Any_as_data_ShortValue.cast(v1), Any_as_data_ShortValue.cast(v2));
			case DataType.INT:
				return IntValue.compare(Any_as_data_IntValue.cast(v1), Any_as_data_IntValue.cast(v2));
			case DataType.LONG:
				return LongValue.compare(Any_as_data_LongValue.cast(v1), Any_as_data_LongValue.cast(v2));
			case DataType.INTEGER:
				return IntegerValue.compare(Any_as_data_IntegerValue.cast(v1), Any_as_data_IntegerValue.cast(v2));
			case DataType.DECIMAL:
				return DecimalValue.compare(Any_as_data_DecimalValue.cast(v1), Any_as_data_DecimalValue.cast(v2));
			case DataType.UNSIGNED_BYTE:
				return UnsignedByte.compare(Any_as_data_UnsignedByte.cast(v1), Any_as_data_UnsignedByte.cast(v2));
			case DataType.UNSIGNED_SHORT:
				return UnsignedShort.compare(Any_as_data_UnsignedShort.cast(v1), Any_as_data_UnsignedShort.cast(v2));
			case DataType.FLOAT:
				return FloatValue.compare(Any_as_data_FloatValue.cast(v1), Any_as_data_FloatValue.cast(v2));
			case DataType.DOUBLE:
				return DoubleValue.compare(Any_as_data_DoubleValue.cast(v1), Any_as_data_DoubleValue.cast(v2));
			case DataType.CHAR:
				return CharValue.compare(Any_as_data_CharValue.cast(v1), Any_as_data_CharValue.cast(v2));
			case DataType.STRING:
				return StringValue.compare(Any_as_data_StringValue.cast(v1), Any_as_data_StringValue.cast(v2));
			case DataType.LOCAL_DATE:
				return LocalDate.compare(Any_as_data_LocalDate.cast(v1), Any_as_data_LocalDate.cast(v2));
			case DataType.LOCAL_TIME:
				return LocalTime.compare(Any_as_data_LocalTime.cast(v1), Any_as_data_LocalTime.cast(v2));
			case DataType.LOCAL_DATE_TIME:
				return LocalDateTime.compare(Any_as_data_LocalDateTime.cast(v1), Any_as_data_LocalDateTime.cast(v2));
			case DataType.GLOBAL_DATE_TIME:
				return GlobalDateTime.compare(Any_as_data_GlobalDateTime.cast(v1), Any_as_data_GlobalDateTime.cast(v2));
			case DataType.DAY_TIME_DURATION:
				return DayTimeDuration.compare(Any_as_data_DayTimeDuration.cast(v1), Any_as_data_DayTimeDuration.cast(v2));
			case DataType.YEAR_MONTH_DURATION:
				return YearMonthDuration.compare(Any_as_data_YearMonthDuration.cast(v1), Any_as_data_YearMonthDuration.cast(v2));
			case DataType.BINARY:
				return BinaryValue.compare(Any_as_data_BinaryValue.cast(v1), Any_as_data_BinaryValue.cast(v2));
			case DataType.ENUM_VALUE:
				return EnumValue.compare(Any_as_data_EnumValue.cast(v1), Any_as_data_EnumValue.cast(v2));
			case DataType.GUID_VALUE:
				return GuidValue.compare(Any_as_data_GuidValue.cast(v1), Any_as_data_GuidValue.cast(v2));
			} // switch
		}
		// Also reached when only one of the two values is a DataValue, so such pairs never raise
		// the type error above.
		return StringFunction.compareTo(ObjectFunction.toString(value1), ObjectFunction.toString(value2));
	}
}
