/*
 * Holds Parameter objects in the untyped list inherited from ListBase. Each element read back is
 * cast through Any_as_data_Parameter. Writes go straight to getUntypedList(), while copy, slice,
 * from and share each build a new ParameterList. The with and parameter methods append a newly
 * built name/value Parameter and return this, so calls can be chained.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class ParameterList extends ListBase implements Iterable<Parameter>
{
  public ParameterList()
  {
    this(4);
  }

  public ParameterList(int capacity)
  {
    super(capacity);
  }

  /**
   * Shared instance built with Integer.MIN_VALUE instead of a real capacity; the constructor hands
   * that value to ListBase unchanged.
   */
  public static final ParameterList empty = new ParameterList(Integer.MIN_VALUE);

  public void add(final Parameter value)
  {
    getUntypedList().add(value);
  }

  public void addAll(final ParameterList values)
  {
    getUntypedList().addAll(values.getUntypedList());
  }

  public ParameterList addThis(final Parameter value)
  {
    add(value);
    return this;
  }

  public ParameterList copy()
  {
    // Slicing from 0 with the default end of Integer.MAX_VALUE gives a new list over the full
    // range that endRange allows.
    return slice(0);
  }

  public Parameter first()
  {
    return Any_as_data_Parameter.cast(getUntypedList().first());
  }

  public static ParameterList from(final List<Parameter> list)
  {
    // Wraps the java.util.List in GenericList, turns it into an untyped list and passes it to
    // share, so only Parameter items are kept.
    return share(new GenericList<Parameter>(list).toAnyList());
  }

  public Parameter get(final int index)
  {
    return Any_as_data_Parameter.cast(getUntypedList().get(index));
  }

  public boolean includes(final Parameter value)
  {
    // indexOf reports absence as -1, so any other result means the value is present.
    return indexOf(value) != -1;
  }

  public int indexOf(final Parameter value)
  {
    return indexOf(value, 0);
  }

  public int indexOf(final Parameter value, final int start)
  {
    return getUntypedList().indexOf(value, start);
  }

  public void insertAll(final int index, final ParameterList values)
  {
    getUntypedList().insertAll(index, values.getUntypedList());
  }

  public void insertAt(final int index, final Parameter value)
  {
    getUntypedList().insertAt(index, value);
  }

  public Iterator<Parameter> iterator()
  {
    return toGeneric().iterator();
  }

  public Parameter last()
  {
    return Any_as_data_Parameter.cast(getUntypedList().last());
  }

  public int lastIndexOf(final Parameter value)
  {
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  public int lastIndexOf(final Parameter value, final int start)
  {
    return getUntypedList().lastIndexOf(value, start);
  }

  public ParameterList parameter(final String name, DataValue value)
  {
    // Alias for with: same append, same returned list.
    return with(name, value);
  }

  public void set(final int index, final Parameter value)
  {
    getUntypedList().set(index, value);
  }

  public static ParameterList share(final ListBase list)
  {
    // Copies each Parameter item into a new list sized to the source length; other items are
    // skipped and set unshared, which goes to shareWith with the source. For a source of three
    // items where the middle one is not a Parameter, the result holds two items and unshared is
    // true.
    final UntypedList sourceList = list.getUntypedList();
    final int n = sourceList.length();
    final ParameterList targetList = new ParameterList(n);

    boolean unshared = false;

    for (int i = 0; i < n; i++)
    {
      final Object item = sourceList.get(i);

      if (item instanceof Parameter)
      {
        targetList.add((Parameter) item);
      }
      else
      {
        unshared = true;
      }
    }

    targetList.shareWith(list, unshared);

    return targetList;
  }

  public Parameter single()
  {
    return Any_as_data_Parameter.cast(getUntypedList().single());
  }

  public ParameterList slice(final int start)
  {
    return slice(start, Integer.MAX_VALUE);
  }

  public ParameterList slice(final int start, final int end)
  {
    final UntypedList sourceList = getUntypedList();
    // Both bounds go through the source list's startRange and endRange, and the target capacity is
    // the resulting e - s.
    final int s = sourceList.startRange(start);
    final int e = sourceList.endRange(end);
    final ParameterList targetList = new ParameterList(e - s);

    targetList.getUntypedList().addRange(sourceList, s, e);

    return targetList;
  }

  public List<Parameter> toGeneric()
  {
    return new GenericList<Parameter>(this);
  }

  public ParameterList with(final String name, final DataValue value)
  {
    // newParameter builds a fresh Parameter on every call, so a name already in the list is
    // appended again, not replaced.
    add(newParameter(name, value));
    return this;
  }

// Extensions.

  private static Parameter newParameter(String name, DataValue value)
  {
    Parameter parameter = new Parameter();
    parameter.setName(name);
    parameter.setValue(value);
    return parameter;
  }
}
