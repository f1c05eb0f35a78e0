/*
 * Keeps byte arrays in ListBase's untyped storage, wrapping each in a BinaryValue on the way in
 * and unwrapping on the way out. Writes go through BinaryValue.of, so adding, inserting or setting
 * a null array throws. Searches wrap the probe value before passing it to the untyped list. share
 * and from build typed lists from other lists, and split cuts one byte array at each separator.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.BinaryFunction;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class BinaryList extends ListBase implements Iterable<byte[]>
{
  public BinaryList()
  {
    this(4);
  }
  
  public BinaryList(int capacity)
  {
    super(capacity);
  }
  
  public void add(byte[] value)
  {
    this.getUntypedList().add(BinaryValue.of(value));
  }
  
  public void addAll(BinaryList values)
  {
    this.getUntypedList().addAll(values.getUntypedList());
  }
  
  public BinaryList addThis(byte[] value)
  {
    add(value);
    return this;
  }
  
  public BinaryList copy()
  {
    return slice(0);
  }
  
  public byte[] first()
  {
    return BinaryValue.unwrap(this.getUntypedList().first());
  }
  
  /**
   * The Java list is wrapped as a generic list, converted to an untyped list, and then copied by
   * share.
   */
  public static BinaryList from(List<byte[]> list)
  {
    return share(new GenericList.OfBinary(list).toAnyList());
  }
  
  public byte[] get(int index)
  {
    return BinaryValue.unwrap(this.getUntypedList().get(index));
  }
  
  public boolean includes(byte[] value)
  {
    return indexOf(value) != -1;
  }
  
  public int indexOf(byte[] value)
  {
    return indexOf(value, 0);
  }
  
  public int indexOf(byte[] value, int startIndex)
  {
    return this.getUntypedList().indexOf(BinaryValue.of(value), startIndex);
  }
  
  public void insertAll(int index, BinaryList values)
  {
    this.getUntypedList().insertAll(index, values.getUntypedList());
  }
  
  public void insertAt(int index, byte[] value)
  {
    this.getUntypedList().insertAt(index, BinaryValue.of(value));
  }
  
  public Iterator<byte[]> iterator()
  {
    return toGeneric().iterator();
  }
  
  public byte[] last()
  {
    return BinaryValue.unwrap(this.getUntypedList().last());
  }
  
  public int lastIndexOf(byte[] value)
  {
    return lastIndexOf(value, Integer.MAX_VALUE);
  }
  
  public int lastIndexOf(byte[] value, int startIndex)
  {
    return this.getUntypedList().lastIndexOf(BinaryValue.of(value), startIndex);
  }
  
  public void set(int index, byte[] value)
  {
    this.getUntypedList().set(index, BinaryValue.of(value));
  }
  
  /**
   * Copies each BinaryValue element into a new list and skips any other item, then links the new
   * list to the source through shareWith, passing whether any item was skipped.
   */
  public static BinaryList share(ListBase list)
  {
    UntypedList untypedList = list.getUntypedList();
    int ct = untypedList.length();
    BinaryList share = new BinaryList(ct);
    boolean needsCastException = false;
    for (int i = 0; i < ct; i++)
    {
      Object item = untypedList.get(i);
      if (item instanceof BinaryValue)
        share.add(BinaryValue.unwrap(item));
      else
        needsCastException = true;
    }
    share.shareWith(list, needsCastException);
    return share;
  }
  
  public byte[] single()
  {
    return BinaryValue.unwrap(this.getUntypedList().single());
  }
  
  public BinaryList slice(int startIndex)
  {
    return slice(startIndex, Integer.MAX_VALUE);
  }
  
  public BinaryList slice(int startIndex, int endIndex)
  {
    UntypedList untypedList = this.getUntypedList();
    // Both bounds are normalized by the untyped list before the new list's capacity, endIndex
    // minus startIndex, is computed.
    startIndex = untypedList.startRange(startIndex);
    endIndex = untypedList.endRange(endIndex);
    BinaryList result = new BinaryList(endIndex - startIndex);
    result.getUntypedList().addRange(untypedList, startIndex, endIndex);
    return result;
  }
  
  public static BinaryList split(byte[] stringValue, byte[] splitValue)
  {
    return split(stringValue, splitValue, Integer.MAX_VALUE);
  }
  
  /**
   * Example: splitting {1,0,2} on {0} gives {1} and {2}; a leading separator, as in {0,1}, gives
   * an empty first piece. The loop runs at most limit minus one times, so limit 2 on {1,0,2,0,3}
   * gives {1} and {2,0,3}, and limit 1 returns the whole value unsplit.
   */
  public static BinaryList split(byte[] stringValue, byte[] splitValue, int limit)
  {
    BinaryList result = new BinaryList();
    int count = 0;
    int startIndex = 0;
    
    while (++count < limit)
    {
      int pos = BinaryFunction.indexOf(stringValue, splitValue, startIndex);
      
      if (pos == -1)
        break;
      
      result.add(BinaryFunction.slice(stringValue, startIndex, pos));
      startIndex = pos + splitValue.length;

      // A separator at the very end, as in {1,0}, returns {1} and an empty piece here, since the
      // remainder check below would add nothing.
      if (startIndex == stringValue.length && count < limit)
      {
        result.add(new byte[0]);
        return result;
      }
    }
    
    // Only a non-empty remainder is added, so an empty input with no separator found gives an
    // empty list.
    if (startIndex < stringValue.length)
      result.add(BinaryFunction.slice(stringValue, startIndex, stringValue.length));
    
    return result;
  }
  
  public static final BinaryList empty = new BinaryList(Integer.MIN_VALUE);
  
  public List<byte[]> toGeneric()
  {
    return new GenericList.OfBinary(this);
  }
}
