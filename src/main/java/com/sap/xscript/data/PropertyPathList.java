/*
 * Typed list of PropertyPath built on ListBase's untyped storage, with every read cast back
 * through Any_as_data_PropertyPath. share copies the PropertyPath items of any ListBase into a new
 * list and tells shareWith whether other kinds of item were skipped, and from uses share to adopt
 * a plain Java list. slice and copy make new lists by copying a range computed by startRange and
 * endRange. Iteration goes through the GenericList view from toGeneric.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class PropertyPathList extends ListBase
  implements Iterable<PropertyPath>
{
  /**
   * Shared empty list created with the Integer.MIN_VALUE size.
   */
  public static final PropertyPathList empty = new PropertyPathList(Integer.MIN_VALUE);

  public PropertyPathList()
  {
    this(4);
  }

  public PropertyPathList(int size)
  {
    super(size);
  }

  public void add(PropertyPath value)
  {
    getUntypedList().add(value);
  }

  public void addAll(PropertyPathList items)
  {
    getUntypedList().addAll(items.getUntypedList());
  }

  public PropertyPathList addThis(PropertyPath value)
  {
    add(value);
    return this;
  }

  public PropertyPathList copy()
  {
    // Copies all items from index 0 into a separate list.
    return slice(0);
  }

  public PropertyPath first()
  {
    return Any_as_data_PropertyPath.cast(getUntypedList().first());
  }

  public static PropertyPathList from(List<PropertyPath> list)
  {
    // GenericList turns the Java list into an any-list so that share can keep only its
    // PropertyPath items.
    return share(new GenericList<>(list).toAnyList());
  }

  public PropertyPath get(int index)
  {
    return Any_as_data_PropertyPath.cast(getUntypedList().get(index));
  }

  public boolean includes(PropertyPath value)
  {
    // True when indexOf finds the value anywhere from index 0.
    return indexOf(value) != -1;
  }

  public int indexOf(PropertyPath value)
  {
    return indexOf(value, 0);
  }

  public int indexOf(PropertyPath value, int start)
  {
    return getUntypedList().indexOf(value, start);
  }

  public void insertAll(int pos, PropertyPathList items)
  {
    getUntypedList().insertAll(pos, items.getUntypedList());
  }

  public void insertAt(int pos, PropertyPath value)
  {
    getUntypedList().insertAt(pos, value);
  }

  public Iterator<PropertyPath> iterator()
  {
    return toGeneric().iterator();
  }

  public PropertyPath last()
  {
    return Any_as_data_PropertyPath.cast(getUntypedList().last());
  }

  public int lastIndexOf(PropertyPath value)
  {
    // Starts the backward search at Integer.MAX_VALUE, written here as 2147483647, so no upper
    // limit is imposed.
    return lastIndexOf(value, 2147483647);
  }

  public int lastIndexOf(PropertyPath value, int start)
  {
    return getUntypedList().lastIndexOf(value, start);
  }

  public void set(int index, PropertyPath value)
  {
    getUntypedList().set(index, value);
  }

  public static PropertyPathList share(ListBase list)
  {
    UntypedList source = list.getUntypedList();
    int n = source.length();
    PropertyPathList result = new PropertyPathList(n);
    // Becomes true at the first item that is not a PropertyPath, including null, e.g. [p, 5, q]
    // gives a two-item result and passes true to shareWith.
    boolean anyItems = false;
    for (int i = 0; i < n; i++)
    {
      Object item = source.get(i);
      if ((item instanceof PropertyPath)) {
        result.add((PropertyPath)item);
      }
      else {
        anyItems = true;
      }
    }
    // Runs after filtering and passes the source list along with whether anything was dropped.
    result.shareWith(list, anyItems);
    return result;
  }

  public PropertyPath single()
  {
    return Any_as_data_PropertyPath.cast(getUntypedList().single());
  }

  public PropertyPathList slice(int start)
  {
    return slice(start, 2147483647);
  }

  public PropertyPathList slice(int start, int end)
  {
    UntypedList list = getUntypedList();
    // The computed indexes bound both the new list's capacity and the range that addRange copies.
    int startIndex = list.startRange(start);
    int endIndex = list.endRange(end);
    PropertyPathList res = new PropertyPathList(endIndex - startIndex);
    res.getUntypedList().addRange(list, startIndex, endIndex);
    return res;
  }

  public List<PropertyPath> toGeneric()
  {
    // Each iterator() call builds a new GenericList view over this list.
    return new GenericList<>(this);
  }
}
