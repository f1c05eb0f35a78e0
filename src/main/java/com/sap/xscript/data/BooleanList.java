/*
 * Keeps boolean values in ListBase's untyped storage as BooleanValue objects, wrapping on add,
 * insert and set and unwrapping on get, first, last and single. Searches wrap the probe value
 * first, and the Iterable view goes through the generic list from toGeneric. share and from turn
 * other lists into typed boolean lists, and slice and copy produce new lists over a range.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class BooleanList extends ListBase implements Iterable<Boolean>
{
  public BooleanList()
  {
    this(4);
  }
  
  public BooleanList(int capacity)
  {
    super(capacity);
  }
  
  public void add(boolean value)
  {
    this.getUntypedList().add(BooleanValue.of(value));
  }
  
  public void addAll(BooleanList values)
  {
    this.getUntypedList().addAll(values.getUntypedList());
  }
  
  public BooleanList addThis(boolean value)
  {
    add(value);
    return this;
  }
  
  public BooleanList copy()
  {
    return slice(0);
  }
  
  public boolean first()
  {
    return BooleanValue.unwrap(this.getUntypedList().first());
  }
  
  public static BooleanList from(List<Boolean> list)
  {
    // The Java list becomes a generic list, then an untyped list, and share copies its elements.
    return share(new GenericList.OfBoolean(list).toAnyList());
  }
  
  public boolean get(int index)
  {
    return BooleanValue.unwrap(this.getUntypedList().get(index));
  }
  
  public boolean includes(boolean value)
  {
    return indexOf(value) != -1;
  }
  
  public int indexOf(boolean value)
  {
    return indexOf(value, 0);
  }
  
  public int indexOf(boolean value, int startIndex)
  {
    return this.getUntypedList().indexOf(BooleanValue.of(value), startIndex);
  }
  
  public void insertAll(int index, BooleanList values)
  {
    this.getUntypedList().insertAll(index, values.getUntypedList());
  }
  
  public void insertAt(int index, boolean value)
  {
    this.getUntypedList().insertAt(index, BooleanValue.of(value));
  }
  
  public Iterator<Boolean> iterator()
  {
    return toGeneric().iterator();
  }
  
  public boolean last()
  {
    return BooleanValue.unwrap(this.getUntypedList().last());
  }
  
  public int lastIndexOf(boolean value)
  {
    return lastIndexOf(value, Integer.MAX_VALUE);
  }
  
  public int lastIndexOf(boolean value, int startIndex)
  {
    return this.getUntypedList().lastIndexOf(BooleanValue.of(value), startIndex);
  }
  
  public void set(int index, boolean value)
  {
    this.getUntypedList().set(index, BooleanValue.of(value));
  }
  
  /**
   * Copies every BooleanValue element into a new list and skips other items, then calls shareWith
   * with whether any item was skipped; e.g. a source of true, a string and false yields true and
   * false with the flag set.
   */
  public static BooleanList share(ListBase list)
  {
    UntypedList untypedList = list.getUntypedList();
    int ct = untypedList.length();
    BooleanList share = new BooleanList(ct);
    boolean needsCastException = false;
    for (int i = 0; i < ct; i++)
    {
      Object item = untypedList.get(i);
      if (item instanceof BooleanValue)
        share.add(BooleanValue.unwrap(item));
      else
        needsCastException = true;
    }
    share.shareWith(list, needsCastException);
    return share;
  }
  
  public boolean single()
  {
    return BooleanValue.unwrap(this.getUntypedList().single());
  }
  
  public BooleanList slice(int startIndex)
  {
    return slice(startIndex, Integer.MAX_VALUE);
  }
  
  /**
   * Bounds are normalized by the untyped list first, so the capacity endIndex minus startIndex
   * uses the adjusted values; copy is slice(0), covering the whole list.
   */
  public BooleanList slice(int startIndex, int endIndex)
  {
    UntypedList untypedList = this.getUntypedList();
    startIndex = untypedList.startRange(startIndex);
    endIndex = untypedList.endRange(endIndex);
    BooleanList result = new BooleanList(endIndex - startIndex);
    result.getUntypedList().addRange(untypedList, startIndex, endIndex);
    return result;
  }
  
  public static final BooleanList empty = new BooleanList(Integer.MIN_VALUE);
  
  public List<Boolean> toGeneric()
  {
    return new GenericList.OfBoolean(this);
  }
}
