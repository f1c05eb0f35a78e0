/*
 * DataValue that holds one int, reported as BasicType.INT with type code 7. The static compare and
 * equal methods, and the instance equals, all compare the held ints. hashCode hashes the formatted
 * text, so equal values hash alike. unwrap is the checked way to get an int from an untyped
 * Object, and it throws CastException for anything else.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

public class IntValue extends DataValue {

    /**
     * Uses explicit comparisons instead of subtraction. Integer.MIN_VALUE minus 1 would overflow
     * to a positive number and give the wrong sign.
     */
    public static int compare(IntValue left, IntValue right) {
        int leftValue = left.getValue();
        int rightValue = right.getValue();
        if (leftValue == rightValue) {
            return 0;
        }
        if (leftValue < rightValue) {
            return -1;
        }
        return 1;
    }

    public static boolean equal(IntValue left, IntValue right) {
        // Two nulls count as equal, and one null never equals a value.
        if ((left == null) || (right == null)) {
            return (left == null) == (right == null);
        }
        return left.getValue() == right.getValue();
    }

    @Override
    public boolean equals(Object run) {
        return (run instanceof IntValue) && (unwrap(run) == getValue());
    }

    @Override
    public DataType getDataType() {
        return BasicType.INT;
    }

    public static int getInt(Object any) {
        return IntValue.unwrap(any);
    }

    public int getValue() {
        return value_;
    }

    @Override
    public int hashCode() {
        // Hashes SchemaFormat's text for the value. Equal ints format the same, so this stays
        // consistent with equals.
        return PearsonHashing.hashString(this.toString());
    }

    public static IntValue of(int value) {
        // Allocates a new object on every call. Only zero is kept as a shared instance.
        return new IntValue(value);
    }

    public static IntValue ofNullable(Integer value) {
        if (value == null) {
            return null;
        }
        return new IntValue(NullableInt.getValue(value));
    }

    public static Integer toNullable(Object any) {
        // A null input gives null. Any other input must be an IntValue, or unwrap throws.
        return any == null ? null : NullableInt.withValue(IntValue.unwrap(any));
    }

    @Override
    public String toString() {
        return SchemaFormat.formatInt(this.getValue());
    }

    public static int unwrap(Object any) {
        if (any instanceof IntValue) {
            return ((IntValue)any).getValue();
        }
        throw CastException.cannotCast(any, "int");
    }

    private IntValue() {
        super();
        value_ = 0;
    }

    private IntValue(int value) {
        super();
        value_ = value;
    }

    @Override
    public int getTypeCode() {
        return 7;
    }

    private int value_;

    public static final IntValue zero = IntValue.of(0);
}
