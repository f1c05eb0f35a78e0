/*
 * Stores PathAnnotations in the untyped list inherited from ListBase. Each element read back is
 * cast through Any_as_data_PathAnnotations. Mutators write straight to getUntypedList(), while
 * copy, slice, from and share each return a new PathAnnotationsList. PathAnnotationsMap.values
 * fills one of these by copying the map's values into its untyped list.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class PathAnnotationsList extends ListBase implements Iterable<PathAnnotations>
{
  public PathAnnotationsList()
  {
    this(4);
  }

  public PathAnnotationsList(int capacity)
  {
    super(capacity);
  }

  /**
   * Created with Integer.MIN_VALUE as its capacity, which reaches ListBase unchanged.
   */
  public static final PathAnnotationsList empty = new PathAnnotationsList(Integer.MIN_VALUE);

  public void add(final PathAnnotations value)
  {
    getUntypedList().add(value);
  }

  public void addAll(final PathAnnotationsList values)
  {
    getUntypedList().addAll(values.getUntypedList());
  }

  public PathAnnotationsList addThis(final PathAnnotations value)
  {
    add(value);
    return this;
  }

  public PathAnnotationsList copy()
  {
    return slice(0);
  }

  public PathAnnotations first()
  {
    return Any_as_data_PathAnnotations.cast(getUntypedList().first());
  }

  public static PathAnnotationsList from(final List<PathAnnotations> list)
  {
    // Converts the java.util.List to an untyped list through GenericList and passes it to share.
    return share(new GenericList<PathAnnotations>(list).toAnyList());
  }

  public PathAnnotations get(final int index)
  {
    return Any_as_data_PathAnnotations.cast(getUntypedList().get(index));
  }

  public boolean includes(final PathAnnotations value)
  {
    return indexOf(value) != -1;
  }

  public int indexOf(final PathAnnotations value)
  {
    return indexOf(value, 0);
  }

  public int indexOf(final PathAnnotations value, final int start)
  {
    return getUntypedList().indexOf(value, start);
  }

  public void insertAll(final int index, final PathAnnotationsList values)
  {
    getUntypedList().insertAll(index, values.getUntypedList());
  }

  public void insertAt(final int index, final PathAnnotations value)
  {
    getUntypedList().insertAt(index, value);
  }

  public Iterator<PathAnnotations> iterator()
  {
    // Iteration goes through a new GenericList wrapper that toGeneric builds on each call.
    return toGeneric().iterator();
  }

  public PathAnnotations last()
  {
    return Any_as_data_PathAnnotations.cast(getUntypedList().last());
  }

  public int lastIndexOf(final PathAnnotations value)
  {
    // Integer.MAX_VALUE as the start lets the backward search cover the whole list.
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  public int lastIndexOf(final PathAnnotations value, final int start)
  {
    return getUntypedList().lastIndexOf(value, start);
  }

  public void set(final int index, final PathAnnotations value)
  {
    getUntypedList().set(index, value);
  }

  public static PathAnnotationsList share(final ListBase list)
  {
    // Only PathAnnotations items are copied; any other item is left out and sets unshared, which
    // is passed with the source to shareWith. For a source of [a, x, b] where x is not a
    // PathAnnotations, the result holds [a, b] and unshared is true.
    final UntypedList sourceList = list.getUntypedList();
    final int n = sourceList.length();
    final PathAnnotationsList targetList = new PathAnnotationsList(n);

    boolean unshared = false;

    for (int i = 0; i < n; i++)
    {
      final Object item = sourceList.get(i);

      if (item instanceof PathAnnotations)
      {
        targetList.add((PathAnnotations) item);
      }
      else
      {
        unshared = true;
      }
    }

    targetList.shareWith(list, unshared);

    return targetList;
  }

  public PathAnnotations single()
  {
    return Any_as_data_PathAnnotations.cast(getUntypedList().single());
  }

  public PathAnnotationsList slice(final int start)
  {
    return slice(start, Integer.MAX_VALUE);
  }

  public PathAnnotationsList slice(final int start, final int end)
  {
    final UntypedList sourceList = getUntypedList();
    final int s = sourceList.startRange(start);
    final int e = sourceList.endRange(end);
    // Capacity is e - s, computed after startRange and endRange have adjusted the requested
    // bounds.
    final PathAnnotationsList targetList = new PathAnnotationsList(e - s);

    targetList.getUntypedList().addRange(sourceList, s, e);

    return targetList;
  }

  public List<PathAnnotations> toGeneric()
  {
    return new GenericList<PathAnnotations>(this);
  }
}
