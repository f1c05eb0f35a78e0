/*
 * Typed list of CsdlAssociationMap_Entry items layered on the untyped list that ListBase holds.
 * Every read and write goes through getUntypedList(), and single-item reads pass the stored object
 * through Any_as_csdl_CsdlAssociationMap_Entry.cast before returning it. share and from build a
 * typed list out of other list data, slice and copy build new lists from a range of this one, and
 * iteration goes through the java.util.List view that toGeneric makes.
 */
package com.sap.xscript.csdl;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

class CsdlAssociationMap_EntryList extends ListBase implements Iterable<CsdlAssociationMap_Entry> {

    public CsdlAssociationMap_EntryList() {
        this(4);
    }

    public CsdlAssociationMap_EntryList(int capacity) {
        super(capacity);
    }

    public void add(CsdlAssociationMap_Entry item) {
        getUntypedList().add(item);
    }

    public void addAll(CsdlAssociationMap_EntryList items) {
        getUntypedList().addAll(items.getUntypedList());
    }

    public CsdlAssociationMap_EntryList addThis(CsdlAssociationMap_Entry item) {
        add(item);
        return this; 
    }

    public CsdlAssociationMap_EntryList copy() {
        // A copy is the slice from index 0 with the open limit Integer.MAX_VALUE, which slice
        // passes through endRange to find the end of the copied range.
        return slice(0);
    }

    public CsdlAssociationMap_Entry first() {
        return Any_as_csdl_CsdlAssociationMap_Entry.cast(getUntypedList().first());
    }

    public static CsdlAssociationMap_EntryList from(List<CsdlAssociationMap_Entry> generic) {
        // Wraps the java.util.List in a GenericList, turns that into an any-typed list and hands
        // it to share, which keeps only the items that are entries.
        return share(new GenericList<CsdlAssociationMap_Entry>(generic).toAnyList());
    }

    public CsdlAssociationMap_Entry get(int index) {
        return Any_as_csdl_CsdlAssociationMap_Entry.cast(getUntypedList().get(index));
    }

    public boolean includes(CsdlAssociationMap_Entry item) {
        return indexOf(item) != -1;
    }

    public int indexOf(CsdlAssociationMap_Entry item) {
        return indexOf(item, 0);
    }

    public int indexOf(CsdlAssociationMap_Entry item, int startIndex) {
        return getUntypedList().indexOf(item, startIndex);
    }

    public void insertAll(int index, CsdlAssociationMap_EntryList items) {
        getUntypedList().insertAll(index, items.getUntypedList());
    }

    public void insertAt(int index, CsdlAssociationMap_Entry item) {
        getUntypedList().insertAt(index, item);
    }

    @Override
    public Iterator<CsdlAssociationMap_Entry> iterator() {
        return toGeneric().iterator();
    }

    public CsdlAssociationMap_Entry last() {
        return Any_as_csdl_CsdlAssociationMap_Entry.cast(getUntypedList().last());
    }

    public int lastIndexOf(CsdlAssociationMap_Entry item) {
        return lastIndexOf(item, Integer.MAX_VALUE);
    }

    public int lastIndexOf(CsdlAssociationMap_Entry item, int reverseStartIndex) {
        return getUntypedList().lastIndexOf(item, reverseStartIndex);
    }

    public void set(int index, CsdlAssociationMap_Entry item) {
        getUntypedList().set(index, item);
    }

    /**
     * Builds a list sized to the source length and copies each source item that is a
     * CsdlAssociationMap_Entry, in source order; any other item is left out and sets
     * hasMutableData, which shareWith receives with the source. For a source of [entry A, a
     * string, entry B] the result holds A and B and the flag is true.
     */
    public static CsdlAssociationMap_EntryList share(ListBase data) {
        UntypedList source = data.getUntypedList();
        int sourceLimit = source.length();
        CsdlAssociationMap_EntryList result = new CsdlAssociationMap_EntryList(sourceLimit);
        boolean hasMutableData = false;
        for (int sourceIndex = 0; sourceIndex < sourceLimit; sourceIndex++) {
            Object item = source.get(sourceIndex);
            if (item instanceof CsdlAssociationMap_Entry) {
                result.add((CsdlAssociationMap_Entry) item);
            } else {
                hasMutableData = true;
            }
        }
        result.shareWith(data, hasMutableData);
        return result;
    }

    public CsdlAssociationMap_Entry single() {
        return Any_as_csdl_CsdlAssociationMap_Entry.cast(getUntypedList().single());
    }

    public CsdlAssociationMap_EntryList slice(int start) {
        return slice(start, Integer.MAX_VALUE);
    }

    public CsdlAssociationMap_EntryList slice(int start, int limit) {
        UntypedList source = getUntypedList();
        // startRange and endRange turn the requested start and limit into source bounds; the new
        // list is sized to their difference and addRange copies the items from sourceStart up to
        // sourceLimit.
        int sourceStart = source.startRange(start);
        int sourceLimit = source.endRange(limit);
        CsdlAssociationMap_EntryList result = new CsdlAssociationMap_EntryList(sourceLimit - sourceStart);
        result.getUntypedList().addRange(source, sourceStart, sourceLimit);
        return result;
    }

    public List<CsdlAssociationMap_Entry> toGeneric() {
        // Each call wraps this list in a new GenericList, and iterator() relies on this view to
        // walk the items.
        return new GenericList<CsdlAssociationMap_Entry>(this);
    }

    public static final CsdlAssociationMap_EntryList empty = new CsdlAssociationMap_EntryList(Integer.MIN_VALUE);
}
