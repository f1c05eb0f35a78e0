/*
 * A typed list of object entries built on the untyped list of ListBase. Each method fetches
 * getUntypedList, delegates to it and casts results back to JsonObject_Entry. It holds both the
 * ordered properties the optimized reader collects and the snapshot that JsonObject.entries
 * builds. Conversions to and from java.util lists go through GenericList.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

public class JsonObject_EntryList extends ListBase implements Iterable<JsonObject_Entry> {
  /**
   * Shared sentinel built with the Integer.MIN_VALUE capacity. readElement compares against it by
   * identity and creates a fresh list rather than adding to it.
   */
  public static final JsonObject_EntryList empty = new JsonObject_EntryList(Integer.MIN_VALUE);

  /**
   * The default initial capacity is 4.
   */
  public JsonObject_EntryList() {
    this(4);
  }

  public JsonObject_EntryList(int minimumCapacity) {
    super(minimumCapacity);
  }

  public void add(JsonObject_Entry value) {
    final UntypedList _untyped = this.getUntypedList();
    _untyped.add(value);
  }

  public void addAll(JsonObject_EntryList other) {
    final UntypedList _untyped = this.getUntypedList();
    _untyped.addAll(other.getUntypedList());
  }

  public JsonObject_EntryList addThis(JsonObject_Entry value) {
    this.add(value);
    return this;
  }

  /**
   * slice(0) passes Integer.MAX_VALUE as the end, so the copy spans from the first entry to the
   * end of the list.
   */
  public JsonObject_EntryList copy() {
    return this.slice(0);
  }

  public JsonObject_Entry first() {
    final UntypedList _untyped = this.getUntypedList();
    final Object result = _untyped.first();
    return Any_as_json_JsonObject_Entry.cast(result);
  }

  /**
   * Wraps the java list in a GenericList, converts it to a ListBase and hands it to share.
   */
  public static JsonObject_EntryList from(List<JsonObject_Entry> value) {
    GenericList<JsonObject_Entry> list;
    list = new GenericList<JsonObject_Entry>(value);
    final ListBase untyped = list.toAnyList();
    return JsonObject_EntryList.share(untyped);
  }

  public JsonObject_Entry get(int index) {
    final UntypedList _untyped = this.getUntypedList();
    final Object result = _untyped.get(index);
    return Any_as_json_JsonObject_Entry.cast(result);
  }

  public boolean includes(JsonObject_Entry item) {
    final int index = this.indexOf(item);
    return index != -1;
  }

  public int indexOf(JsonObject_Entry item) {
    return this.indexOf(item, 0);
  }

  public int indexOf(JsonObject_Entry item, int fromIndex) {
    final UntypedList _untyped = this.getUntypedList();
    return _untyped.indexOf(item, fromIndex);
  }

  public void insertAll(int index, JsonObject_EntryList items) {
    final UntypedList _untyped = this.getUntypedList();
    _untyped.insertAll(index, items.getUntypedList());
  }

  public void insertAt(int index, JsonObject_Entry item) {
    final UntypedList _untyped = this.getUntypedList();
    _untyped.insertAt(index, item);
  }

  /**
   * Each call builds a new GenericList over this list through toGeneric and iterates over that.
   */
  public Iterator<JsonObject_Entry> iterator() {
    final List<JsonObject_Entry> generic = this.toGeneric();
    return generic.iterator();
  }

  public JsonObject_Entry last() {
    final UntypedList _untyped = this.getUntypedList();
    final Object result = _untyped.last();
    return Any_as_json_JsonObject_Entry.cast(result);
  }

  /**
   * Passes Integer.MAX_VALUE as fromIndex, so the search is not limited to any earlier position.
   */
  public int lastIndexOf(JsonObject_Entry item) {
    return this.lastIndexOf(item, Integer.MAX_VALUE);
  }

  public int lastIndexOf(JsonObject_Entry item, int fromIndex) {
    final UntypedList _untyped = this.getUntypedList();
    return _untyped.lastIndexOf(item, fromIndex);
  }

  public void set(int index, JsonObject_Entry value) {
    final UntypedList _untyped = this.getUntypedList();
    _untyped.set(index, value);
  }

  /**
   * Copies only the items that are JsonObject_Entry instances into a new list, created with the
   * source length as its capacity. If any item is of another type, discardUnderlying becomes true
   * before shareWith links the result to items. For example, three items with one string among
   * them give a list of two entries and a true flag.
   */
  public static JsonObject_EntryList share(ListBase items) {
    final UntypedList _untyped = items.getUntypedList();
    boolean discardUnderlying = false;
    final int length = _untyped.length();
    final JsonObject_EntryList result = new JsonObject_EntryList(length);
    int i = 0;
    while (i < length) {
      final Object variableResult = _untyped.get(i);
      if (variableResult instanceof JsonObject_Entry) {
        result.add((JsonObject_Entry) variableResult);
      } else {
        discardUnderlying = true;
      }
      i += 1;
    }
    result.shareWith(items, discardUnderlying);
    return result;
  }

  public JsonObject_Entry single() {
    final UntypedList _untyped = this.getUntypedList();
    final Object result = _untyped.single();
    return Any_as_json_JsonObject_Entry.cast(result);
  }

  public JsonObject_EntryList slice(int start) {
    return this.slice(start, Integer.MAX_VALUE);
  }

  /**
   * startRange and endRange first turn the requested bounds into positions. The result is sized to
   * their difference and filled with that range through addRange.
   */
  public JsonObject_EntryList slice(int start, int end) {
    final UntypedList _untyped = this.getUntypedList();
    int first = _untyped.startRange(start);
    int last = _untyped.endRange(end);
    int memberCount = last - first;

    final JsonObject_EntryList result = new JsonObject_EntryList(memberCount);
    final UntypedList resultList = result.getUntypedList();
    resultList.addRange(_untyped, first, last);
    return result;
  }

  public List<JsonObject_Entry> toGeneric() {
    return new GenericList<JsonObject_Entry>(this);
  }
}
