/*
 * Typed list of PropertyMap_Entry over ListBase's untyped list: additions go straight into it, and
 * reads cast items back with Any_as_data_PropertyMap_Entry. share builds a typed list from another
 * ListBase by keeping only the entries and then calling shareWith. slice and copy produce new
 * lists filled by addRange. Iteration goes through a GenericList wrapper from toGeneric.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class PropertyMap_EntryList extends ListBase
  implements Iterable<PropertyMap_Entry>
{
  /**
   * The shared empty list passes Integer.MIN_VALUE to ListBase as its size.
   */
  public static final PropertyMap_EntryList empty = new PropertyMap_EntryList(Integer.MIN_VALUE);

  public PropertyMap_EntryList()
  {
    this(4);
  }

  public PropertyMap_EntryList(int size)
  {
    super(size);
  }

  public void add(PropertyMap_Entry value)
  {
    getUntypedList().add(value);
  }

  public void addAll(PropertyMap_EntryList items)
  {
    getUntypedList().addAll(items.getUntypedList());
  }

  public PropertyMap_EntryList addThis(PropertyMap_Entry value)
  {
    add(value);
    return this;
  }

  public PropertyMap_EntryList copy()
  {
    // slice(0) uses the default end of 2147483647, so it covers everything from index 0 and copies
    // it into a new list.
    return slice(0);
  }

  public PropertyMap_Entry first()
  {
    return Any_as_data_PropertyMap_Entry.cast(getUntypedList().first());
  }

  public static PropertyMap_EntryList from(List<PropertyMap_Entry> list)
  {
    // Wraps the Java list, converts it to an any-list and hands it to share, so items that are not
    // entries are filtered out there.
    return share(new GenericList<>(list).toAnyList());
  }

  public PropertyMap_Entry get(int index)
  {
    return Any_as_data_PropertyMap_Entry.cast(getUntypedList().get(index));
  }

  public boolean includes(PropertyMap_Entry value)
  {
    // A result of -1 from indexOf means no match was found from index 0 onward.
    return indexOf(value) != -1;
  }

  public int indexOf(PropertyMap_Entry value)
  {
    return indexOf(value, 0);
  }

  public int indexOf(PropertyMap_Entry value, int start)
  {
    return getUntypedList().indexOf(value, start);
  }

  public void insertAll(int pos, PropertyMap_EntryList items)
  {
    getUntypedList().insertAll(pos, items.getUntypedList());
  }

  public void insertAt(int pos, PropertyMap_Entry value)
  {
    getUntypedList().insertAt(pos, value);
  }

  public Iterator<PropertyMap_Entry> iterator()
  {
    return toGeneric().iterator();
  }

  public PropertyMap_Entry last()
  {
    return Any_as_data_PropertyMap_Entry.cast(getUntypedList().last());
  }

  public int lastIndexOf(PropertyMap_Entry value)
  {
    // 2147483647 is Integer.MAX_VALUE, used as the start so the backward search imposes no upper
    // limit.
    return lastIndexOf(value, 2147483647);
  }

  public int lastIndexOf(PropertyMap_Entry value, int start)
  {
    return getUntypedList().lastIndexOf(value, start);
  }

  public void set(int index, PropertyMap_Entry value)
  {
    getUntypedList().set(index, value);
  }

  public static PropertyMap_EntryList share(ListBase list)
  {
    UntypedList source = list.getUntypedList();
    int n = source.length();
    PropertyMap_EntryList result = new PropertyMap_EntryList(n);
    // Set when an item is not a PropertyMap_Entry, e.g. a source of [entry, "x"] yields a one-item
    // result with this flag true.
    boolean anyItems = false;
    for (int i = 0; i < n; i++)
    {
      Object item = source.get(i);
      if ((item instanceof PropertyMap_Entry)) {
        result.add((PropertyMap_Entry)item);
      }
      else {
        anyItems = true;
      }
    }
    // Runs after the loop so shareWith receives the source list together with the final flag.
    result.shareWith(list, anyItems);
    return result;
  }

  public PropertyMap_Entry single()
  {
    return Any_as_data_PropertyMap_Entry.cast(getUntypedList().single());
  }

  public PropertyMap_EntryList slice(int start)
  {
    return slice(start, 2147483647);
  }

  public PropertyMap_EntryList slice(int start, int end)
  {
    UntypedList list = getUntypedList();
    // The two indexes come from startRange and endRange, and their difference sizes the new list,
    // e.g. indexes 1 and 3 give capacity 2.
    int startIndex = list.startRange(start);
    int endIndex = list.endRange(end);
    PropertyMap_EntryList res = new PropertyMap_EntryList(endIndex - startIndex);
    res.getUntypedList().addRange(list, startIndex, endIndex);
    return res;
  }

  public List<PropertyMap_Entry> toGeneric()
  {
    // iterator() relies on this view, so each iteration creates a new GenericList wrapper.
    return new GenericList<>(this);
  }
}
