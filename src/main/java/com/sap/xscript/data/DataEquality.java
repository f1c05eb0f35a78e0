package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.Equality;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UsageException;

/**
 * Equality over data values, comparing by type code with a per-type equal method.
 */
public class DataEquality extends Equality {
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
				// Differing types are allowed only for lists with the same item type; differing
				// complex or entity types are simply unequal, and other mismatches throw.
				if (t1 != t2) {
					boolean ok = false;
					if (t1.isList() && t2.isList()) {
						ok = (t1.getItemType() == t2.getItemType());
					}
					else if ((t1.isComplex() && t2.isComplex()) ||
					         (t1.isEntity() && t2.isEntity())) {
						return false;
					}
					if (ok == false) {
						throw UsageException.withMessage(CharBuffer.join5(
							"DataEquality: cannot apply to types '",
							t1.getName(), "' and '", t2.getName(), "'."
						));
					}
				}
				// Dispatch on the numeric data type code.
				switch (t1.getCode()) {
				case 51: return ComplexValue.equal(Any_as_data_ComplexValue.cast(v1), Any_as_data_ComplexValue.cast(v2));
				case 62: return ComplexValueList.equal(Any_as_data_ComplexValueList.cast(v1), Any_as_data_ComplexValueList.cast(v2));
				case 52: return EntityValue.equal(Any_as_data_EntityValue.cast(v1), Any_as_data_EntityValue.cast(v2));
				case 63: return EntityValueList.equal(Any_as_data_EntityValueList.cast(v1), Any_as_data_EntityValueList.cast(v2));
				case 17: return EnumValue.equal(Any_as_data_EnumValue.cast(v1), Any_as_data_EnumValue.cast(v2));
				case 18: return GuidValue.equal(Any_as_data_GuidValue.cast(v1), Any_as_data_GuidValue.cast(v2));
				case 1: return StringValue.equal(Any_as_data_StringValue.cast(v1), Any_as_data_StringValue.cast(v2));
				case 61: return DataValueList.equal(Any_as_data_DataValueList.cast(v1), Any_as_data_DataValueList.cast(v2));
				case 2: return BinaryValue.equal(Any_as_data_BinaryValue.cast(v1), Any_as_data_BinaryValue.cast(v2));
				case 3: return BooleanValue.equal(Any_as_data_BooleanValue.cast(v1), Any_as_data_BooleanValue.cast(v2));
				case 4: return CharValue.equal(Any_as_data_CharValue.cast(v1), Any_as_data_CharValue.cast(v2));
				case 5: return ByteValue.equal(Any_as_data_ByteValue.cast(v1), Any_as_data_ByteValue.cast(v2));
				case 6: return ShortValue.equal(Any_as_data_ShortValue.cast(v1), Any_as_data_ShortValue.cast(v2));
				case 14: return UnsignedShort.equal(Any_as_data_UnsignedShort.cast(v1), Any_as_data_UnsignedShort.cast(v2));
				case 7: return IntValue.equal(Any_as_data_IntValue.cast(v1), Any_as_data_IntValue.cast(v2));
				case 13: return UnsignedByte.equal(Any_as_data_UnsignedByte.cast(v1), Any_as_data_UnsignedByte.cast(v2));
				case 8: return LongValue.equal(Any_as_data_LongValue.cast(v1), Any_as_data_LongValue.cast(v2));
				case 9: return IntegerValue.equal(Any_as_data_IntegerValue.cast(v1), Any_as_data_IntegerValue.cast(v2));
				case 10: return DecimalValue.equal(Any_as_data_DecimalValue.cast(v1), Any_as_data_DecimalValue.cast(v2));
				case 11: return FloatValue.equal(Any_as_data_FloatValue.cast(v1), Any_as_data_FloatValue.cast(v2));
				case 12: return DoubleValue.equal(Any_as_data_DoubleValue.cast(v1), Any_as_data_DoubleValue.cast(v2));
				case 22: return LocalDate.equal(Any_as_data_LocalDate.cast(v1), Any_as_data_LocalDate.cast(v2));
				case 24: return LocalDateTime.equal(Any_as_data_LocalDateTime.cast(v1), Any_as_data_LocalDateTime.cast(v2));
				case 23: return LocalTime.equal(Any_as_data_LocalTime.cast(v1), Any_as_data_LocalTime.cast(v2));
				case 25: return GlobalDateTime.equal(Any_as_data_GlobalDateTime.cast(v1), Any_as_data_GlobalDateTime.cast(v2));
				case 26: return DayTimeDuration.equal(Any_as_data_DayTimeDuration.cast(v1), Any_as_data_DayTimeDuration.cast(v2));
				case 27: return YearMonthDuration.equal(Any_as_data_YearMonthDuration.cast(v1), Any_as_data_YearMonthDuration.cast(v2));
				case 21: return StreamLink.equal(Any_as_data_StreamLink.cast(v1), Any_as_data_StreamLink.cast(v2));
				// Types without a specific comparison are compared by their string form.
				default:
					return StringOperator.equal(ObjectFunction.toString(v1), ObjectFunction.toString(v2));
				}
			}
			else {
				// Non-data objects are compared by identity.
				return first == second;
			}
		}
		else {
			// Equal only when both are null.
			return (first == null) == (second == null);
		}
	}
}
