package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.DecimalFunction;
import com.sap.xscript.core.DecimalOperator;
import com.sap.xscript.core.NullableDecimal;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

import java.math.BigDecimal;

/** A wrapper class for XS decimal values */
public class DecimalValue extends DataValue
{
    /**
     * A shared zero instance; instances are never changed after create().
     */
    public static final DecimalValue zero = of(DecimalFunction.fromInt(0));

    private java.math.BigDecimal value_ = new java.math.BigDecimal("0");

    private DecimalValue()
    {
    }

    public static int compare(DecimalValue a, DecimalValue b)
    {
        BigDecimal value1 = a.getValue();
        BigDecimal value2 = b.getValue();
        // Equality is tested with DecimalOperator rather than BigDecimal.equals, and the result
        // decides the ordering.
        if (DecimalOperator.equal(value1, value2)) {
            return 0;
        } else if (DecimalOperator.lessThan(value1, value2)) {
            return -1;
        } else {
            return 1;
        }
    }

    //______________________________________________________________________
    //  SECTION: System Methods
    //
    /** Whether the instances are considered equal. */
    public static boolean equal(DecimalValue a, DecimalValue b)
    {
        if ((null == a) || (null == b))
        {
            return (null == a) == (null == b);
        }
        return DecimalOperator.equal(a.getValue(), b.getValue());
    }

    /** Whether the value is considered equal to another */
    public boolean equals(Object other)
    {
        boolean result;
        if (other instanceof DecimalValue)
        {
            BigDecimal otherValue = unwrap(other);
            result = DecimalOperator.equal(otherValue, this.getValue());
        }
        else
        {
            result = false;
        }
        return (result);
    }

    public DataType getDataType()
    {
        return BasicType.DECIMAL;
    }

    /** Extracts the BigDecimal from the boxed object and fails if the object does not contain the type. */
    public static BigDecimal getDecimal(Object object)
    {
        return unwrap(object);
    }

    public java.math.BigDecimal getValue()
    {
        return value_;
    }

    /** The hashcode for the value */
    public int hashCode()
    {
        // The hash is taken from the formatted string, so values that equal() accepts should
        // format the same way.
        String stringRepr = this.toString();
        return (PearsonHashing.hashString(stringRepr));
    }

    //______________________________________________________________________
    //  SECTION: Helper Boxing Methods
    //
    /** Constructs a DecimalValue instance from a BigDecimal. */
    public static DecimalValue of(BigDecimal value)
    {
        return create(value);
    }

    /** Constructs a DecimalValue instance from a nullable BigDecimal. */
    public static DecimalValue ofNullable(BigDecimal value)
    {
        // A null input gives null instead of a boxed zero.
        return value == null ? null : create(NullableDecimal.getValue(value));
    }

    /** Converts the value(possibly boxed or null) to a nullable BigDecimal. */
    public static BigDecimal toNullable(Object object)
    {
        return object == null ? null : NullableDecimal.withValue(unwrap(object));
    }

    /** The string representation of the value */
    public String toString()
    {
        String result = SchemaFormat.formatDecimal(this.getValue());
        return (result);
    }

    /** Extracts the BigDecimal primitive from the boxed object and fails if the object does not contain the type. */
    public static BigDecimal unwrap(Object object)
    {
        // Any other type, including null, raises a CastException instead of being coerced.
        if (!(object instanceof DecimalValue))
        {
            throw CastException.cannotCast(object, "decimal");
        }
        DecimalValue castedObject = (DecimalValue)object;
        return castedObject.getValue();
    }

    //______________________________________________________________________
    //  SECTION: Constructors
    //
    private static DecimalValue create(BigDecimal value)
    {
        DecimalValue instance = new DecimalValue();
        instance.value_ = value;
        return instance;
    }

    /** {@inheritDoc} */
    public int getTypeCode()
    {
        // A fixed type code identifies decimal values.
        return 10;
    }

}
