/*
 * Typed list of PropertyInfo objects built over the untyped list storage that ListBase provides.
 * Every element access goes through getUntypedList, and reads are cast back with the Property cast
 * helper. New lists come from the constructors, from slice and copy, or from share and from, which
 * filter another list down to its PropertyInfo elements. Iteration goes through a GenericList
 * view.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class PropertyInfoList extends ListBase implements java.lang.Iterable<PropertyInfo>
{
  /**
   * Shared instance, built with Integer.MIN_VALUE passed as the capacity rather than a normal
   * size.
   */
  static final public PropertyInfoList empty = new PropertyInfoList(Integer.MIN_VALUE);

  public void add(PropertyInfo value)
  {
    UntypedList list = getUntypedList();
    list.add(value);
  }

  public void addAll(PropertyInfoList values)
  {
    UntypedList list = getUntypedList();
    list.addAll(values.getUntypedList());
  }

  public PropertyInfoList addThis(PropertyInfo value)
  {
    add(value);
    return this;
  }

  /**
   * Slices from 0 with an end of Integer.MAX_VALUE, so the result holds every element in a new
   * list of exactly that size.
   */
  public PropertyInfoList copy()
  {
    return this.slice(0);
  }

  public PropertyInfo first()
  {
    return Any_as_data_Property.cast(getUntypedList().first());
  }

  /**
   * Wraps the Java list in a GenericList, converts it with toAnyList, and then filters it through
   * share.
   */
  static public PropertyInfoList from(List<PropertyInfo> jlist)
  {
    return PropertyInfoList.share(new GenericList<PropertyInfo>(jlist).toAnyList());
  }

  public PropertyInfo get(int index)
  {
    UntypedList list = getUntypedList();
    Object value = list.get(index);
    return Any_as_data_Property.cast(value);
  }

  /**
   * True when indexOf, searching from position 0, finds the value anywhere; -1 means not found.
   */
  public boolean includes(PropertyInfo value)
  {
    return indexOf(value) != -1;
  }

  public int indexOf(PropertyInfo value)
  {
    return indexOf(value, 0);
  }

  public int indexOf(PropertyInfo value, int startIndex)
  {
    UntypedList list = getUntypedList();
    return list.indexOf(value, startIndex);
  }

  public void insertAll(int index, PropertyInfoList values)
  {
    UntypedList list = getUntypedList();
    list.insertAll(index, values.getUntypedList());
  }

  public void insertAt(int index, PropertyInfo value)
  {
    UntypedList list = getUntypedList();
    list.insertAt(index, value);
  }

  @Override
  public Iterator<PropertyInfo> iterator()
  {
    return this.toGeneric().iterator();
  }

  public PropertyInfo last()
  {
    return Any_as_data_Property.cast(getUntypedList().last());
  }

  /**
   * Passes Integer.MAX_VALUE as the last index, so the search covers the whole list from the end.
   */
  public int lastIndexOf(PropertyInfo value)
  {
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  public int lastIndexOf(PropertyInfo value, int lastIndex)
  {
    UntypedList list = getUntypedList();
    return list.lastIndexOf(value, lastIndex);
  }

  public void set(int index, PropertyInfo value)
  {
    UntypedList list = getUntypedList();
    list.set(index, value);
  }

  /**
   * Copies each PropertyInfo element, in order, into a new list sized to the source. For the
   * source [p1, "x", p2], the result holds p1 and p2 and the flag is true.
   */
  static public PropertyInfoList share(ListBase list)
  {
    PropertyInfoList result;
    UntypedList untypedList = list.getUntypedList();
    int size = untypedList.length();
    PropertyInfoList newList = new PropertyInfoList(size);
    boolean incompatibleElement = false;
    for (int i = 0; i < size; i++)
    {
      Object object = untypedList.get(i);

      if (object instanceof PropertyInfo)
        newList.add((PropertyInfo) object);
      else
        incompatibleElement = true;
    }
    result = newList;
    // shareWith receives the source list and whether any element was skipped, after the copy is
    // complete.
    newList.shareWith(list, incompatibleElement);

    return result;
  }

  public PropertyInfo single()
  {
    return Any_as_data_Property.cast(getUntypedList().single());
  }

  public PropertyInfoList slice(int startIndex)
  {
    return slice(startIndex, Integer.MAX_VALUE);
  }

  /**
   * The requested bounds are first corrected by startRange and endRange. The new list is sized to
   * the corrected span, and that span is copied into it.
   */
  public PropertyInfoList slice(int startIndex, int endIndex)
  {
    PropertyInfoList result;
    UntypedList list = getUntypedList();
    int startCorrect = list.startRange(startIndex);
    int endCorrect = list.endRange(endIndex);
    PropertyInfoList newList = new PropertyInfoList(endCorrect - startCorrect);
    newList.getUntypedList().addRange(list, startCorrect, endCorrect);

    result = newList;
    return result;
  }

  public List<PropertyInfo> toGeneric()
  {
    return new GenericList<PropertyInfo>(this);
  }


  /**
   * The default capacity is 4.
   */
  public PropertyInfoList()
  {
    this(4);
  }

  public PropertyInfoList(int capacity)
  {
    super(capacity);
  }

}
