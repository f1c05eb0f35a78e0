package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * LocalDateList is a data structure with a list of local date values. Element indices start at zero.
 * Instances are mutable.
 *
 */
public class LocalDateList extends ListBase implements Iterable<LocalDate>
{
  public LocalDateList()
  {
    this(4);
  }

  public LocalDateList(final int capacity)
  {
    super(capacity);
  }

  /**
   * Appends (or "pushes") an element to the end of this local date list.
   *
   * @param element is a local date value.
   */
  public void add(final LocalDate element)
  {
    super.getUntypedList().add(element);
  }

  /**
   * Appends (or "pushes") the elements of the source local date list to this list.
   *
   * <p>Routine can be called as member function call this.addAll(sourceList).</p>
   *
   * @param sourceList is a local date list.
   */
  public void addAll(final LocalDateList sourceList)
  {
    super.getUntypedList().addAll(sourceList.getUntypedList());
  }

  public LocalDateList addThis(final LocalDate element)
  {
    this.add(element);
    return this;
  }

  /**
   * Copies this local date list.
   *
   * <p>Routine can be called as member function call this.copy().</p>
   *
   * @return A clone of this local date list.
   */
  public LocalDateList copy()
  {
    return this.slice(0);
  }

  public LocalDate first()
  {
    return Any_as_data_LocalDate.cast(super.getUntypedList().first());
  }

  /**
   * The list is wrapped and then passed through share, so its elements are taken over as local
   * date values.
   */
  public static LocalDateList from(final List<LocalDate> list)
  {
    return LocalDateList.share((new GenericList<LocalDate>(list)).toAnyList());
  }

  /**
   * Returns the local date value at the given index.
   *
   * <p>The routine can be used as postfix operator get_.</p>
   *
   * @param pos in an Int value, the position of the date value in the list.
   * @return A local date value.
   */
  public LocalDate get(final int pos)
  {
    return Any_as_data_LocalDate.cast(super.getUntypedList().get(pos));
  }

  /**
   * Returns whether this local date list includes the given local date value.
   *
   * <p>Routine can be called as member function call this.includes(part).</p>
   *
   * @param part is a local date value.
   * @return A Boolean value indicating whether this local date list includes the given local date value.
   */
  public boolean includes(final LocalDate part)
  {
    return this.indexOf(part) != -1;
  }

  /**
   * Returns the index of the first occurrence of the given local date value in this local date list,
   * -1 if the value is not found.
   *
   * <p>Routine can be called as member function call this.indexOf(part).</p>
   *
   * @param part is a local date value.
   * @return An Int value for the index of the first occurrence of the given local date value, -1 if not found.
   */
  public int indexOf(final LocalDate part)
  {
    return this.indexOf(part, 0);
  }

  public int indexOf(final LocalDate part, final int start)
  {
    return super.getUntypedList().indexOf(part, start);
  }

  /**
   * Inserts all local date values from the source list at a given position in this list.
   *
   * <p>Routine can be called as member function call this.insertAll(pos, sourceList).</p>
   *
   * @param pos is an Int value, the index in this list at which to insert.
   * @param sourceList is a local date list.
   */
  public void insertAll(final int pos, final LocalDateList sourceList)
  {
    super.getUntypedList().insertAll(pos, sourceList.getUntypedList());
  }

  /**
   * Inserts a local date value at the specified position in this local date list.
   *
   * <p>Routine can be called as member function call this.insertAt(pos, element).</p>
   *
   * @param pos is an Int value, the index in this list at which to insert.
   * @param element is a local date value.
   */
  public void insertAt(final int pos, final LocalDate element)
  {
    super.getUntypedList().insertAt(pos, element);
  }

  @Override
  public Iterator<LocalDate> iterator()
  {
    return toGeneric().iterator();
  }

  public LocalDate last()
  {
    return Any_as_data_LocalDate.cast(super.getUntypedList().last());
  }

  /**
   * Returns the index of the last occurrence of the given local date value in this local date list,
   * -1 if the value is not found.
   *
   * <p>Routine can be called as member function call this.lastIndexOf(part).</p>
   *
   * @param part is a local date value.
   * @return An Int value for the index of the last occurrence of the given local date value, -1 if not found.
   */
  public int lastIndexOf(final LocalDate part)
  {
    // Integer.MAX_VALUE as the end bound lets the search begin from the last element.
    return this.lastIndexOf(part, Integer.MAX_VALUE);
  }

  public int lastIndexOf(final LocalDate part, final int end)
  {
    return super.getUntypedList().lastIndexOf(part, end);
  }

  /**
   * Replaces the local date value at the specified position in this local date list with the given element.
   *
   * <p>Routine can be called as member function call this.set(pos, element).</p>
   *
   * @param pos is an Int value, the index of the element to be set.
   * @param element is a local date value.
   */
  public void set(final int pos, final LocalDate element)
  {
    super.getUntypedList().set(pos, element);
  }

  public static LocalDateList share(final ListBase value)
  {
    // Copies the elements that are already LocalDate instances into a typed buffer; any other
    // element sets the flag passed on to shareWith.
    final UntypedList untyped = value.getUntypedList();
    final int length = untyped.length();
    final LocalDateList buffer = new LocalDateList(length);
    boolean required = false;
    for (int i = 0; i < length; ++i) {
      final Object element = untyped.get(i);
      if (element instanceof LocalDate) {
        buffer.add((LocalDate)element);
      }
      else {
        required = true;
      }
    }
    // The buffer is tied to the source list, with the flag recording whether some elements were
    // not LocalDate instances.
    buffer.shareWith(value, required);
    return buffer;
  }

  public LocalDate single()
  {
    return Any_as_data_LocalDate.cast(super.getUntypedList().single());
  }

  /**
   * Returns a partial copy of this local date list as a slice of the elements from the start index
   * to the end of the list.
   *
   * <p>Routine can be called as member function call this.slice(start).</p>
   *
   * @param start is an Int value, the index of the first element of the list slice.
   * @return A copy of a portion of this local date list.
   */
  public LocalDateList slice(final int start)
  {
    return this.slice(start, Integer.MAX_VALUE);
  }

  /**
   * Start and end are first clamped to the source list's range, so out-of-range bounds give a
   * shorter slice instead of failing.
   */
  public LocalDateList slice(final int start, final int end)
  {
    final UntypedList source_list = super.getUntypedList();
    final int source_start = source_list.startRange(start);
    final int source_end = source_list.endRange(end);
    // The capacity is set to the clamped slice length, so the copy never has to grow.
    final LocalDateList target_list = new LocalDateList(source_end - source_start);
    target_list.getUntypedList().addRange(source_list, source_start, source_end);
    return target_list;
  }

  public List<LocalDate> toGeneric()
  {
    return new GenericList<LocalDate>(this);
  }

  /**
   * Shared empty instance created with the capacity Integer.MIN_VALUE.
   */
  public static final LocalDateList empty = new LocalDateList(Integer.MIN_VALUE);
}
