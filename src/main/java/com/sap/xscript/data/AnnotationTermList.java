/*
 * Typed list of AnnotationTerm objects on ListBase's untyped storage; AnnotationTermMap.values
 * fills one. Adds and inserts store terms directly, and reads cast them back through
 * Any_as_data_AnnotationTerm. copy is slice(0), and from hands a converted Java list to share.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class AnnotationTermList extends ListBase implements Iterable< AnnotationTerm > {

    /**
     * Shared instance built with the Integer.MIN_VALUE marker capacity, which goes straight to
     * ListBase.
     */
    public final static AnnotationTermList empty = new AnnotationTermList(Integer.MIN_VALUE);

    public AnnotationTermList() {
        this(4);
    }

    public AnnotationTermList(int capacity) {
        super(capacity);
    }

    public void add(AnnotationTerm item) {
        getUntypedList().add(item);
    }

    public void addAll(AnnotationTermList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public AnnotationTermList addThis(AnnotationTerm item) {
        add(item);
        return this;
    }

    public AnnotationTermList copy() {
        return slice(0);
    }

    public AnnotationTerm first() {
        return Any_as_data_AnnotationTerm.cast(getUntypedList().first());
    }

    public static AnnotationTermList from(List< AnnotationTerm > list) {
        // A Java list holding anything other than AnnotationTerm yields a typed list without those
        // items, since share skips them.
        return share(new GenericList< AnnotationTerm >(list).toAnyList());
    }

    public AnnotationTerm get(int index) {
        return Any_as_data_AnnotationTerm.cast(getUntypedList().get(index));
    }

    public boolean includes(AnnotationTerm value) {
        // True only when indexOf, searching from index 0, returns something other than -1.
        return AnnotationTermList.this.indexOf(value) != -1;
    }

    public int indexOf(AnnotationTerm value) {
        return indexOf(value, 0);
    }

    public int indexOf(AnnotationTerm value, int from) {
        return getUntypedList().indexOf(value, from);
    }

    public void insertAll(int index, AnnotationTermList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public void insertAt(int index, AnnotationTerm item) {
        getUntypedList().insertAt(index, item);
    }

    public Iterator< AnnotationTerm > iterator() {
        // Builds a fresh GenericList over this list on each call and returns its iterator.
        return toGeneric().iterator();
    }

    public AnnotationTerm last() {
        return Any_as_data_AnnotationTerm.cast(getUntypedList().last());
    }

    public int lastIndexOf(AnnotationTerm value) {
        // Passes the largest int as the search start, so the caller need not know the length.
        return lastIndexOf(value, Integer.MAX_VALUE);
    }

    public int lastIndexOf(AnnotationTerm value, int from) {
        return getUntypedList().lastIndexOf(value, from);
    }

    public void set(int index, AnnotationTerm item) {
        getUntypedList().set(index, item);
    }

    public static AnnotationTermList share(ListBase other) {
        // Sizes the result to the source length, copies each AnnotationTerm in order, and sets
        // isSharedByReference at the first other element. With three items, one of them not a
        // term, the result holds two and shareWith receives true.
        UntypedList otherList = other.getUntypedList();
        int count = otherList.length();
        AnnotationTermList result = new AnnotationTermList(count);
        boolean isSharedByReference = false;
        for (int i = 0; i < count; ++i) {
            Object item = otherList.get(i);
            if (item instanceof AnnotationTerm) {
                result.add((AnnotationTerm)item);
            } else {
                isSharedByReference = true;
            }
        }
        result.shareWith(other, isSharedByReference);
        return result;
    }

    public AnnotationTerm single() {
        return Any_as_data_AnnotationTerm.cast(getUntypedList().single());
    }

    public AnnotationTermList slice(int start) {
        return AnnotationTermList.this.slice(start, Integer.MAX_VALUE);
    }

    public AnnotationTermList slice(int start, int end) {
        // Bounds go through startRange and endRange before the copy, so the capacity of endIndex
        // minus startIndex matches the number of copied items.
        UntypedList thisList = getUntypedList();
        int startIndex = thisList.startRange(start);
        int endIndex = thisList.endRange(end);
        AnnotationTermList result = new AnnotationTermList(endIndex - startIndex);
        result.getUntypedList().addRange(thisList, startIndex, endIndex);
        return result;
    }

    public List< AnnotationTerm > toGeneric() {
        return new GenericList< AnnotationTerm >(this);
    }

}
