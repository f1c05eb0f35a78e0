package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.DoubleFunction;
import com.sap.xscript.core.NullableDouble;
import com.sap.xscript.core.PearsonHashing;
import com.sap.xscript.core.SchemaFormat;

/**
 * Contains methods to create and compare double values.
 * <p>
 * DoubleValues are immutable.
 */
public class DoubleValue extends DataValue {

    /**
     * Zero value of the type.
     */
    public static final DoubleValue zero = of(0.0);

    /**
     * Compares two values.
     * <p>
     * Returns either -1, 0, or 1 when `left` is respectively less than, equal to, or greater than
     * `right`.
     *
     * @param left the left-hand value used during the comparison
     * @param right the right-hand value used during the comparison
     * @returns `int` value indicating the comparison result
     */
    public static int compare(DoubleValue left, DoubleValue right) {
        double leftValue = left.getValue();
        double rightValue = right.getValue();
        // With NaN on either side, neither == nor < is true, so the result is 1 whatever the order
        // of the arguments.
        return leftValue == rightValue ? 0 : leftValue < rightValue ? -1 : 1;
    }

    /**
     * Determines whether two values are equal.
     *
     * @param left the value to compare
     * @param right the value to compare
     *
     * @returns `true` if `left` is equal to `right`; otherwise, `false`.
     */
    public static boolean equal(DoubleValue left, DoubleValue right) {
        // Two nulls are equal, and one null against a non-null value is not equal.
        if ((left == null) || (right == null)) return (left == null) == (right == null);
        double leftValue = left.getValue();
        double rightValue = right.getValue();
        // Unlike a plain ==, two NaN values count as equal here, while NaN never equals a number.
        if (DoubleFunction.isNaN(leftValue) || DoubleFunction.isNaN(rightValue))
            return (DoubleFunction.isNaN(leftValue) == DoubleFunction.isNaN(rightValue));
        return leftValue == rightValue;
    }

    /**
     * Compares this double value against another object for equality.
     *
     * @param rhs
     *            an object to compare
     * @returns true if the other object is equal to this value; otherwise, false
     */
    @Override
    public boolean equals(Object rhs) {
        // Plain == is used here, so a NaN value is not equal to itself under equals, unlike
        // #equal.
        return rhs instanceof DoubleValue && unwrap(rhs) == getValue();
    }

    /**
     * The data type
     */
    public DataType getDataType() {
        return BasicType.DOUBLE;
    }

    /**
     * Gets the underlying value of the value type instance.
     */
    public double getValue() {
        return value_;
    }

    /**
     * Creates a hash code for this double value.
     *
     * @returns a hash code
     */
    @Override
    public int hashCode() {
        // The hash comes from the formatted text, so values that format the same always get the
        // same hash.
        return PearsonHashing.hashString(toString());
    }

    /**
      * Creates a DoubleValue.
      *
      * @param value the underlying double value
      *
      * @returns a DoubleValue
      */
    private static DoubleValue newValue(double value) {
        DoubleValue doubleValue = new DoubleValue();
        doubleValue.value_ = value;
        return doubleValue;
    }

    /**
     * Constructs a wrapper around a double value.
     *
     * @param value double value to wrap
     */
    public static DoubleValue of(double value) {
        // A new instance is created on each call with no caching, so two wrappers of one value can
        // differ by identity.
        return newValue(value);
    }

    /**
     * Constructs a wrapper around a possibly null double value.
     *
     * @param value double value to wrap
     */
    public static DoubleValue ofNullable(Double value) {
        // A null input gives a null result instead of a zero value.
        return value == null ? null : newValue(NullableDouble.getValue(value));
    }

    /**
     * Unwraps a boxed double.
     *
     * @param value boxed double
     *
     * @returns underlying double
     */
    public static double toDouble(Object value) {
        return unwrap(value);
    }

    /**
     * Unwraps a boxed, nullable double.
     *
     * @param value boxed double
     *
     * @returns underlying double
     */
    public static Double toNullable(Object value) {
        // A null input gives null, and any other non-DoubleValue input makes unwrap throw.
        return value == null ? null : NullableDouble.withValue(unwrap(value));
    }

    /**
     * Returns the string representation of the value.
     *
     * @returns a string
     */
    public String toString() {
        return SchemaFormat.formatDouble(getValue());
    }

    /**
     * Returns the string representation of the value, with `NaN`, `INF` and `-INF` for the special values.
     *
     * @returns a string
     */
    public String toString3() {
        double value = getValue();
        if (DoubleFunction.isNaN(value)) {
            return "NaN";
        }
        if (DoubleFunction.isInfinite(value)) {
            // The sign picks between the two infinity strings.
            return value < 0 ? "-INF" : "INF";
        }
        return toString();
    }

    /**
     * Unwraps a DoubleValue.
     *
     * @param object DoubleValue
     *
     * @returns underlying double
     */
    public static double unwrap(Object object) {
        // Null fails this instanceof check too, so null throws a CastException instead of a null
        // pointer error.
        if (!(object instanceof DoubleValue)) throw CastException.cannotCast(object, "double");
        return ((DoubleValue) object).getValue();
    }

    private double value_;

    /**
     * The constructor is private, so instances can only be created through of and ofNullable.
     */
    private DoubleValue() {
    }

    /**
     * Gets the type code.
     *
     * @returns the type code
     */
    public int getTypeCode() {
        // Twelve is the code this class returns as its type code.
        return 12;
    }
}
