/*
 * String-keyed map of QueryOperator kept in a MapFromString, with each read cast back through
 * Any_as_data_QueryOperator. QueryOperator uses one instance to resolve operator names. The shared
 * empty instance holds an EmptyMapFromString instead. entries, keys and values each copy the
 * current contents into new lists.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UntypedMap;

public class QueryOperatorMap
  extends MapBase
{

  public final static QueryOperatorMap empty = new QueryOperatorMap(Integer.MIN_VALUE);

  private MapFromString _untyped_;

  public QueryOperatorMap() {
    this(16);
  }

  /**
   * Integer.MIN_VALUE selects an EmptyMapFromString; any other capacity creates a new
   * MapFromString of that size. The no-argument constructor asks for 16.
   */
  public QueryOperatorMap(int capacity) {
    set_untyped(capacity == Integer.MIN_VALUE ? Any_as_core_MapFromString.cast(new EmptyMapFromString()) : new MapFromString(capacity));
  }

  public boolean delete(String key) {
    return get_untyped().deleteWithString(key);
  }

  /**
   * Sizes the result to the current map size, then walks the iterator, reading the key before
   * pairing it with the cast value.
   */
  public QueryOperatorMap_EntryList entries() {
    QueryOperatorMap_EntryList result = new QueryOperatorMap_EntryList(get_untyped().size());
    MapIteratorFromString iterator_ = get_untyped().iteratorFromString();
    while (iterator_.next()) {
      String key_ = iterator_.getKey();
      result.add(createEntry(Any_as_data_QueryOperator.cast(iterator_.getValue()), key_));
    }
    return result;
  }

  /**
   * An absent key yields null rather than an exception, which lets QueryOperator.forName report
   * its own error. getRequired leaves the missing-key case to getRequiredWithString.
   */
  public QueryOperator get(String key) {
    Object maybeValue = get_untyped().getWithString(key);
    return maybeValue != null ? Any_as_data_QueryOperator.cast(maybeValue) : null;
  }

  public QueryOperator getRequired(String key) {
    return Any_as_data_QueryOperator.cast(get_untyped().getRequiredWithString(key));
  }

  public UntypedMap getUntypedMap() {
    return get_untyped();
  }

  private MapFromString get_untyped() {
    return CheckProperty.isDefined(this, "QueryOperatorMap._untyped", _untyped_);
  }

  public boolean has(String key) {
    return get_untyped().hasWithString(key);
  }

  public StringList keys() {
    StringList result = new StringList(size());
    get_untyped().copyKeysTo(result.getUntypedList());
    return result;
  }

  public void set(String key, QueryOperator value) {
    get_untyped().setWithString(key, value);
  }

  /**
   * Stores the entry the same way set does, but returns this so calls can be chained.
   */
  public QueryOperatorMap setThis(String key, QueryOperator value) {
    get_untyped().setWithString(key, value);
    return this;
  }

  private void set_untyped(MapFromString value) {
    this._untyped_ = value;
  }

  /**
   * Sizes the result from size() before copying the values across.
   */
  public QueryOperatorList values() {
    QueryOperatorList result = new QueryOperatorList(size());
    get_untyped().copyValuesTo(result.getUntypedList());
    return result;
  }

  private static QueryOperatorMap_Entry createEntry(QueryOperator value, String key) {
    QueryOperatorMap_Entry result = new QueryOperatorMap_Entry();
    result.setValue(value);
    result.setKey(key);
    return result;
  }
}
