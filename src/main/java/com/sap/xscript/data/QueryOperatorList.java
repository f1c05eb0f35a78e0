/*
 * Typed list of QueryOperator kept in the untyped storage of ListBase. Reads cast each element
 * back through Any_as_data_QueryOperator, and writes go straight to the untyped list. Conversion
 * to and from java.util.List runs through GenericList, and share builds a typed list that keeps
 * only QueryOperator elements.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

public class QueryOperatorList
  extends ListBase
  implements Iterable<QueryOperator>
{

  /**
   * Shared instance created with Integer.MIN_VALUE as its capacity rather than a real size.
   */
  public static final QueryOperatorList empty = new QueryOperatorList(Integer.MIN_VALUE);

  public QueryOperatorList() {
    this(4);
  }

  public QueryOperatorList(int capacity) {
    super(capacity);
  }

  public void add(QueryOperator value) {
    getUntypedList().add(value);
  }

  public void addAll(QueryOperatorList values) {
    getUntypedList().addAll(values.getUntypedList());
  }

  public QueryOperatorList addThis(QueryOperator value) {
    add(value);
    return this;
  }

  public QueryOperatorList copy() {
    // Full copy through slice(0). Its end bound of Integer.MAX_VALUE is passed through endRange
    // like any other bound.
    return slice(0);
  }

  public QueryOperator first() {
    return Any_as_data_QueryOperator.cast(getUntypedList().first());
  }

  /**
   * Wraps the Java list in a GenericList, converts it to untyped form, and hands it to share.
   */
  public static QueryOperatorList from(List<QueryOperator> values) {
    return share(new GenericList<QueryOperator>(values).toAnyList());
  }

  public QueryOperator get(int index) {
    return Any_as_data_QueryOperator.cast(getUntypedList().get(index));
  }

  public boolean includes(QueryOperator value) {
    return indexOf(value) != -1;
  }

  public int indexOf(QueryOperator value) {
    return indexOf(value, 0);
  }

  public int indexOf(QueryOperator value, int startIndex) {
    return getUntypedList().indexOf(value, startIndex);
  }

  public void insertAll(int at, QueryOperatorList values) {
    getUntypedList().insertAll(at, values.getUntypedList());
  }

  public void insertAt(int at, QueryOperator value) {
    getUntypedList().insertAt(at, value);
  }

  /**
   * Builds a fresh GenericList view on every call and iterates over that view.
   */
  public Iterator<QueryOperator> iterator() {
    return toGeneric().iterator();
  }

  public QueryOperator last() {
    return Any_as_data_QueryOperator.cast(getUntypedList().last());
  }

  public int lastIndexOf(QueryOperator value) {
    return lastIndexOf(value, Integer.MAX_VALUE);
  }

  public int lastIndexOf(QueryOperator value, int startIndex) {
    return getUntypedList().lastIndexOf(value, startIndex);
  }

  public void set(int index, QueryOperator value) {
    getUntypedList().set(index, value);
  }

  /**
   * Copies only elements that are QueryOperator instances into a new list sized for the whole
   * source. Any other element is skipped and sets the conversion flag. For [opA, "x"], the result
   * holds only opA, and shareWith receives true.
   */
  public static QueryOperatorList share(ListBase values) {
    UntypedList list1 = values.getUntypedList();
    int length = list1.length();
    QueryOperatorList result = new QueryOperatorList(length);
    boolean shouldConvertToImmutable = false;
    for (int i = 0; i < length; i++) {
      Object t = list1.get(i);
      if (t instanceof QueryOperator) {
        result.add((QueryOperator) t);
      } else {
        shouldConvertToImmutable = true;
      }
    }
    result.shareWith(values, shouldConvertToImmutable);
    return result;
  }

  public QueryOperator single() {
    return Any_as_data_QueryOperator.cast(getUntypedList().single());
  }

  public QueryOperatorList slice(int from) {
    return slice(from, Integer.MAX_VALUE);
  }

  /**
   * Both bounds pass through startRange and endRange, and the new list is sized to their
   * difference. With in-range bounds, slice(2, 5) on a ten-item list gets capacity 3 and holds
   * elements 2 through 4.
   */
  public QueryOperatorList slice(int from, int until) {
    UntypedList list1 = getUntypedList();
    int canonicalFrom = list1.startRange(from);
    int canonicalUntil = list1.endRange(until);
    QueryOperatorList results = new QueryOperatorList(canonicalUntil - canonicalFrom);
    results.getUntypedList().addRange(list1, canonicalFrom, canonicalUntil);
    return results;
  }

  public List<QueryOperator> toGeneric() {
    return new GenericList<QueryOperator>(this);
  }
}
