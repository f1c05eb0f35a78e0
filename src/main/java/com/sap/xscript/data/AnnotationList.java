/*
 * Typed list of Annotation objects layered on ListBase's untyped storage. Each add or insert
 * stores the object as is, and each read casts it back through Any_as_data_Annotation. Copies come
 * from slice, conversion from java.util lists goes through share, and ordering is by term name via
 * AnnotationList_SortByName.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class AnnotationList extends ListBase implements Iterable< Annotation > {

    /**
     * Shared instance built with the Integer.MIN_VALUE marker capacity, which the constructors
     * pass straight to ListBase.
     */
    public final static AnnotationList empty = new AnnotationList(Integer.MIN_VALUE);

    public AnnotationList() {
        this(4);
    }

    public AnnotationList(int capacity) {
        super(capacity);
    }

    public void add(Annotation item) {
        getUntypedList().add(item);
    }

    public void addAll(AnnotationList list) {
        getUntypedList().addAll(list.getUntypedList());
    }

    public AnnotationList addThis(Annotation item) {
        add(item);
        return this;
    }

    public AnnotationList copy() {
        return slice(0);
    }

    public Annotation first() {
        return Any_as_data_Annotation.cast(getUntypedList().first());
    }

    /**
     * Wraps the Java list, turns it into an any-list and passes it to share, so elements that are
     * not Annotation instances are left out of the typed result.
     */
    public static AnnotationList from(List< Annotation > list) {
        return share(new GenericList< Annotation >(list).toAnyList());
    }

    public Annotation get(int index) {
        return Any_as_data_Annotation.cast(getUntypedList().get(index));
    }

    @Override
    public Comparer getComparer() {
        // Every call returns the same stateless comparer, which orders by term name only.
        return AnnotationList_SortByName.singleton;
    }

    public boolean includes(Annotation value) {
        // Relies on indexOf reporting -1 for a value not found when searching from index 0.
        return AnnotationList.this.indexOf(value) != -1;
    }

    public int indexOf(Annotation value) {
        return indexOf(value, 0);
    }

    public int indexOf(Annotation value, int from) {
        return getUntypedList().indexOf(value, from);
    }

    public void insertAll(int index, AnnotationList list) {
        getUntypedList().insertAll(index, list.getUntypedList());
    }

    public void insertAt(int index, Annotation item) {
        getUntypedList().insertAt(index, item);
    }

    public Iterator< Annotation > iterator() {
        return toGeneric().iterator();
    }

    public Annotation last() {
        return Any_as_data_Annotation.cast(getUntypedList().last());
    }

    public int lastIndexOf(Annotation value) {
        // Passes the largest int as the start point, so no caller-chosen bound narrows the search.
        return lastIndexOf(value, Integer.MAX_VALUE);
    }

    public int lastIndexOf(Annotation value, int from) {
        return getUntypedList().lastIndexOf(value, from);
    }

    public void set(int index, Annotation item) {
        getUntypedList().set(index, item);
    }

    public static AnnotationList share(ListBase other) {
        // Keeps only the Annotation elements. For a source of [annotation a, a string, annotation
        // b] the result has capacity 3 and holds a and b, and isSharedByReference becomes true
        // before both lists go to shareWith.
        UntypedList otherList = other.getUntypedList();
        int count = otherList.length();
        AnnotationList result = new AnnotationList(count);
        boolean isSharedByReference = false;
        for (int i = 0; i < count; ++i) {
            Object item = otherList.get(i);
            if (item instanceof Annotation) {
                result.add((Annotation)item);
            } else {
                isSharedByReference = true;
            }
        }
        result.shareWith(other, isSharedByReference);
        return result;
    }

    public Annotation single() {
        return Any_as_data_Annotation.cast(getUntypedList().single());
    }

    public AnnotationList slice(int start) {
        return AnnotationList.this.slice(start, Integer.MAX_VALUE);
    }

    public AnnotationList slice(int start, int end) {
        UntypedList thisList = getUntypedList();
        // startRange and endRange turn the requested bounds into indexes before the copy, which is
        // why slice(0) with an end of Integer.MAX_VALUE serves as copy.
        int startIndex = thisList.startRange(start);
        int endIndex = thisList.endRange(end);
        AnnotationList result = new AnnotationList(endIndex - startIndex);
        result.getUntypedList().addRange(thisList, startIndex, endIndex);
        return result;
    }

    public List< Annotation > toGeneric() {
        return new GenericList< Annotation >(this);
    }

}
