/*
 * Stores chars in the UntypedList inherited from ListBase, boxing each as a CharValue. Typed
 * methods wrap a char with CharValue.of on the way in. On the way out they use CharValue.unwrap,
 * which throws a cast exception for any element that is not a CharValue. Copies and slices are
 * built with the untyped range methods. share turns any ListBase into a CharList by keeping only
 * its CharValue elements.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

public class CharList extends ListBase implements Iterable<Character> {

    public CharList() {

        this(4);
    }

    public CharList(int capacity) {

        super(capacity);
    }

    /**
     * Shared empty instance, created by passing Integer.MIN_VALUE to ListBase as the capacity.
     */
    public static final CharList empty = new CharList(Integer.MIN_VALUE);

    public void add(char value) {

        getUntypedList().add(CharValue.of(value));
    }

    public void addAll(CharList values) {

        getUntypedList().addAll(values.getUntypedList());
    }

    public CharList addThis(char value) {

        add(value);

        return this;
    }

    public CharList copy() {

        // Copy the whole list as a slice.

        return slice(0);
    }

    public char first() {

        return CharValue.unwrap(getUntypedList().first());
    }

    public static CharList from(java.util.List<Character> values) {

        return share(new GenericList.OfChar(values).toAnyList());
    }

    public char get(int index) {

        return CharValue.unwrap(getUntypedList().get(index));
    }

    public boolean includes(char value) {

        // Relies on indexOf returning -1 when the char is absent.
        return indexOf(value) != -1;
    }

    public int indexOf(char value) {

        return indexOf(value, 0);
    }

    public int indexOf(char value, int from) {

        // A new CharValue is the search key, and CharValue.equals compares the wrapped chars, so
        // any wrapper of the same char counts as equal.
        return getUntypedList().indexOf(CharValue.of(value), from);
    }

    public void insertAll(int index, CharList values) {

        getUntypedList().insertAll(index, values.getUntypedList());
    }

    public void insertAt(int index, char value) {

        getUntypedList().insertAt(index, CharValue.of(value));
    }

    public java.util.Iterator<Character> iterator() {

        return toGeneric().iterator();
    }

    public char last() {

        return CharValue.unwrap(getUntypedList().last());
    }

    public int lastIndexOf(char value) {

        // Passes Integer.MAX_VALUE as the start position, so no real index lies past it.
        return lastIndexOf(value, Integer.MAX_VALUE);
    }

    public int lastIndexOf(char value, int from) {

        return getUntypedList().lastIndexOf(CharValue.of(value), from);
    }

    public void set(int index, char value) {

        getUntypedList().set(index, CharValue.of(value));
    }

    /**
     * Copies every CharValue element of the given list into a new CharList sized to the source
     * length. It records in copy whether any element was skipped, and passes that flag to
     * shareWith. For example, ['a', a string value, 'b'] yields ['a', 'b'] with copy set to true.
     */
    public static CharList share(ListBase list) {

        // Collect the char elements and note whether any element was skipped.

        UntypedList original = list.getUntypedList();

        int length = original.length();

        CharList share = new CharList(length);

        boolean copy = false;

        for (int i = 0; i < length; ++i) {

            Object value = original.get(i);

            if (value instanceof CharValue) {
                // Unwrapping and re-adding stores a new CharValue, so the result never holds the
                // source's wrapper objects.
                share.add(CharValue.unwrap(value));
            }
            else {
                copy = true;
            }
        }

        share.shareWith(list, copy);

        return share;
    }

    public char single() {

        return CharValue.unwrap(getUntypedList().single());
    }

    public CharList slice(int offset) {

        return slice(offset, Integer.MAX_VALUE);
    }

    public CharList slice(int offset, int count) {

        // Use the UntypedList implementation to create the slice instead
        // of incrementally filling an empty list.

        UntypedList source = getUntypedList();

        // The start and end indices come from startRange and endRange on the source list, so the
        // result is sized exactly to endIndex - startIndex.
        int startIndex = source.startRange(offset);
        int endIndex = source.endRange(count);

        CharList slice = new CharList(endIndex - startIndex);

        slice.getUntypedList().addRange(
            source, startIndex, endIndex);

        return slice;
    }

    public java.util.List<Character> toGeneric() {

        // Both iterator and toGeneric go through a GenericList.OfChar over this list.
        return new GenericList.OfChar(this);
    }
}
