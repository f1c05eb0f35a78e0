/*
 * Typed list of QueryOperatorMap_Entry, the element type returned by QueryOperatorMap.entries,
 * kept in ListBase's untyped storage. Every read casts back through
 * Any_as_data_QueryOperatorMap_Entry, while writes add or set the raw entry. Copying goes through
 * slice, which normalizes its bounds with startRange and endRange before copying the range.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class QueryOperatorMap_EntryList
  extends ListBase
  implements Iterable<QueryOperatorMap_Entry>
{

  /**
   * Shared instance whose capacity is Integer.MIN_VALUE, not a real size.
   */
  public static final QueryOperatorMap_EntryList empty = new QueryOperatorMap_EntryList(Integer.MIN_VALUE);

  public QueryOperatorMap_EntryList() {
    this(4);
  }

  public QueryOperatorMap_EntryList(int capacity) {
    super(capacity);
  }

  public void add(QueryOperatorMap_Entry value) {
    getUntypedList().add(value);
  }

  public void addAll(QueryOperatorMap_EntryList values) {
    getUntypedList().addAll(values.getUntypedList());
  }

  public QueryOperatorMap_EntryList addThis(QueryOperatorMap_Entry value) {
    add(value);
    return this;
  }

  public QueryOperatorMap_EntryList copy() {
    return slice(0);
  }

  public QueryOperatorMap_Entry first() {
    return Any_as_data_QueryOperatorMap_Entry.cast(getUntypedList().first());
  }

  /**
   * Turns a Java list into untyped form through GenericList, then lets share pick out the entries.
   */
  public static QueryOperatorMap_EntryList from(List<QueryOperatorMap_Entry> values) {
    return share(new GenericList<QueryOperatorMap_Entry>(values).toAnyList());
  }

  public QueryOperatorMap_Entry get(int index) {
    return Any_as_data_QueryOperatorMap_Entry.cast(getUntypedList().get(index));
  }

  /**
   * Membership test built on indexOf from position 0, where -1 means absent.
   */
  public boolean includes(QueryOperatorMap_Entry value) {
    return indexOf(value) != -1;
  }

  public int indexOf(QueryOperatorMap_Entry value) {
    return indexOf(value, 0);
  }

  public int indexOf(QueryOperatorMap_Entry value, int startIndex) {
    return getUntypedList().indexOf(value, startIndex);
  }

  public void insertAll(int at, QueryOperatorMap_EntryList values) {
    getUntypedList().insertAll(at, values.getUntypedList());
  }

  public void insertAt(int at, QueryOperatorMap_Entry value) {
    getUntypedList().insertAt(at, value);
  }

  /**
   * Iterates through a new GenericList view created for each call.
   */
  public Iterator<QueryOperatorMap_Entry> iterator() {
    return toGeneric().iterator();
  }

  public QueryOperatorMap_Entry last() {
    return Any_as_data_QueryOperatorMap_Entry.cast(getUntypedList().last());
  }

  /**
   * Begins the backward search at Integer.MAX_VALUE and leaves it to the untyped list to handle a
   * start beyond the last element.
   */
  public int lastIndexOf(QueryOperatorMap_Entry value) {
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  public int lastIndexOf(QueryOperatorMap_Entry value, int startIndex) {
    return getUntypedList().lastIndexOf(value, startIndex);
  }

  public void set(int index, QueryOperatorMap_Entry value) {
    getUntypedList().set(index, value);
  }

  /**
   * Builds a typed copy of any ListBase. Entries are added in their original order; anything else
   * is dropped and sets shouldConvertToImmutable. shareWith then receives that flag together with
   * the source list.
   */
  public static QueryOperatorMap_EntryList share(ListBase values) {
    UntypedList list1 = values.getUntypedList();
    int length = list1.length();
    QueryOperatorMap_EntryList result = new QueryOperatorMap_EntryList(length);
    boolean shouldConvertToImmutable = false;
    for (int i = 0; i < length; i++) {
      Object t = list1.get(i);
      if (t instanceof QueryOperatorMap_Entry) {
        result.add((QueryOperatorMap_Entry) t);
      } else {
        shouldConvertToImmutable = true;
      }
    }
    result.shareWith(values, shouldConvertToImmutable);
    return result;
  }

  public QueryOperatorMap_Entry single() {
    return Any_as_data_QueryOperatorMap_Entry.cast(getUntypedList().single());
  }

  public QueryOperatorMap_EntryList slice(int from) {
    return slice(from, Integer.MAX_VALUE);
  }

  /**
   * Copies the range from..until after canonicalizing both bounds. Capacity is the difference
   * between them, so copy(), which is slice(0), sizes its result to the whole list.
   */
  public QueryOperatorMap_EntryList slice(int from, int until) {
    UntypedList list1 = getUntypedList();
    int canonicalFrom = list1.startRange(from);
    int canonicalUntil = list1.endRange(until);
    QueryOperatorMap_EntryList results = new QueryOperatorMap_EntryList(canonicalUntil - canonicalFrom);
    results.getUntypedList().addRange(list1, canonicalFrom, canonicalUntil);
    return results;
  }

  public List<QueryOperatorMap_Entry> toGeneric() {
    return new GenericList<QueryOperatorMap_Entry>(this);
  }
}
