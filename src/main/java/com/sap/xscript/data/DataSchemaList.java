/*
 * A typed list of DataSchema items built on the untyped list that ListBase holds. Writes go
 * straight to getUntypedList(), and reads cast each result back through Any_as_data_DataSchema.
 * from adapts a java.util.List, share builds a list tied to another ListBase through shareWith,
 * and slice and copy make new lists from a range.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class DataSchemaList extends ListBase implements Iterable<DataSchema>
{
  /**
   * The shared empty instance passes Integer.MIN_VALUE as its capacity, the same sentinel
   * DataSchemaMap uses to choose an empty backing map.
   */
  public static final DataSchemaList empty = new DataSchemaList(Integer.MIN_VALUE);
  
  public DataSchemaList()
  {
    this(4);
  }
  
  public DataSchemaList(int capacity)
  {
    super(capacity);
  }
  
  public void add(DataSchema item)
  {
    getUntypedList().add(item);
  }
  
  public void addAll(DataSchemaList list)
  {
    getUntypedList().addAll(list.getUntypedList());
  }
  
  public DataSchemaList addThis(DataSchema item)
  {
    add(item);
    return this;
  }
  
  public DataSchemaList copy()
  {
    return slice(0);
  }
  
  public DataSchema first()
  {
    return Any_as_data_DataSchema.cast(getUntypedList().first());
  }
  
  public static DataSchemaList from(List<DataSchema> genericList)
  {
    return share(new GenericList<DataSchema>(genericList).toAnyList());
  }
  
  public DataSchema get(int index)
  {
    return Any_as_data_DataSchema.cast(getUntypedList().get(index));
  }
  
  public boolean includes(DataSchema item)
  {
    // includes depends on indexOf returning -1 when the item is absent; the one-argument indexOf
    // searches from index 0.
    return this.indexOf(item) != -1;
  }
  
  public int indexOf(DataSchema item)
  {
    return this.indexOf(item, 0);
  }
  
  public int indexOf(DataSchema item, int startIndex)
  {
    return getUntypedList().indexOf((Object)item, startIndex);
  }
  
  public void insertAll(int index, DataSchemaList list)
  {
    getUntypedList().insertAll(index, list.getUntypedList());
  }
  
  public void insertAt(int index, DataSchema item)
  {
    getUntypedList().insertAt(index, item);
  }
  
  public Iterator<DataSchema> iterator()
  {
    return toGeneric().iterator();
  }
  
  public DataSchema last()
  {
    return Any_as_data_DataSchema.cast(getUntypedList().last());
  }
  
  public int lastIndexOf(DataSchema item)
  {
    // Passing Integer.MAX_VALUE as the start index means the backward search is not cut short by
    // its start bound.
    return this.lastIndexOf(item, Integer.MAX_VALUE);
  }
  
  public int lastIndexOf(DataSchema item, int startIndex)
  {
    return getUntypedList().lastIndexOf((Object)item, startIndex);
  }
  
  public void set(int index, DataSchema item)
  {
    getUntypedList().set(index, item);
  }
  
  /**
   * share copies every DataSchema element of rhs, in order, into a new list. Any other element is
   * dropped and sets sealed, which shareWith then receives together with rhs. For example, rhs
   * holding [schema, string, schema] gives a list of two schemas with sealed true.
   */
  public static DataSchemaList share(ListBase rhs)
  {
    UntypedList untypedList = rhs.getUntypedList();
    int n = untypedList.length();
    DataSchemaList list = new DataSchemaList(n);
    boolean sealed = false;
    for(int i = 0; i < n; i++ )
    {
      Object item = untypedList.get(i);
      if(item instanceof DataSchema)
      {
        list.add((DataSchema)item);
      }
      else
      {
        sealed = true;
      }
    }
    list.shareWith(rhs, sealed);
    return list;
  }
  
  public DataSchema single()
  {
    return Any_as_data_DataSchema.cast(getUntypedList().single());
  }
  
  public DataSchemaList slice(int start)
  {
    return this.slice(start, Integer.MAX_VALUE);
  }
  
  public DataSchemaList slice(int start, int end)
  {
    UntypedList untypedList = getUntypedList();
    // The new list is sized e - s from the bounds that startRange and endRange give back, and
    // copy() is simply slice(0) with end Integer.MAX_VALUE.
    int s = untypedList.startRange(start);
    int e = untypedList.endRange(end);
    DataSchemaList list = new DataSchemaList(e - s);
    list.getUntypedList().addRange(untypedList, s, e);
    return list;
  }
  
  public List<DataSchema> toGeneric()
  {
    return new GenericList<DataSchema>(this);
  }

}
