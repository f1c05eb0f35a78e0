/*
 * Compares two values for equality using data-aware rules. Two nulls are equal, and a null is
 * never equal to a non-null. Objects that are not DataValues are compared by reference. Two
 * DataValues are dispatched on the first one's type code to that type's own static equal method.
 * Differing types are allowed only for lists with the same item type: two different complex types
 * or two different entity types compare as unequal, and any other mismatch throws a
 * UsageException. One shared instance is exposed as singleton.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Equality;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UsageException;

public class DataEquality extends Equality {
	/**
	 * The constructor is private, so this is the only instance.
	 */
	public static final Equality singleton = new DataEquality();

	private DataEquality() {
	}

	@Override public boolean equal(Object first, Object second) {
		if ((first != null) && (second != null)) {
			if ((first instanceof DataValue) && (second instanceof DataValue)) {
				DataValue v1 = (DataValue) first;
				DataValue v2 = (DataValue) second;
				DataType t1 = v1.getDataType();
				DataType t2 = v2.getDataType();
				// Types are compared by identity, not by name.
				if (t1 != t2) {
					boolean ok = false;
					// Two list types with the same item type go on to the switch using the first
					// type's code.
					if (t1.isList() && t2.isList()) {
						ok = (t1.getItemType() == t2.getItemType());
					}
					else if ((t1.isComplex() && t2.isComplex()) ||
					         (t1.isEntity() && t2.isEntity())) {
						// Different complex types, or different entity types, are unequal rather
						// than an error.
						return false;
					}
					// Reached for lists with different item types, for a list against a non-list,
					// for a complex type against an entity type, and for any other pair of
					// differing types.
					if (ok == false) {
						throw UsageException.withMessage(CharBuffer.join5(
							"DataEquality: cannot apply to types '",
							t1.getName(), "' and '", t2.getName(), "'."
						));
					}
				}
				// Dispatch on the numeric data type code.
				switch (t1.getCode()) {
				case DataType.COMPLEX_VALUE: return ComplexValue.equal(Any_as_data_ComplexValue.cast(v1), Any_as_data_ComplexValue.cast(v2));
				case DataType.COMPLEX_VALUE_LIST: return ComplexValueList.equal(Any_as_data_ComplexValueList.cast(v1), Any_as_data_ComplexValueList.cast(v2));
				case DataType.ENTITY_VALUE: return EntityValue.equal(Any_as_data_EntityValue.cast(v1), Any_as_data_EntityValue.cast(v2));
				case DataType.ENTITY_VALUE_LIST: return EntityValueList.equal(Any_as_data_EntityValueList.cast(v1), Any_as_data_EntityValueList.cast(v2));
				case DataType.ENUM_VALUE: return EnumValue.equal(Any_as_data_EnumValue.cast(v1), Any_as_data_EnumValue.cast(v2));
				case DataType.GUID_VALUE: return GuidValue.equal(Any_as_data_GuidValue.cast(v1), Any_as_data_GuidValue.cast(v2));
				case DataType.STRING: return StringValue.equal(Any_as_data_StringValue.cast(v1), Any_as_data_StringValue.cast(v2));
				case DataType.DATA_VALUE_LIST: return DataValueList.equal(Any_as_data_DataValueList.cast(v1), Any_as_data_DataValueList.cast(v2));
				case DataType.BINARY: return BinaryValue.equal(Any_as_data_BinaryValue.cast(v1), Any_as_data_BinaryValue.cast(v2));
				case DataType.BOOLEAN: return BooleanValue.equal(Any_as_data_BooleanValue.cast(v1), Any_as_data_BooleanValue.cast(v2));
				case DataType.CHAR: return CharValue.equal(Any_as_data_CharValue.cast(v1), Any_as_data_CharValue.cast(v2));
				case DataType.BYTE: return ByteValue.equal(Any_as_data_ByteValue.cast(v1), Any_as_data_ByteValue.cast(v2));
				case DataType.SHORT: return ShortValue.equal(Any_as_data_ShortValue.cast(v1), Any_as_data_ShortValue.cast(v2));
				case DataType.UNSIGNED_SHORT: return UnsignedShort.equal(Any_as_data_UnsignedShort.cast(v1), Any_as_data_UnsignedShort.cast(v2));
				case DataType.INT: return IntValue.equal(Any_as_data_IntValue.cast(v1), Any_as_data_IntValue.cast(v2));
				case DataType.UNSIGNED_BYTE: return UnsignedByte.equal(Any_as_data_UnsignedByte.cast(v1), Any_as_data_UnsignedByte.cast(v2));
				case DataType.LONG: return LongValue.equal(Any_as_data_LongValue.cast(v1), Any_as_data_LongValue.cast(v2));
				case DataType.INTEGER: return IntegerValue.equal(Any_as_data_IntegerValue.cast(v1), Any_as_data_IntegerValue.cast(v2));
				case DataType.DECIMAL: return DecimalValue.equal(Any_as_data_DecimalValue.cast(v1), Any_as_data_DecimalValue.cast(v2));
				case DataType.FLOAT: return FloatValue.equal(Any_as_data_FloatValue.cast(v1), Any_as_data_FloatValue.cast(v2));
				case DataType.DOUBLE: return DoubleValue.equal(Any_as_data_DoubleValue.cast(v1), Any_as_data_DoubleValue.cast(v2));
				case DataType.LOCAL_DATE: return LocalDate.equal(Any_as_data_LocalDate.cast(v1), Any_as_data_LocalDate.cast(v2));
				case DataType.LOCAL_DATE_TIME: return LocalDateTime.equal(Any_as_data_LocalDateTime.cast(v1), Any_as_data_LocalDateTime.cast(v2));
				case DataType.LOCAL_TIME: return LocalTime.equal(Any_as_data_LocalTime.cast(v1), Any_as_data_LocalTime.cast(v2));
				case DataType.GLOBAL_DATE_TIME: return GlobalDateTime.equal(Any_as_data_GlobalDateTime.cast(v1), Any_as_data_GlobalDateTime.cast(v2));
				case DataType.DAY_TIME_DURATION: return DayTimeDuration.equal(Any_as_data_DayTimeDuration.cast(v1), Any_as_data_DayTimeDuration.cast(v2));
				case DataType.YEAR_MONTH_DURATION: return YearMonthDuration.equal(Any_as_data_YearMonthDuration.cast(v1), Any_as_data_YearMonthDuration.cast(v2));
				case DataType.STREAM_LINK: return StreamLink.equal(Any_as_data_StreamLink.cast(v1), Any_as_data_StreamLink.cast(v2));
				// Codes without a case fall back to comparing the values' string forms.
				default:
					return StringOperator.equal(ObjectFunction.toString(v1), ObjectFunction.toString(v2));
				}
			}
			else {
				// Reference identity, so two distinct non-DataValue instances with equal contents
				// compare unequal.
				return first == second;
			}
		}
		else {
			// True when both are null, false when only one is.
			return (first == null) == (second == null);
		}
	}
}
