/*
 * DataValue that wraps a BigInteger, reported as BasicType.INTEGER with type code 9. Comparison
 * and equality go through IntegerOperator rather than reference checks. hashCode hashes the
 * SchemaFormat text, which keeps equal values hashing alike. unwrap turns an untyped Object into a
 * BigInteger and throws CastException for anything that is not an IntegerValue.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.IntegerFunction;
import com.sap.xscript.core.IntegerOperator;
import com.sap.xscript.core.NullableInteger;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

import java.math.BigInteger;

public class IntegerValue extends DataValue {

    /**
     * Tests equality first and then less-than, returning 0, -1 or 1. For 5 and 12, equal fails and
     * lessThan holds, so the result is -1.
     */
    public static int compare(IntegerValue left, IntegerValue right) {
        BigInteger leftValue = left.getValue();
        BigInteger rightValue = right.getValue();
        if (IntegerOperator.equal(leftValue, rightValue)) {
            return 0;
        }
        if (IntegerOperator.lessThan(leftValue, rightValue)) {
            return -1;
        }
        return 1;
    }

    public static boolean equal(IntegerValue left, IntegerValue right) {
        // Two nulls count as equal, and one null never equals a value.
        if ((left == null) || (right == null)) {
            return (left == null) == (right == null);
        }
        return IntegerOperator.equal(left.getValue(), right.getValue());
    }

    @Override
    public boolean equals(Object run) {
        return (run instanceof IntegerValue) && IntegerOperator.equal(unwrap(run), getValue());
    }

    @Override
    public DataType getDataType() {
        return BasicType.INTEGER;
    }

    public static BigInteger getInteger(Object any) {
        return IntegerValue.unwrap(any);
    }

    public BigInteger getValue() {
        return value_;
    }

    @Override
    public int hashCode() {
        // Hashes the formatted text, so any two values that equals accepts also share a hash.
        return PearsonHashing.hashString(this.toString());
    }

    public static IntegerValue of(BigInteger value) {
        return new IntegerValue(value);
    }

    public static IntegerValue ofNullable(BigInteger value) {
        if (value == null) {
            // A null input gives a null result instead of a wrapped value.
            return null;
        }
        return new IntegerValue(NullableInteger.getValue(value));
    }

    public static BigInteger toNullable(Object any) {
        // Null passes through as null. Any other input must be an IntegerValue, or unwrap throws.
        return any == null ? null : NullableInteger.withValue(IntegerValue.unwrap(any));
    }

    @Override
    public String toString() {
        return SchemaFormat.formatInteger(this.getValue());
    }

    public static BigInteger unwrap(Object any) {
        if (any instanceof IntegerValue) {
            return ((IntegerValue)any).getValue();
        }
        throw CastException.cannotCast(any, "integer");
    }

    private IntegerValue() {
        super();
        value_ = new BigInteger("0");
    }

    private IntegerValue(BigInteger value) {
        super();
        value_ = value;
    }

    @Override
    public int getTypeCode() {
        return 9;
    }

    private BigInteger value_;

    /**
     * Shared zero built from the int 0 through IntegerFunction.fromInt.
     */
    public static final IntegerValue zero = IntegerValue.of(IntegerFunction.fromInt(0));
}
