/*
 * Abstract base for the typed list classes. It owns one UntypedList, and every read, write, sort
 * and removal goes through it. The constructor chooses the backing: an EmptyList for the capacity
 * value Integer.MIN_VALUE, or else a new UntypedList given this class's comparer and equality.
 * shareWith lets two ListBase objects end up on the same backing list, so later changes through
 * either one show in both.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.EmptyList;
import com.sap.xscript.core.Equality;
import com.sap.xscript.core.UntypedList;

public abstract class ListBase extends DataValue {

    public ListBase(int initialCapacity) {
        super();
        // Integer.MIN_VALUE is the marker used by the typed lists' empty constants. Any other
        // value is passed on as a real capacity.
        if (initialCapacity == Integer.MIN_VALUE) {
            set_untyped(new EmptyList());
        } else {
            UntypedList list = new UntypedList(initialCapacity);
            // getComparer and getEquality run during construction. A subclass override must not
            // rely on its own fields, because they are not yet set at this point.
            list.use(getComparer(), getEquality());
            set_untyped(list);
        }
    }

    public void clear() {
        get_untyped().clear();
    }

    public Comparer getComparer() {
        return DataComparer.singleton;
    }

    @Override
    public DataType getDataType() {
        return BasicType.LIST;
    }

    public Equality getEquality() {
        return DataEquality.singleton;
    }

    public UntypedList getUntypedList() {
        return get_untyped();
    }

    private UntypedList get_untyped() {
        // Every access goes through CheckProperty.isDefined, which is given the property name and
        // the field.
        return CheckProperty.isDefined(this, "ListBase._untyped", _untyped_);
    }

    public boolean isEmpty() {
        return get_untyped().length() == 0;
    }

    public int length() {
        return get_untyped().length();
    }

    public void removeAt(int index) {
        get_untyped().removeAt(index);
    }

    public void removeFirst() {
        get_untyped().removeFirst();
    }

    public void removeLast() {
        get_untyped().removeLast();
    }

    public void removeRange(int startIndex, int afterEndIndex) {
        get_untyped().removeRange(startIndex, afterEndIndex);
    }

    public void reverse() {
        // Sorting and reversing act on the shared backing list, so any list that shares it through
        // shareWith sees the change.
        getUntypedList().reverse();
    }

    private void set_untyped(UntypedList value) {
        _untyped_ = value;
    }

    /**
     * With save true, the source switches to this list's backing. With save false, this list
     * switches to the source's backing. Either way, both hold the same UntypedList afterwards.
     */
    public void shareWith(ListBase source, boolean save) {
        if (save) {
            source.set_untyped(get_untyped());
        } else {
            set_untyped(source.get_untyped());
        }
    }

    public void sort() {
        getUntypedList().sort();
    }

    public void sortWith(Comparer comparer) {
        get_untyped().sortWith(comparer);
    }

    @Override
    public String toString() {
        return get_untyped().toString();
    }

    private UntypedList _untyped_;
}
