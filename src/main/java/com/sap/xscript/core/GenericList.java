/*
 * Presents an untyped ListBase as a typed java.util.List. Every read goes through unwrap and every
 * write goes through wrap, both applied to the list's getUntypedList view. The base class passes
 * elements through unchanged. The nested Of classes convert between Java values and the runtime's
 * value objects with ofNullable and toNullable. A list built from a ListBase keeps that list,
 * while one built from a java.util.List copies the wrapped elements into a new AnyList.
 * AbstractList builds iteration and add(T) on top of the overrides here.
 */
package com.sap.xscript.core;

import com.sap.xscript.data.AnyList;
import com.sap.xscript.data.BinaryValue;
import com.sap.xscript.data.BooleanValue;
import com.sap.xscript.data.ByteValue;
import com.sap.xscript.data.CharValue;
import com.sap.xscript.data.DecimalValue;
import com.sap.xscript.data.DoubleValue;
import com.sap.xscript.data.FloatValue;
import com.sap.xscript.data.IntValue;
import com.sap.xscript.data.IntegerValue;
import com.sap.xscript.data.ListBase;
import com.sap.xscript.data.LongValue;
import com.sap.xscript.data.ShortValue;
import com.sap.xscript.data.StringValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.AbstractList;
import java.util.List;

/**
 * Generic List for direct typed access of all list members
 *
 * @param <T> Type of List elements
 */
public class GenericList<T> extends AbstractList<T> {
    /**
     * The backing list; this class holds no elements of its own and delegates all element access
     * to this list's untyped view.
     */
    private ListBase myList;

    /**
     * Stores a reference to list rather than copying it, so writes made here go into it.
     */
    public GenericList(ListBase list) {
        myList = list;
    }

    /**
     * Copies the source list in order into a new AnyList created with its size, wrapping each
     * element, and does not keep the source list afterwards. wrap is a virtual call, so a subclass
     * override already runs during super(list) and must not rely on subclass fields.
     */
    public GenericList(List<T> list) {
        AnyList isoList = new AnyList(list.size());
        for (T t : list) {
            isoList.add(wrap(t));
        }
        myList = isoList;
    }

    /**
     * No element conversion happens here: an AnyList is returned as it is, and any other ListBase
     * goes to AnyList.share.
     */
    public AnyList toAnyList() {
        if (myList instanceof AnyList) {
            return (AnyList) myList;
        }
        return AnyList.share(myList);
    }

    @Override
    public void add(int index, T element) {
        // An index equal to size() appends, which is the path AbstractList.add(T) takes.
        myList.getUntypedList().insertAt(index, wrap(element));
    }

    @Override
    public T get(int index) {
        // This code does no range check on index; the raw stored value is converted by unwrap.
        Object obj = myList.getUntypedList().get(index);
        return unwrap(obj);
    }

    @Override
    public T remove(int index) {
        // The old element is read and converted before removeAt, because after the removal that
        // slot holds a different element or no longer exists.
        T t = get(index);
        myList.getUntypedList().removeAt(index);
        return t;
    }

    @Override
    public T set(int index, T element) {
        // The previous element is captured before it is overwritten, because List.set must return
        // the value it replaced.
        T t = get(index);
        myList.getUntypedList().set(index, wrap(element));
        return t;
    }

    @Override
    public int size() {
        return myList.getUntypedList().length();
    }

    // ------------ Wrap and Unwrap methods -----------------------

    protected Object wrap(T element) {
        // default impl passes the element through unchanged
        return element;
    }

    /**
     * The cast is unchecked: a stored object of the wrong type is not caught here but fails with
     * ClassCastException where the caller uses it as T.
     */
    @SuppressWarnings("unchecked")
    protected T unwrap(Object obj) {
        // default impl passes the element through unchanged
        return (T) obj;
    }

    // ------------ Java native types -----------------------------

    public static class OfBoolean extends GenericList<Boolean> {
        /**
         * Each Of class's constructors only call super, so the copying constructor already wraps
         * the elements with that class's override.
         */
        public OfBoolean(ListBase list) {
            super(list);
        }

        public OfBoolean(List<Boolean> list) {
            super(list);
        }

        @Override
        public Object wrap(Boolean element) {
            // The wrap and unwrap overrides widen protected to public, which Java allows. Null
            // elements are handed to ofNullable unchanged.
            return BooleanValue.ofNullable(element);
        }

        @SuppressWarnings("unchecked")
        @Override
        public Boolean unwrap(Object obj) {
            return BooleanValue.toNullable(obj);
        }
    }

    /**
     * Character elements are stored as CharValue objects and read back through CharValue.
     */
    public static class OfChar extends GenericList<Character> {
        public OfChar(ListBase list) {
            super(list);
        }

        public OfChar(List<Character> list) {
            super(list);
        }

        @Override
        public Object wrap(Character element) {
            return CharValue.ofNullable(element);
        }

        @SuppressWarnings("unchecked")
        @Override
        public Character unwrap(Object obj) {
            return CharValue.toNullable(obj);
        }
    }

    /**
     * Byte elements follow the same pattern, using ByteValue.
     */
    public static class OfByte extends GenericList<Byte> {
        public OfByte(ListBase list) {
            super(list);
        }

        public OfByte(List<Byte> list) {
            super(list);
        }

        @Override
        public Object wrap(Byte element) {
            return ByteValue.ofNullable(element);
        }

        @SuppressWarnings("unchecked")
        @Override
        public Byte unwrap(Object obj) {
            return ByteValue.toNullable(obj);
        }
    }

    /**
     * Short elements follow the same pattern, using ShortValue.
     */
    public static class OfShort extends GenericList<Short> {
        public OfShort(ListBase list) {
            super(list);
        }

        public OfShort(List<Short> list) {
            super(list);
        }

        @Override
        public Object wrap(Short element) {
            return ShortValue.ofNullable(element);
        }

        @SuppressWarnings("unchecked")
        @Override
        public Short unwrap(Object obj) {
            return ShortValue.toNullable(obj);
        }
    }

    /**
     * java.lang.Integer elements go through IntValue; for BigInteger see OfInteger.
     */
    public static class OfInt extends GenericList<Integer> {
        public OfInt(ListBase list) {
            super(list);
        }

        public OfInt(List<Integer> list) {
            super(list);
        }

        @Override
        public Object wrap(Integer element) {
            return IntValue.ofNullable(element);
        }

        @SuppressWarnings("unchecked")
        @Override
        public Integer unwrap(Object obj) {
            return IntValue.toNullable(obj);
        }
    }

    /**
     * Long elements follow the same pattern, using LongValue.
     */
    public static class OfLong extends GenericList<Long> {
        public OfLong(ListBase list) {
            super(list);
        }

        public OfLong(List<Long> list) {
            super(list);
        }

        @Override
        public Object wrap(Long element) {
            return LongValue.ofNullable(element);
        }

        @SuppressWarnings("unchecked")
        @Override
        public Long unwrap(Object obj) {
            return LongValue.toNullable(obj);
        }
    }

    /**
     * Float elements follow the same pattern, using FloatValue.
     */
    public static class OfFloat extends GenericList<Float> {
        public OfFloat(ListBase list) {
            super(list);
        }

        public OfFloat(List<Float> list) {
            super(list);
        }

        @Override
        public Object wrap(Float element) {
            return FloatValue.ofNullable(element);
        }

        @SuppressWarnings("unchecked")
        @Override
        public Float unwrap(Object obj) {
            return FloatValue.toNullable(obj);
        }
    }

    /**
     * Double elements follow the same pattern, using DoubleValue.
     */
    public static class OfDouble extends GenericList<Double> {
        public OfDouble(ListBase list) {
            super(list);
        }

        public OfDouble(List<Double> list) {
            super(list);
        }

        @Override
        public Object wrap(Double element) {
            return DoubleValue.ofNullable(element);
        }

        @SuppressWarnings("unchecked")
        @Override
        public Double unwrap(Object obj) {
            return DoubleValue.toNullable(obj);
        }
    }

    // ------------ Java BigInteger/BigDecimal types --------------

    public static class OfInteger extends GenericList<BigInteger> {
        /**
         * Arbitrary-precision integers: BigInteger elements go through IntegerValue, unlike OfInt,
         * which uses IntValue.
         */
        public OfInteger(ListBase list) {
            super(list);
        }

        public OfInteger(List<BigInteger> list) {
            super(list);
        }

        @Override
        public Object wrap(BigInteger element) {
            return IntegerValue.ofNullable(element);
        }

        @SuppressWarnings("unchecked")
        @Override
        public BigInteger unwrap(Object obj) {
            return IntegerValue.toNullable(obj);
        }
    }

    /**
     * BigDecimal elements go through DecimalValue.
     */
    public static class OfDecimal extends GenericList<BigDecimal> {
        public OfDecimal(ListBase list) {
            super(list);
        }

        public OfDecimal(List<BigDecimal> list) {
            super(list);
        }

        @Override
        public Object wrap(BigDecimal element) {
            return DecimalValue.ofNullable(element);
        }

        @SuppressWarnings("unchecked")
        @Override
        public BigDecimal unwrap(Object obj) {
            return DecimalValue.toNullable(obj);
        }
    }

    // ------------ String, Binary --------------------------------

    public static class OfString extends GenericList<String> {
        /**
         * String elements go through StringValue.
         */
        public OfString(ListBase list) {
            super(list);
        }

        public OfString(List<String> list) {
            super(list);
        }

        @Override
        public Object wrap(String element) {
            return StringValue.ofNullable(element);
        }

        @SuppressWarnings("unchecked")
        @Override
        public String unwrap(Object obj) {
            return StringValue.toNullable(obj);
        }
    }

    /**
     * byte[] elements go through BinaryValue. AbstractList's indexOf, contains and equals compare
     * elements with Object.equals, which for arrays is identity, not content.
     */
    public static class OfBinary extends GenericList<byte[]> {
        public OfBinary(ListBase list) {
            super(list);
        }

        public OfBinary(List<byte[]> list) {
            super(list);
        }

        @Override
        public Object wrap(byte[] element) {
            return BinaryValue.ofNullable(element);
        }

        @SuppressWarnings("unchecked")
        @Override
        public byte[] unwrap(Object obj) {
            return BinaryValue.toNullable(obj);
        }
    }
}
