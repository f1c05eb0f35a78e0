/*
 * Typed list of PathAnnotationsMap_Entry objects over the untyped list inherited from ListBase.
 * PathAnnotationsMap.entries builds one with a capacity equal to the map size and appends an entry
 * per key. Reads cast elements back through Any_as_data_PathAnnotationsMap_Entry, and writes go
 * directly to getUntypedList(). The copy, slice, from and share methods each produce a separate
 * list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class PathAnnotationsMap_EntryList extends ListBase implements Iterable<PathAnnotationsMap_Entry>
{
  public PathAnnotationsMap_EntryList()
  {
    this(4);
  }

  public PathAnnotationsMap_EntryList(int capacity)
  {
    super(capacity);
  }

  /**
   * Uses Integer.MIN_VALUE as its capacity, which is handed to ListBase as is.
   */
  public static final PathAnnotationsMap_EntryList empty = new PathAnnotationsMap_EntryList(Integer.MIN_VALUE);

  public void add(final PathAnnotationsMap_Entry value)
  {
    getUntypedList().add(value);
  }

  public void addAll(final PathAnnotationsMap_EntryList values)
  {
    getUntypedList().addAll(values.getUntypedList());
  }

  public PathAnnotationsMap_EntryList addThis(final PathAnnotationsMap_Entry value)
  {
    add(value);
    return this;
  }

  public PathAnnotationsMap_EntryList copy()
  {
    // slice(0) runs to Integer.MAX_VALUE, so the copy covers the whole range that endRange allows.
    return slice(0);
  }

  public PathAnnotationsMap_Entry first()
  {
    return Any_as_data_PathAnnotationsMap_Entry.cast(getUntypedList().first());
  }

  public static PathAnnotationsMap_EntryList from(final List<PathAnnotationsMap_Entry> list)
  {
    // The list passes through GenericList and toAnyList, then share drops anything that is not an
    // entry.
    return share(new GenericList<PathAnnotationsMap_Entry>(list).toAnyList());
  }

  public PathAnnotationsMap_Entry get(final int index)
  {
    return Any_as_data_PathAnnotationsMap_Entry.cast(getUntypedList().get(index));
  }

  public boolean includes(final PathAnnotationsMap_Entry value)
  {
    // A return of -1 from indexOf means the entry is absent.
    return indexOf(value) != -1;
  }

  public int indexOf(final PathAnnotationsMap_Entry value)
  {
    return indexOf(value, 0);
  }

  public int indexOf(final PathAnnotationsMap_Entry value, final int start)
  {
    return getUntypedList().indexOf(value, start);
  }

  public void insertAll(final int index, final PathAnnotationsMap_EntryList values)
  {
    getUntypedList().insertAll(index, values.getUntypedList());
  }

  public void insertAt(final int index, final PathAnnotationsMap_Entry value)
  {
    getUntypedList().insertAt(index, value);
  }

  public Iterator<PathAnnotationsMap_Entry> iterator()
  {
    // toGeneric wraps this list in a new GenericList each time, and its iterator is returned.
    return toGeneric().iterator();
  }

  public PathAnnotationsMap_Entry last()
  {
    return Any_as_data_PathAnnotationsMap_Entry.cast(getUntypedList().last());
  }

  public int lastIndexOf(final PathAnnotationsMap_Entry value)
  {
    // Integer.MAX_VALUE as the start makes the search run back from the end of the list.
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  public int lastIndexOf(final PathAnnotationsMap_Entry value, final int start)
  {
    return getUntypedList().lastIndexOf(value, start);
  }

  public void set(final int index, final PathAnnotationsMap_Entry value)
  {
    getUntypedList().set(index, value);
  }

  public static PathAnnotationsMap_EntryList share(final ListBase list)
  {
    // Copies each PathAnnotationsMap_Entry into a new list sized to the source length; other items
    // are skipped and flip unshared, which shareWith then receives with the source. Example: four
    // items of which one is a StringValue give three entries, and unshared is true.
    final UntypedList sourceList = list.getUntypedList();
    final int n = sourceList.length();
    final PathAnnotationsMap_EntryList targetList = new PathAnnotationsMap_EntryList(n);

    boolean unshared = false;

    for (int i = 0; i < n; i++)
    {
      final Object item = sourceList.get(i);

      if (item instanceof PathAnnotationsMap_Entry)
      {
        targetList.add((PathAnnotationsMap_Entry) item);
      }
      else
      {
        unshared = true;
      }
    }

    targetList.shareWith(list, unshared);

    return targetList;
  }

  public PathAnnotationsMap_Entry single()
  {
    return Any_as_data_PathAnnotationsMap_Entry.cast(getUntypedList().single());
  }

  public PathAnnotationsMap_EntryList slice(final int start)
  {
    return slice(start, Integer.MAX_VALUE);
  }

  public PathAnnotationsMap_EntryList slice(final int start, final int end)
  {
    final UntypedList sourceList = getUntypedList();
    final int s = sourceList.startRange(start);
    final int e = sourceList.endRange(end);
    // The capacity e - s comes from bounds already passed through startRange and endRange.
    final PathAnnotationsMap_EntryList targetList = new PathAnnotationsMap_EntryList(e - s);

    targetList.getUntypedList().addRange(sourceList, s, e);

    return targetList;
  }

  public List<PathAnnotationsMap_Entry> toGeneric()
  {
    return new GenericList<PathAnnotationsMap_Entry>(this);
  }
}
