package com.sap.xscript.data;

import com.sap.xscript.core.Comparer;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * A list of <b>EntityType</b>.
 * @include EntityType.txt
 * @sealed
 */
public class EntityTypeList extends ListBase implements Iterable<EntityType>
{
    /**
     * The empty list.
     * @hidden
     */
    public final static EntityTypeList empty = new EntityTypeList(Integer.MIN_VALUE);

    /**
     * Initializes a new instance of <b>EntityTypeList</b> with a capacity of 4 (four).
     */
    public EntityTypeList()
    {
        // Default capacity of 4; the list still grows past it.
        this(4);
    }

    /**
     * Initializes a new instance of <b>EntityTypeList</b> with the specified capacity.
     * @hidden
     */
    public EntityTypeList(int capacity)
    {
        super(capacity);
    }

    /**
     * Appends the entity type at the end.
     * @param entityType The entity type to append.
     * @code
     * @include TypeListAdd.txt
     * @endcode
     */
    public void add(EntityType entityType)
    {
        getUntypedList().add(entityType);
    }

    /**
     * Appends all the entity types in a list at the end.
     * @param entityTypeList The entity types to append.
     */
    public void addAll(EntityTypeList entityTypeList)
    {
        getUntypedList().addAll(entityTypeList.getUntypedList());
    }

    /**
     * Appends the entity type at the end.
     * @param entityType The entity type to append.
     * @return The type list.
     * @code
     * @include TypeListAddThis.txt
     * @endcode
     */
    public EntityTypeList addThis(EntityType entityType)
    {
        add(entityType);
        return this;
    }

    /**
     * Returns a new list with a shallow copy of the elements of this list.
     * @return The copy.
     */
    public EntityTypeList copy()
    {
        // Slicing from index 0 with the default end copies every element.
        return slice(0);
    }

    /**
     * Gets the first entity type in the list.
     * @return The first entity type in the list.
     */
    public EntityType first()
    {
        return Any_as_data_EntityType.cast(getUntypedList().first());
    }

    /**
     * Creates an entity type list based on the specified Java <b>List&lt;EntityType&gt;</b>.
     * @return The entity type list created from the Java <b>List&lt;EntityType&gt;</b>.
     */
    public static EntityTypeList from(List<EntityType> entityTypeList)
    {
        // Wraps the Java list and then goes through share, so elements that are not EntityType
        // switch on safe casting.
        return EntityTypeList.share(new GenericList<EntityType>(entityTypeList).toAnyList());
    }

    /**
     * Gets an entity type from the list by its index.
     * @param index The index of the entity type to get.
     * @return The entity type.
     */
    public EntityType get(int index)
    {
        return Any_as_data_EntityType.cast(getUntypedList().get(index));
    }

    /**
     * Gets a comparer for sorting EntityTypeList objects by name.
     * @hidden
     */
    @Override
    public Comparer getComparer()
    {
        return EntityTypeList_SortByName.singleton;
    }

    /**
     * Checks whether the list contains the specified entity type.
     * @param entityType The entity type to check for.
     * @return true if the <b>EntityTypeList</b> contains the specified entity type.
     * Otherwise, false.
     */
    public boolean includes(EntityType entityType)
    {
        // Uses indexOf from 0, so a match anywhere in the list counts.
        return indexOf(entityType) != -1;
    }

    /**
     * Gets the index of the first occurrence of the entity type.
     * @include ListBase.txt
     * @param entityType The entity type to get the index of.
     * @return The index of the first occurence of the entity type.
     */
    public int indexOf(EntityType entityType)
    {
        return indexOf(entityType, 0);
    }

    /**
     * Gets the index of the first occurrence of the entity type starting at the specified start
     * index.
     * @include ListBase.txt
     * @param entityType The entity type to get the index of.
     * @param startIndex The index to start the search from.
     * @return The index of the first occurrence of the entity type.
     */
    public int indexOf(EntityType entityType, int startIndex)
    {
        return getUntypedList().indexOf(entityType, startIndex);
    }

    /**
     * Inserts all entity types of a list at a specified index.
     * @param index The index to insert the entity types at.
     * @param toInsert The entity type list to insert at the specified index.
     */
    public void insertAll(int index, EntityTypeList toInsert)
    {
        getUntypedList().insertAll(index, toInsert.getUntypedList());
    }

    /**
     * Inserts the entity type at a specified index.
     * @param index The index to insert the entity type at.
     * @param toInsert The entity type to insert at the specified index.
     */
    public void insertAt(int index, EntityType toInsert)
    {
        getUntypedList().insertAt(index, toInsert);
    }

    @Override
    public Iterator<EntityType> iterator()
    {
        return toGeneric().iterator();
    }

    /**
     * Gets the last entity type in the list.
     * @return The last entity type in the list.
     */
    public EntityType last()
    {
        return Any_as_data_EntityType.cast(getUntypedList().last());
    }

    /**
     * Gets the index of the last occurrence of the entity type. May return -1 if the entity type is
     * not in the collection.
     * @include ListBase.txt
     * @param entityType The entity type to get the index of.
     * @return The index of the last occurrence of the entity type.
     */
    public int lastIndexOf(EntityType entityType)
    {
        // Integer.MAX_VALUE is clamped to the last index, so the search covers the whole list.
        return lastIndexOf(entityType, Integer.MAX_VALUE);
    }

    /**
     * Gets the index of the last occurrence of the entity type starting at the specified start
     * index. May return -1 if the entity type is not in the collection.
     * @include ListBase.txt
     * @param entityType The entity type to get the index of.
     * @param startIndex The index to start the search in. This value will be clamped to the interval
     * [-1, length() - 1] where negative values will be interpreted as the index after the end of list.
     * @return The index of the last occurrence of the entity type.
     */
    public int lastIndexOf(EntityType entityType, int startIndex)
    {
        return getUntypedList().lastIndexOf(entityType, startIndex);
    }

    /**
     * Sets the entity type in the entity type list at the specified index.
     * @param index The index of the entity type in the list. If index is negative, the index is
     * mapped to the end of the list.
     * @param entityType The entity type to set at the specified index.
     * @code
     * @include TypeListSet.txt
     * @endcode
     */
    public void set(int index, EntityType entityType)
    {
        getUntypedList().set(index, entityType);
    }

    /**
     * @hidden
     */
    public static EntityTypeList share(ListBase list)
    {
        // Copies every EntityType element into a new typed list, then shares storage with the
        // source list.
        UntypedList listBase = list.getUntypedList();
        int length = listBase.length();
        // Set when any element is not an EntityType; shareWith then uses checked casts on access
        // instead of assuming the type.
        boolean useSafeCast = false;
        // Sized to the source length, so a source with only EntityType elements needs no growth.
        EntityTypeList typeList = new EntityTypeList(length);
        for (int i = 0; i < length; i++)
        {
            Object entityType = listBase.get(i);
            if (entityType instanceof EntityType)
                typeList.add((EntityType)entityType);
            else
                useSafeCast = true;
        }

        // Called after the copy loop, since it decides from the useSafeCast result how the shared
        // list is read.
        typeList.shareWith(list, useSafeCast);
        return typeList;
    }

    /**
     * Gets the only entity type in the list.
     * @return The only entity type in the list.
     */
    public EntityType single()
    {
        return Any_as_data_EntityType.cast(getUntypedList().single());
    }

    /**
     * Returns a new list with a shallow copy of the elements from this list starting at the specified
     * index.
     * @param startIndex The index to copy from. This value will be clamped to the interval [0, length()]
     * where negative values will be interpreted as the index after the end of the list.
     * @return The copy.
     */
    public EntityTypeList slice(int startIndex)
    {
        return slice(startIndex, Integer.MAX_VALUE);
    }

    /**
     * Returns a new list with a shallow copy of the elements from this list starting at the specified
     * index and ending at (and excluding) the specified index.
     * @param startIndex The index to start copying from. This value will be clamped to the interval
     * [0, length()] where negative values will be interpreted as the index after the end of the list.
     * @param endIndex The index to end copying at (and excluding it). This value will be clamped to the
     * interval [0, length()] where negative values will be interpreted as the index after the end of the list.
     * @return The copy.
     */
    public EntityTypeList slice(int startIndex, int endIndex)
    {
        UntypedList listBase = getUntypedList();
        // Both bounds are clamped by the untyped list before use, so out-of-range values do not
        // throw here.
        startIndex = listBase.startRange(startIndex);
        endIndex = listBase.endRange(endIndex);
        // Capacity is the clamped width; for example start 2 and end 5 on a list of 4 becomes 2 to
        // 4, capacity 2.
        EntityTypeList typeList = new EntityTypeList(endIndex - startIndex);
        typeList.getUntypedList().addRange(listBase, startIndex, endIndex);
        return typeList;
    }

    /**
     * Converts the list to a generic java list.
     * @hidden
     */
    public List<EntityType> toGeneric()
    {
        // Wraps this list for Java iteration; iterator() builds a new wrapper on every call.
        return new GenericList<EntityType>(this);
    }
}
