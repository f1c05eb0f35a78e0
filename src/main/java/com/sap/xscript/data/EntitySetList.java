/*
 * Typed list of EntitySet values layered on the untyped list that ListBase keeps: every method
 * forwards to getUntypedList, and typed reads cast the stored object back with
 * Any_as_data_EntitySet.cast. New lists come from the constructors, from slicing an existing list,
 * or from share, which type-checks another list's items before calling shareWith. getComparer
 * supplies the shared name comparer, and iteration runs over a GenericList view rather than over a
 * copy.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class EntitySetList extends ListBase implements Iterable<EntitySet> {

    /**
     * Integer.MIN_VALUE is the sentinel capacity handed to ListBase for this shared empty list;
     * EntitySetMap uses the same value to select an empty map.
     */
    public static final EntitySetList empty = new EntitySetList(Integer.MIN_VALUE);

    /**
     * Default initial capacity of 4.
     */
    public EntitySetList() {
        this(4);
    }

    public EntitySetList(int noAllocation) {
        super(noAllocation);
    }

    public void add(EntitySet toAdd) {
        getUntypedList().add(toAdd);
    }

    public void addAll(EntitySetList elementsToAdd) {
        getUntypedList().addAll(elementsToAdd.getUntypedList());
    }

    public EntitySetList addThis(EntitySet item) {
        add(item);
        return this;
    }

    public EntitySetList copy() {
        // A slice from 0 up to Integer.MAX_VALUE spans the whole list, so the result is a new list
        // that holds every element.
        return slice(0);
    }

    public EntitySet first() {
        Object obj = getUntypedList().first();
        return Any_as_data_EntitySet.cast(obj);
    }

    public static EntitySetList from(List<EntitySet> fromList) {
        // Wraps the Java list, converts it with toAnyList and passes it through share, which
        // checks the type of each element.
        return share(new GenericList<>(fromList).toAnyList());
    }

    public EntitySet get(int index) {
        Object obj = getUntypedList().get(index);
        return Any_as_data_EntitySet.cast(obj);
    }

    @Override
    public Comparer getComparer() {
        return EntitySetList_SortByName.singleton;
    }

    public boolean includes(EntitySet element) {
        return indexOf(element) != -1;
    }

    public int indexOf(EntitySet element) {
        return indexOf(element, 0);
    }

    public int indexOf(EntitySet element, int from) {
        return getUntypedList().indexOf(element, from);
    }

    public void insertAll(int index, EntitySetList elementsToInsert) {
        getUntypedList().insertAll(index, elementsToInsert.getUntypedList());
    }

    public void insertAt(int index, EntitySet toInsert) {
        getUntypedList().insertAt(index, toInsert);
    }

    /**
     * Iterates through the toGeneric view, so no snapshot of the elements is taken first.
     */
    @Override
    public Iterator<EntitySet> iterator() {
        return toGeneric().iterator();
    }

    public EntitySet last() {
        Object obj = getUntypedList().last();
        return Any_as_data_EntitySet.cast(obj);
    }

    public int lastIndexOf(EntitySet element) {
        // Passes Integer.MAX_VALUE as the starting point, the same open upper bound that
        // slice(int) uses.
        return lastIndexOf(element, Integer.MAX_VALUE);
    }

    public int lastIndexOf(EntitySet element, int from) {
        return getUntypedList().lastIndexOf(element, from);
    }

    public void set(int index, EntitySet toSet) {
        getUntypedList().set(index, toSet);
    }

    /**
     * Builds a typed list sized to the source, adds each item that is an EntitySet and records
     * whether any item was not. For example, a source holding [setA, "x", setB] gives a result
     * containing setA and setB with anyElementMismatch true. The flag is then passed to shareWith
     * along with the source list.
     */
    public static EntitySetList share(ListBase other) {
        UntypedList sourceList = other.getUntypedList();
        int count = sourceList.length();
        EntitySetList result = new EntitySetList(count);
        boolean anyElementMismatch = false;
        for (int i = 0; i != count; ++i) {
            Object item = sourceList.get(i);
            //noinspection ChainOfInstanceofChecks
            if (item instanceof EntitySet) {
                result.add((EntitySet) item);
            } else {
                anyElementMismatch = true;
            }
        }

        // Only if required we copy the contents.
        result.shareWith(other, anyElementMismatch);
        return result;
    }

    public EntitySet single() {
        Object obj = getUntypedList().single();
        return Any_as_data_EntitySet.cast(obj);
    }

    public EntitySetList slice(int first) {
        return slice(first, Integer.MAX_VALUE);
    }

    /**
     * first and last are first normalised by startRange and endRange on the source, so both the
     * capacity last - first and the copied range rest on the adjusted bounds rather than on the
     * raw arguments.
     */
    public EntitySetList slice(int first, int last) {
        UntypedList sourceList = getUntypedList();

        first = sourceList.startRange(first);
        last = sourceList.endRange(last);

        EntitySetList result = new EntitySetList(last - first);
        result.getUntypedList().addRange(sourceList, first, last);
        return result;
    }

    public List<EntitySet> toGeneric() {
        //wrap in a lightweight list which acts like a view s.t. no redundant heap allocation is required
        return new GenericList<>(this);
    }
}
