/*
 * Immutable wrapper that stores one long as a DataValue. of always allocates a new instance, and
 * the private constructor leaves no other way in. Equality, ordering and hashing all compare the
 * wrapped long, never object identity. The static helpers unwrap arbitrary objects and throw
 * CastException for anything that is not a LongValue.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.NullableLong;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

public class LongValue extends DataValue {
    static public final LongValue zero = LongValue.of(0);
    /**
     * Both arguments must be non-null; for example 3 against 7 gives -1, and equal values give 0.
     */
    static public int compare(LongValue x, LongValue y) {
        long xi = x.getValue();
        long yi = y.getValue();
        return xi == yi ? 0 : xi < yi ? -1 : 1;
    }
    /**
     * Two nulls count as equal and exactly one null as unequal.
     */
    static public boolean equal(LongValue x, LongValue y) {
        if (x == null || y == null) {
            return (x == null) == (y == null);
        }
        return x.getValue() == y.getValue();
    }
    @Override
    public boolean equals(Object o) {
        // The instanceof test runs first, so unwrap never throws here.
        return o instanceof LongValue && unwrap(o) == getValue();
    }
    @Override
    public DataType getDataType() {
        return BasicType.LONG;
    }
    static public long getLong(Object item) {
        return unwrap(item);
    }
    public long getValue() {
        return value_;
    }
    @Override
    public int getTypeCode() {
        return 8;
    }
    @Override
    public int hashCode() {
        // Hashes the formatted decimal text, so equal values hash alike.
        return PearsonHashing.hashString(toString());
    }
    static public LongValue of(long value) {
        return create(value);
    }
    static public LongValue ofNullable(Long value) {
        // A null Long stays null, and any other value gets a new wrapper.
        return value == null ? null : create(NullableLong.getValue(value));
    }
    static public Long toNullable(Object value) {
        return value == null ? null : NullableLong.withValue(unwrap(value));
    }
    @Override
    public String toString() {
        return SchemaFormat.formatLong(getValue());
    }
    static public long unwrap(Object value) {
        // null fails the instanceof test too, so a null argument also raises the CastException.
        if (!(value instanceof LongValue)) {
            throw CastException.cannotCast(value, "long");
        }
        return ((LongValue) value).getValue();
    }
    /*----------------------------------------------------------------------------*/
    /*-- Static property, method & type declarations -----------------------------*/
    /*----------------------------------------------------------------------------*/
    private static LongValue create(long value) {
        LongValue result = new LongValue();
        result.value_ = value;
        return result;
    }
    /*----------------------------------------------------------------------------*/
    /*-- Private members ---------------------------------------------------------*/
    /*----------------------------------------------------------------------------*/
    private LongValue() {
    }
    /*----------------------------------------------------------------------------*/
    /*-- Private property, method & type declarations ----------------------------*/
    /*----------------------------------------------------------------------------*/
    private long value_ = 0;
}
