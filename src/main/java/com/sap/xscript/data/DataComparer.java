package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UsageException;

/**
 * Orders nulls, typed data values and other objects.
 */
public class DataComparer extends Comparer {
	/**
	 * Private so the singleton is the only instance.
	 */
	private DataComparer() {
		super();
	}

	public static final Comparer singleton = new DataComparer();

	@Override
	public int compare(Object value1, Object value2) {
		if (value1 == null || value2 == null) {
			// Null sorts first: (null, x) gives -1, (x, null) gives 1, (null, null) gives 0.
			return (value1 == null ? 0 : 1) - (value2 == null ? 0 : 1);
		}
		if (value1 instanceof DataValue && value2 instanceof DataValue) {
			DataValue v1 = (DataValue) value1;
			DataValue v2 = (DataValue) value2;
			DataType type1 = v1.getDataType();
			DataType type2 = v2.getDataType();
			// Different types compare only when both are lists with the same item type, both
			// complex or both entity; any other mix throws.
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
			// The switch uses the first type's code; the check above keeps the second value
			// compatible with the cast.
			switch (type1.getCode()) {
			case 3:
				return BooleanValue.compare(Any_as_data_BooleanValue.cast(v1), Any_as_data_BooleanValue.cast(v2));
			case 5:
				return ByteValue.compare(Any_as_data_ByteValue.cast(v1), Any_as_data_ByteValue.cast(v2));
			case 6:
				return ShortValue.compare(Any_as_data_ShortValue.cast(v1), Any_as_data_ShortValue.cast(v2));
			case 7:
				return IntValue.compare(Any_as_data_IntValue.cast(v1), Any_as_data_IntValue.cast(v2));
			case 8:
				return LongValue.compare(Any_as_data_LongValue.cast(v1), Any_as_data_LongValue.cast(v2));
			case 9:
				return IntegerValue.compare(Any_as_data_IntegerValue.cast(v1), Any_as_data_IntegerValue.cast(v2));
			case 10:
				return DecimalValue.compare(Any_as_data_DecimalValue.cast(v1), Any_as_data_DecimalValue.cast(v2));
			case 13:
				return UnsignedByte.compare(Any_as_data_UnsignedByte.cast(v1), Any_as_data_UnsignedByte.cast(v2));
			case 14:
				return UnsignedShort.compare(Any_as_data_UnsignedShort.cast(v1), Any_as_data_UnsignedShort.cast(v2));
			case 11:
				return FloatValue.compare(Any_as_data_FloatValue.cast(v1), Any_as_data_FloatValue.cast(v2));
			case 12:
				return DoubleValue.compare(Any_as_data_DoubleValue.cast(v1), Any_as_data_DoubleValue.cast(v2));
			case 4:
				return CharValue.compare(Any_as_data_CharValue.cast(v1), Any_as_data_CharValue.cast(v2));
			case 1:
				return StringValue.compare(Any_as_data_StringValue.cast(v1), Any_as_data_StringValue.cast(v2));
			case 22:
				return LocalDate.compare(Any_as_data_LocalDate.cast(v1), Any_as_data_LocalDate.cast(v2));
			case 23:
				return LocalTime.compare(Any_as_data_LocalTime.cast(v1), Any_as_data_LocalTime.cast(v2));
			case 24:
				return LocalDateTime.compare(Any_as_data_LocalDateTime.cast(v1), Any_as_data_LocalDateTime.cast(v2));
			case 25:
				return GlobalDateTime.compare(Any_as_data_GlobalDateTime.cast(v1), Any_as_data_GlobalDateTime.cast(v2));
			case 26:
				return DayTimeDuration.compare(Any_as_data_DayTimeDuration.cast(v1), Any_as_data_DayTimeDuration.cast(v2));
			case 27:
				return YearMonthDuration.compare(Any_as_data_YearMonthDuration.cast(v1), Any_as_data_YearMonthDuration.cast(v2));
			case 2:
				return BinaryValue.compare(Any_as_data_BinaryValue.cast(v1), Any_as_data_BinaryValue.cast(v2));
			case 17:
				return EnumValue.compare(Any_as_data_EnumValue.cast(v1), Any_as_data_EnumValue.cast(v2));
			case 18:
				return GuidValue.compare(Any_as_data_GuidValue.cast(v1), Any_as_data_GuidValue.cast(v2));
			} // switch
		}
		// Values that are not both data values, and data value codes with no case above, compare
		// by their string form.
		return StringFunction.compareTo(ObjectFunction.toString(value1), ObjectFunction.toString(value2));
	}
}
