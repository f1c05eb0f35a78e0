/*
 * Growable list of arbitrary objects backed by an ArrayList, with index-checked access, stack and
 * queue style removal, clamped range operations and a merge sort. indexOf, lastIndexOf and sort()
 * use an Equality and a Comparer that only use() stores, while sortWith takes its comparer
 * directly. Range arguments pass through startRange and endRange: a negative value counts back
 * from the end, and every value is clamped into 0..length. get, set and removeAt throw
 * ListIndexException, and first, last, pop and shift throw EmptyListException on an empty list.
 */
package com.sap.xscript.core;

import java.util.ArrayList;

public class UntypedList
{
  // constructor
  public UntypedList(int capacity)
  {
    // create and initialize members
    _list = new ArrayList<>(IntMath.max(0, capacity));
  }

  public void add(Object value)
  {
    _list.add(value);
  }

  public void addAll(UntypedList others)
  {
    addRange(others, 0, others.length());
  }

  public void addNulls(int count)
  {
    for (int i = 0; i < count; ++i)
    {
      add(null);
    }
  }

  /**
   * Both bounds are clamped by the source list's own range rules. For example, addRange(x, -2,
   * 100) on a 5-item x appends x's items 3 and 4.
   */
  public void addRange(UntypedList others, int start, int end)
  {
    start = others.startRange(start);
    end = others.endRange(end);
    reserve(length() + (end - start));
    while (start < end)
    {
      add(others.get(start));
      ++start;
    }
  }

  public void clear()
  {
    _list.clear();
  }

  /**
   * Example with length 5: -2 gives 3, -9 gives 0, and 7 gives 5.
   */
  public int endRange(int value)
  {
    if (value < 0)
      return IntMath.max(0, length() + value);
    return IntMath.min(value, length());
  }

  public Object first()
  {
    if (length() == 0)
    {
      throw EmptyListException.withMessage("first");
    }
    return get(0);
  }

  public Object get(int position)
  {
    int length = length();
    if (position < 0 || position >= length)
    {
      throw ListIndexException.withMessage(
        CharBuffer.join3(CharBuffer.join2("get: index = ", IntFunction.toString(position)), ", length = ", IntFunction.toString(length)));
    }
    return _list.get(position);
  }

  /**
   * Reads the comparer stored by use(), passed through CheckProperty.isDefined under the name
   * UntypedList.my_comparer.
   */
  private Comparer getComparer()
  {
    return CheckProperty.isDefined(this, "UntypedList.my_comparer", my_comparer_);
  }

  private Equality getEquality()
  {
    return CheckProperty.isDefined(this, "UntypedList.my_equality", my_equality_);
  }

  public int indexOf(Object value)
  {
    return indexOf(value, 0);
  }

  /**
   * Scans forward from start with the stored Equality. A negative start on a non-empty list
   * reaches get and throws ListIndexException.
   */
  public int indexOf(Object value, int start)
  {
    Equality equal = getEquality();
    int i = start;
    int end = length();

    while (i < end)
    {
      if (equal.equal(value, get(i)))
      {
        return i;
      }
      ++i;
    }

    return -1;
  }

  /**
   * Builds a new backing list instead of shifting items in place. position is clamped like any
   * range, so -1 on [a,b,c] inserts the others before c.
   */
  public void insertAll(int position, UntypedList others)
  {
    int length = others.length();
    UntypedList result = new UntypedList(length() + length);
    result.addRange(this, 0, position);
    result.addAll(others);
    result.addRange(this, position, length());
    this._list = result._list;
  }

  /**
   * Goes straight to ArrayList.add, so a position outside 0..length throws the library's
   * IndexOutOfBoundsException rather than ListIndexException.
   */
  public void insertAt(int position, Object value)
  {
    _list.add(position, value);
  }

  public boolean isEmpty()
  {
    return length() == 0;
  }

  public boolean isMutable()
  {
    return true;
  }

  public Object last()
  {
    int last = length() - 1;
    if (last < 0)
    {
      throw EmptyListException.withMessage("last");
    }
    return get(last);
  }

  public int lastIndexOf(Object value)
  {
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  /**
   * Scans backwards starting just before start, so start is exclusive: with start 3 it checks
   * indices 2, 1 and 0. A start above length is capped, which is why the one-argument form passes
   * Integer.MAX_VALUE.
   */
  public int lastIndexOf(Object value, int start)
  {
    Equality equal = getEquality();
    int i = IntMath.min(start, length()) - 1;

    while (i >= 0)
    {
      if (equal.equal(value, get(i)))
      {
        return i;
      }
      --i;
    }

    return -1;
  }

  public int length()
  {
    return _list.size();
  }

  /**
   * Merges the sorted runs start..middle-1 and middle..limit (both inclusive) into the same
   * positions of buffer, then copies that span back. The <= 0 test takes the left item on ties, so
   * equal items keep their original order.
   */
  private void merge(UntypedList buffer, int start, int middle, int limit, Comparer compare)
  {
    // compute variables

    int last = middle - 1;
    // size is computed before start moves, because the copy-back loop needs the span's original
    // width.
    int size = limit - start + 1;

    // auxiliary variables

    Object itemA;
    Object itemB;
    int endA = last;

    // merge two sorted regions into one

    for (last = start; start <= endA && middle <= limit; ++last)
    {
      // get the items to compare

      itemA = get(start);
      itemB = get(middle);

      // if first one is smaller, then put it into the merged
      // region - if not, then put the second one into the
      // merged region

      if (compare.compare(itemA, itemB) <= 0)
      {
        buffer.set(last, itemA);
        ++start;
      }
      else
      {
        buffer.set(last, itemB);
        ++middle;
      }
    }

    // copy the contents of the first sorted region into the
    // merged region

    while (start <= endA)
    {
      buffer.set(last, get(start));
      ++last;
      ++start;
    }

    // copy the contents of the second sorted region into the
    // merged region

    while (middle <= limit)
    {
      buffer.set(last, get(middle));
      ++last;
      ++middle;
    }

    // copy back the merged and sorted items to the source array

    for (middle = 0; middle < size; ++middle)
    {
      set(limit, buffer.get(limit));
      --limit;
    }
  }

  /**
   * Recursive top-down sort of the inclusive range first..last. For 0..4 the halves are 0..2 and
   * 3..4, which merge then joins; a range of one item or an empty range returns at once.
   */
  private void mergeSort(UntypedList buffer, int first, int last, Comparer compare)
  {
    // check and compute variables

    int middle;

    if (first < last)
    {
      // compute variables

      middle = (first + last) / 2;

      // sort region with lower indices

      mergeSort(buffer, first, middle, compare);

      // sort region with higher indices

      ++middle;
      mergeSort(buffer, middle, last, compare);

      // merge regions

      merge(buffer, first, middle, last, compare);
    }
  }

  public Object pop()
  {
    int last = length();
    if (last == 0)
    {
      throw EmptyListException.withMessage("pop");
    }
    --last;
    Object result = get(last);

    removeAt(last);

    return result;
  }

  /**
   * Returns the length after appending, e.g. 3 when pushing onto a 2-item list.
   */
  public int push(Object item)
  {
    add(item);
    return length();
  }

  public void removeAt(int index)
  {
    int length = length();
    if (index < 0 || index >= length)
    {
      throw ListIndexException.withMessage(
        CharBuffer.join3(CharBuffer.join2("removeAt: index = ", IntFunction.toString(index)), ", length = ", IntFunction.toString(length)));
    }
    _list.remove(index);
  }

  public void removeFirst()
  {
    removeAt(0);
  }

  /**
   * On an empty list this calls removeAt(-1), which throws ListIndexException.
   */
  public void removeLast()
  {
    removeAt(length() - 1);
  }

  /**
   * Bounds are clamped first. If start still exceeds end, subList throws IllegalArgumentException.
   */
  public void removeRange(int start, int end)
  {
    start = startRange(start);
    end = endRange(end);
    _list.subList(start, end).clear();
  }

  public void reserve(int size)
  {
    _list.ensureCapacity(size);
  }

  /**
   * Swaps mirrored pairs up to length/2. With 5 items it swaps 0 with 4 and 1 with 3, and leaves
   * index 2 in place.
   */
  public void reverse()
  {
    Object buffer;
    int endIndex = length();
    int startIndex = 0;
    int last = endIndex / 2;

    while (startIndex < last)
    {
      --endIndex;
      buffer = get(startIndex);
      set(startIndex, get(endIndex));
      set(endIndex, buffer);
      ++startIndex;
    }
  }

  public void set(int position, Object value)
  {
    int length = length();
    if (position < 0 || position >= length)
    {
      throw ListIndexException.withMessage(
        CharBuffer.join3(CharBuffer.join2("set: index = ", IntFunction.toString(position)), ", length = ", IntFunction.toString(length)));
    }
    _list.ensureCapacity(position + 1);
    _list.set(position, value);
  }

  private void setComparer(Comparer value)
  {
    my_comparer_ = value;
  }

  private void setEquality(Equality value)
  {
    my_equality_ = value;
  }

  public Object shift()
  {
    if (length() == 0)
    {
      throw EmptyListException.withMessage("shift");
    }
    Object result = get(0);

    removeAt(0);

    return result;
  }

  /**
   * Throws NotUniqueException both for an empty list and for one holding two or more items.
   */
  public Object single()
  {
    int length = length();
    if (length != 1)
    {
      throw NotUniqueException.withMessage(
        CharBuffer.join2(CharBuffer.join2("single: found ", IntFunction.toString(length)), " items"));
    }
    return first();
  }

  public UntypedList slice(int start, int end)
  {
    start = startRange(start);
    end = endRange(end);
    UntypedList result = new UntypedList(end - start);
    result.addRange(this, start, end);
    return result;
  }

  public void sort()
  {
    sortWith(getComparer());
  }

  /**
   * The buffer is pre-filled with length nulls because merge writes into it by index through set,
   * which rejects positions at or beyond its length. An empty list calls mergeSort(0, -1), which
   * does nothing.
   */
  public void sortWith(Comparer compare)
  {
    int length = length();
    UntypedList buffer = new UntypedList(length);
    buffer.addNulls(length);
    mergeSort(buffer, 0, length - 1, compare);
  }

  /**
   * Same clamping as endRange, so with length 5, -2 gives 3 and 7 gives 5.
   */
  public int startRange(int value)
  {
    if (value < 0)
      return IntMath.max(0, length() + value);
    return IntMath.min(value, length());
  }

  /**
   * Renders each item through NullableObject.toJSON, separated by commas with no spaces, inside
   * square brackets.
   */
  public String toString()
  {
    CharBuffer res = new CharBuffer();
    res.add('[');
    int length = this.length();
    for (int i = 0; i < length; i++)
    {
      if (i != 0)
        res.add(',');
      res.append(NullableObject.toJSON(this.get(i)));
    }
    res.add(']');
    return res.toString();
  }

  /**
   * The only place the comparer and equality used by sort, indexOf and lastIndexOf are installed.
   */
  public void use(Comparer compare, Equality equal)
  {
    setComparer(compare);
    setEquality(equal);
  }

  /**
   * Backing storage; insertAll swaps in a new instance.
   */
  private ArrayList<Object> _list;
  private Comparer my_comparer_;
  private Equality my_equality_;
}
