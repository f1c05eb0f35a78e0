package com.sap.xscript.data;

import com.sap.xscript.core.ObjectAsAny;

/**
  List of objects of any kind, data values or not (such as metadata elements).
*/
public class ObjectList
  extends ListBase
{
  public ObjectList() {
    // Starts with a capacity of 4 and grows as needed.
    this(4);
  }

  public ObjectList(int capacity) {
    super(capacity);
  }

  /** Appends item to end of list
  */
  public void add(Object item) {
    getUntypedList().add(item);
  }

  /** Get item at index. Throws range error if index is out of bounds.
  */
  public Object get(int index) {
    // Elements may be of any kind, so they are cast to Object only, never to a data type.
    return ObjectAsAny.cast(getUntypedList().get(index));
  }
}
