/*
 * Wraps a GUID as a data value with a single field set once by newWithValue. Ordering and equality
 * compare the binary forms of the two GUIDs, and each string form is delegated to the GUID,
 * toString giving the 36-character form. parse and ofNullable return null instead of a wrapper
 * when there is no GUID to wrap.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.BinaryFunction;
import com.sap.xscript.core.BinaryOperator;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.GUID;
import com.sap.xscript.core.NullableObject;

public class GuidValue
        extends com.sap.xscript.data.DataValue
{
    private GUID value_;

    private GuidValue()
    {
    }

    public static GuidValue castOptional(com.sap.xscript.data.DataValue otherValue)
    {
        return Any_asNullable_data_GuidValue.cast(otherValue);
    }

    public static GuidValue castRequired(com.sap.xscript.data.DataValue otherValue)
    {
        return Any_as_data_GuidValue.cast(otherValue);
    }

    /**
     * Orders by comparing the byte arrays returned by toBinary.
     */
    public static int compare(GuidValue a, GuidValue b)
    {
        return BinaryFunction.compareTo(a.getValue().toBinary(), b.getValue().toBinary());
    }

    public static boolean equal(GuidValue a, GuidValue b)
    {
        // Two nulls are equal and a single null is unequal; only non-null pairs compare their
        // bytes.
        if (a == null || b == null)
            return (a == null) == (b == null);
        return BinaryOperator.equal(a.getValue().toBinary(), b.getValue().toBinary());
    }

    public DataType getDataType()
    {
        return BasicType.GUID_VALUE;
    }

    /**
     * Every accessor goes through this check, so reading a wrapper whose value was never set is
     * handled by CheckProperty.isDefined rather than returning null silently.
     */
    public GUID getValue()
    {
        return CheckProperty.isDefined(this, "GuidValue.value", value_);
    }

    public static GuidValue of(GUID value)
    {
        return newWithValue(value);
    }

    public static GuidValue ofNullable(GUID value)
    {
        return value == null ? null : newWithValue((GUID)NullableObject.getValue(value));
    }

    public static GuidValue parse(String string)
    {
        GUID tmp = GUID.fromString(string);
        // A string that GUID.fromString cannot read yields null rather than a wrapper.
        return tmp != null ? newWithValue(tmp) : null;
    }

    public static GuidValue random()
    {
        return newWithValue(GUID.newRandom());
    }

    public byte[] toBinary()
    {
        return getValue().toBinary();
    }

    public String toString()
    {
        return getValue().toString36();
    }

    public String toString32()
    {
        return getValue().toString32();
    }

    public String toString36()
    {
        return getValue().toString36();
    }

    private static GuidValue newWithValue(GUID value_)
    {
        GuidValue s = new GuidValue();
        s.value_ = value_;
        return s;
    }
}
