/*
 * A JSON object backed by a string-keyed map. Its typed getters turn a missing key or a value of
 * the wrong kind into a JsonException. A separate ordered entry list, set only through
 * setProperties, is filled by the optimized reader; the map methods, entries, keys and values
 * never read it. A key may map to null, which is how JSON null is stored, so get cannot tell a
 * null value from an absent key, and getRequiredField uses has for that.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyMapFromString;
import com.sap.xscript.core.MapFromString;
import com.sap.xscript.core.MapIteratorFromString;
import com.sap.xscript.core.UnexpectedException;
import com.sap.xscript.core.UntypedMap;
import com.sap.xscript.data.StringList;

public class JsonObject extends JsonElement {
  /**
   * Integer.MIN_VALUE is the marker that makes the constructor back this shared instance with an
   * EmptyMapFromString rather than a sized map.
   */
  public static final JsonObject empty = new JsonObject(Integer.MIN_VALUE);

  private MapFromString _untyped_;
  /**
   * Starts as the shared empty list. readElement in optimized mode replaces it with the list of
   * keys that have no '@'.
   */
  private JsonObject_EntryList properties_ = JsonObject_EntryList.empty;

  public JsonObject(int minimumCapacity) {
    super();
    this.set_untyped(
        minimumCapacity == Integer.MIN_VALUE
            ? Any_as_core_MapFromString.cast(new EmptyMapFromString())
            : new MapFromString(minimumCapacity));
  }

  /**
   * The map's default initial capacity is 16.
   */
  public JsonObject() {
    this(16);
  }

  /**
   * clear and delete act on the map only; the properties list keeps its entries.
   */
  public void clear() {
    this.get_untyped().clear();
  }

  public boolean delete(String key) {
    final MapFromString _untyped = this.get_untyped();
    return _untyped.deleteWithString(key);
  }

  /**
   * Builds a new list from the map on each call, in the map's iteration order, with a new entry
   * object for each key.
   */
  public JsonObject_EntryList entries() {
    String key;

    final MapFromString _untyped = this.get_untyped();
    final JsonObject_EntryList result = new JsonObject_EntryList(_untyped.size());

    MapIteratorFromString iter = _untyped.iteratorFromString();
    while(iter.next()) {
      key = iter.getKey();
      result.add(entryOf(Any_asNullable_json_JsonElement.cast(iter.getValue()), key));
    }

    return result;
  }

  public static JsonObject fromElement(JsonElement element) {
    if (!(element instanceof JsonObject)) {
      throw JsonException.withCause(CastException.cannotCast(element, "com.sap.xscript.json.JsonObject"));
    }
    return (JsonObject) element;
  }

  /**
   * Returns null both for an absent key and for a key stored with a null value.
   */
  public JsonElement get(String key) {
    final MapFromString _untyped = this.get_untyped();
    final Object result = _untyped.getWithString(key);
    return result != null ? Any_asNullable_json_JsonElement.cast(result) : null;
  }

  /**
   * Required accessors: a null from get, whether the key is absent or holds JSON null, becomes a
   * "Missing required field" error naming the key and kind. A value of another kind becomes a
   * JsonException wrapping a CastException.
   */
  public JsonArray getArray(String key) {
    final JsonElement value = this.get(key);
    if (value == null) {
      throw JsonException.withMessage(
        CharBuffer.join3(
          "Missing required field \"",
          key,
          "\" of type array."));
    }
    if (!(value instanceof JsonArray)) {
      throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonArray"));
    }
    return (JsonArray) value;
  }

  /**
   * Nullable accessors return null where the required ones report a missing field, but they still
   * throw on a value of another kind.
   */
  public JsonArray getNullableArray(String key) {
    final JsonElement value = this.get(key);
    if (value == null) {
      return null;
    }
    if (!(value instanceof JsonArray)) {
      throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonArray"));
    }
    return (JsonArray) value;
  }

  public JsonObject getNullableObject(String key) {
    final JsonElement value = this.get(key);
    if (value == null) {
      return null;
    }
    if (!(value instanceof JsonObject)) {
      throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonObject"));
    }
    return (JsonObject) value;
  }

  public String getNullableString(String key) {
    final JsonElement value = this.get(key);
    if (value == null) {
      return null;
    }
    if (!(value instanceof JsonString)) {
      throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonString"));
    }
    return ((JsonString) value).getValue();
  }

  public JsonObject getObject(String key) {
    final JsonElement value = this.get(key);
    if (value == null) {
      throw JsonException.withMessage(
        CharBuffer.join3(
          "Missing required field \"",
          key,
          "\" of type object."));
    }
    if (!(value instanceof JsonObject)) {
      throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonObject"));
    }
    return (JsonObject) value;
  }

  public JsonObject_EntryList getProperties() {
    return this.properties_;
  }

  /**
   * Leaves the missing-key case to getRequiredWithString on the map.
   */
  public JsonElement getRequired(String key) {
    final MapFromString _untyped = this.get_untyped();
    final Object result = _untyped.getRequiredWithString(key);
    return Any_asNullable_json_JsonElement.cast(result);
  }

  /**
   * For {"a":null}, getRequiredField("a") returns null because has finds the key, while
   * getRequiredField("b") throws.
   */
  public JsonElement getRequiredField(String key) {
    final JsonElement element = this.get(key);
    if (element == null) {
      if (!this.has(key)) {
        throw JsonException.withMessage(
          CharBuffer.join3("Missing required field \"", key, "\"."));
      }
      return null;
    }

    return element;
  }

  public String getString(String key) {
    final JsonElement value = this.get(key);
    if (value == null) {
      throw JsonException.withMessage(
        CharBuffer.join3(
          "Missing required field \"",
          key,
          "\" of type string."));
    }
    if (!(value instanceof JsonString)) {
      throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonString"));
    }
    return ((JsonString) value).getValue();
  }

  public UntypedMap getUntypedMap() {
    return this.get_untyped();
  }

  private MapFromString get_untyped() {
    return CheckProperty.isDefined(this, "JsonObject._untyped", this._untyped_);
  }

  public boolean has(String key) {
    final MapFromString _untyped = this.get_untyped();
    return _untyped.hasWithString(key);
  }

  /**
   * keys and values fill new lists, sized by size(), through copyKeysTo and copyValuesTo.
   */
  public StringList keys() {
    StringList result = new StringList(this.size());
    final MapFromString _untyped = this.get_untyped();
    _untyped.copyKeysTo(result.getUntypedList());
    return result;
  }

  public void set(String key, JsonElement value) {
    final MapFromString _untyped = this.get_untyped();
    _untyped.setWithString(key, value);
  }

  public void setArray(String key, JsonArray value) {
    this.set(key, value);
  }

  public void setObject(String key, JsonObject value) {
    this.set(key, value);
  }

  /**
   * Replaces only the ordered list; the map is left as it is.
   */
  public void setProperties(JsonObject_EntryList properties) {
    this.properties_ = properties;
  }

  public void setString(String key, String value) {
    this.set(key, JsonValue.fromString(value));
  }

  /**
   * Works like set but returns this, so calls can be chained.
   */
  public JsonObject setThis(String key, JsonElement value) {
    final MapFromString _untyped = this.get_untyped();
    _untyped.setWithString(key, value);
    return this;
  }

  private void set_untyped(MapFromString value) {
    this._untyped_ = value;
  }

  public int size() {
    final MapFromString _untyped = this.get_untyped();
    return _untyped.size();
  }

  /**
   * Serializes through a buffered JsonOutputStream. Any runtime failure is rethrown wrapped in
   * UnexpectedException.
   */
  public String toString() {
    try {
      final JsonOutputStream jsonStream = JsonOutputStream.withBuffer();
      jsonStream.writeElement(this);
      return jsonStream.toString();
    } catch (RuntimeException t) {
      throw UnexpectedException.withCause(t);
    }
  }

  public JsonArray values() {
    JsonArray result = new JsonArray(this.size());
    this.get_untyped().copyValuesTo(result.getUntypedList());
    return result;
  }

  private static JsonObject_Entry entryOf(JsonElement value, String key) {
    JsonObject_Entry result = new JsonObject_Entry();
    result.setValue(value);
    result.setKey(key);
    return result;
  }

  public int getType() {
    return 5;
  }
}
