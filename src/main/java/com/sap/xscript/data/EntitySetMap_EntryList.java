/*
 * Typed list of EntitySetMap_Entry pairs, such as the list EntitySetMap.entries returns, built on
 * the untyped list that ListBase keeps. Each method forwards to getUntypedList, and typed reads
 * cast the stored object back with Any_as_data_EntitySetMap_Entry.cast. Unlike EntitySetList it
 * does not override getComparer. Lists come from the constructors, from slicing, or from share,
 * which type-checks each item before calling shareWith.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EntitySetMap_EntryList extends ListBase implements Iterable<EntitySetMap_Entry> {

    /**
     * Integer.MIN_VALUE is the sentinel capacity passed to ListBase for this shared empty list.
     */
    public static final EntitySetMap_EntryList empty = new EntitySetMap_EntryList(Integer.MIN_VALUE);

    /**
     * Default initial capacity of 4.
     */
    public EntitySetMap_EntryList() {
        this(4);
    }

    public EntitySetMap_EntryList(int noAllocation) {
        super(noAllocation);
    }

    public void add(EntitySetMap_Entry toAdd) {
        getUntypedList().add(toAdd);
    }

    public void addAll(EntitySetMap_EntryList elementsToAdd) {
        getUntypedList().addAll(elementsToAdd.getUntypedList());
    }

    public EntitySetMap_EntryList addThis(EntitySetMap_Entry item) {
        add(item);
        return this;
    }

    public EntitySetMap_EntryList copy() {
        // Slicing from 0 to Integer.MAX_VALUE spans the whole list, so this returns a new list
        // holding every entry.
        return slice(0);
    }

    public EntitySetMap_Entry first() {
        Object obj = getUntypedList().first();
        return Any_as_data_EntitySetMap_Entry.cast(obj);
    }

    public static EntitySetMap_EntryList from(List<EntitySetMap_Entry> fromList) {
        // Wraps the Java list, converts it with toAnyList and passes it through share, so each
        // element's type is checked.
        return share(new GenericList<>(fromList).toAnyList());
    }

    public EntitySetMap_Entry get(int index) {
        Object obj = getUntypedList().get(index);
        return Any_as_data_EntitySetMap_Entry.cast(obj);
    }

    public boolean includes(EntitySetMap_Entry element) {
        return indexOf(element) != -1;
    }

    public int indexOf(EntitySetMap_Entry element) {
        return indexOf(element, 0);
    }

    public int indexOf(EntitySetMap_Entry element, int from) {
        return getUntypedList().indexOf(element, from);
    }

    public void insertAll(int index, EntitySetMap_EntryList elementsToInsert) {
        getUntypedList().insertAll(index, elementsToInsert.getUntypedList());
    }

    public void insertAt(int index, EntitySetMap_Entry toInsert) {
        getUntypedList().insertAt(index, toInsert);
    }

    @Override
    public Iterator<EntitySetMap_Entry> iterator() {
        return toGeneric().iterator();
    }

    public EntitySetMap_Entry last() {
        Object obj = getUntypedList().last();
        return Any_as_data_EntitySetMap_Entry.cast(obj);
    }

    public int lastIndexOf(EntitySetMap_Entry element) {
        // Passes Integer.MAX_VALUE as the starting point, matching the open upper bound of
        // slice(int).
        return lastIndexOf(element, Integer.MAX_VALUE);
    }

    public int lastIndexOf(EntitySetMap_Entry element, int from) {
        return getUntypedList().lastIndexOf(element, from);
    }

    public void set(int index, EntitySetMap_Entry toSet) {
        getUntypedList().set(index, toSet);
    }

    /**
     * Adds each source item that is an EntitySetMap_Entry and sets anyElementMismatch when any
     * item is of another type; for example, [entryA, 7] gives a result holding entryA with the
     * flag true, and the flag then goes to shareWith with the source.
     */
    public static EntitySetMap_EntryList share(ListBase other) {
        UntypedList sourceList = other.getUntypedList();
        int count = sourceList.length();
        EntitySetMap_EntryList result = new EntitySetMap_EntryList(count);
        boolean anyElementMismatch = false;
        for (int i = 0; i != count; ++i) {
            Object item = sourceList.get(i);
            //noinspection ChainOfInstanceofChecks
            if (item instanceof EntitySetMap_Entry) {
                result.add((EntitySetMap_Entry) item);
            } else {
                anyElementMismatch = true;
            }
        }

        // Only if required we copy the contents.
        result.shareWith(other, anyElementMismatch);
        return result;
    }

    public EntitySetMap_Entry single() {
        Object obj = getUntypedList().single();
        return Any_as_data_EntitySetMap_Entry.cast(obj);
    }

    public EntitySetMap_EntryList slice(int first) {
        return slice(first, Integer.MAX_VALUE);
    }

    /**
     * Both bounds are normalised by startRange and endRange before they are used for the capacity
     * last - first and for addRange.
     */
    public EntitySetMap_EntryList slice(int first, int last) {
        UntypedList sourceList = getUntypedList();

        first = sourceList.startRange(first);
        last = sourceList.endRange(last);

        EntitySetMap_EntryList result = new EntitySetMap_EntryList(last - first);
        result.getUntypedList().addRange(sourceList, first, last);
        return result;
    }

    public List<EntitySetMap_Entry> toGeneric() {
        //wrap in a lightweight list which acts like a view s.t. no redundant heap allocation is required
        return new GenericList<>(this);
    }
}
