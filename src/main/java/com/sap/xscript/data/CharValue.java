/*
 * Wraps one char as a DataValue so it can sit in untyped lists. Instances come only from of and
 * ofNullable, because the constructor is private. unwrap reads the char back and throws a cast
 * exception for anything else. compare and equal are static helpers that also accept null
 * operands.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.NullableChar;
import com.sap.xscript.core.PearsonHashing;

public class CharValue extends DataValue {

    private CharValue() {

    }

    /**
     * When both operands are set, the chars are compared. Otherwise null sorts first: null against
     * null gives 0-0 = 0, null against a value gives 0-1 = -1, and a value against null gives 1-0
     * = 1.
     */
    public static int compare(CharValue left, CharValue right) {

        int result = 0;

        if ((null != left) && (null != right)) {

            char lhsValue = left.getValue();
            char rhsValue = right.getValue();

            if (lhsValue != rhsValue) {

                result = (lhsValue < rhsValue) ? -1 : 1;
            }
        }
        else {

            result = (null == left) ? 0 : 1;
            result -= (null != right) ? 1 : 0;
        }

        return result;
    }

    /**
     * Two nulls count as equal; null against a value does not.
     */
    public static boolean equal(CharValue left, CharValue right) {

        boolean result = true;

        if ((null != left) && (null != right)) {

            char lhsValue = left.getValue();
            char rhsValue = right.getValue();

            if (lhsValue != rhsValue) {

                result = false;
            }
        }
        else {

            boolean lhsNull = (null == left);
            boolean rhsNull = (null == right);

            if (lhsNull != rhsNull) {

                result = false;
            }
        }

        return result;
    }

    /**
     * Equality depends only on the wrapped char. hashCode hashes toString, which takes only that
     * char, so equal values hash alike.
     */
    public boolean equals(Object other) {

        if (!(other instanceof CharValue)) {
            return false;
        }

        return unwrap(other) == getValue();
    }

    public static char getChar(Object instance) {

        return unwrap(instance);
    }

    public DataType getDataType() {

        return BasicType.CHAR;
    }

    public char getValue() {

        return value_;
    }

    public int hashCode() {

        return PearsonHashing.hashString(toString());
    }

    public static CharValue of(char value) {

        return newWithValue(value);
    }

    public static CharValue ofNullable(Character value) {

        // A null Character maps to null instead of a wrapper.
        return (null == value) ? null : newWithValue(NullableChar.getValue(value));
    }

    public static Character toNullable(Object value) {

        return (null == value) ? null
            : NullableChar.withValue(CharValue.unwrap(value));
    }

    public String toString() {

        return CharFunction.toString(getValue());
    }

    public static char unwrap(Object instance) {

        if (!(instance instanceof CharValue)) {
            throw CastException.cannotCast(instance, "char");
        }

        return ((CharValue) instance).getValue();
    }

    /**
     * Builds a new instance on every call; no instances are cached.
     */
    private static CharValue newWithValue(char value) {

        CharValue instance = new CharValue();
        instance.value_ = value;

        return instance;
    }

    private char value_ = '\0';

    public int getTypeCode() {

        return 4;
    }
}
