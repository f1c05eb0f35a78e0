package com.sap.xscript.json;

import com.sap.xscript.core.CastException;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.EmptyList;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.NullableObject;
import com.sap.xscript.core.UnexpectedException;
import com.sap.xscript.core.UntypedList;

/**
 * JSON array element backed by an untyped list; items are stored by reference, so the same element
 * may sit in several arrays.
 */
public class JsonArray extends JsonElement {

	/**
	 * Shared instance backed by an empty list; the Integer.MIN_VALUE capacity selects that list
	 * rather than a real capacity.
	 */
	public static final JsonArray empty = new JsonArray(Integer.MIN_VALUE);

	private UntypedList _untyped_;	

	private UntypedList get_untyped() {
		// Throws through CheckProperty if the backing list was never set; every constructor sets
		// it, so this only guards against misuse.
		return CheckProperty.isDefined(this, "JsonArray._untyped", _untyped_);
	}

	private void set_untyped(UntypedList value) {
		_untyped_ = value;
	}

	/** Creates an empty array with a default initial capacity. */
	public JsonArray() {
		this(4);
	}

	/** Creates an empty array with the given initial capacity.
	 * A capacity of <code>Integer.MIN_VALUE</code> backs the array with an empty list.
	 * @param capacity Initial capacity. */
	public JsonArray(int capacity) {
		// Integer.MIN_VALUE is a marker, not a size: it picks an empty list instead of an ordinary
		// one.
		if (capacity == Integer.MIN_VALUE) {
			set_untyped(new EmptyList());
		} else {
			set_untyped(new UntypedList(capacity));
		}
	}

	/** Adds an item to the array.
	 * @param value Item to add. */
	public void add(JsonElement value) {
		getUntypedList().add(value);
	}

	/** Adds items of an array to the array. Items are not copied, 
	 * only references are added.
	 * @param other Array to add items. */
	public void addAll(JsonArray other) {
		// Only references are appended, so later changes to a shared item show in both arrays.
		getUntypedList().addAll(other.getUntypedList());
	}

	/** Adds an item to the array.
	 * @param value Item to add.
	 * @return A reference to the array. */
	public JsonArray addThis(JsonElement value) {
		add(value);
		return this;
	}

	/** Removes all items from the array. */
	public void clear() {
		get_untyped().clear();
	}

	/** Creates a copy of the array containing references to its items.
	 * @return Copy of the array. */
	public JsonArray copy() {
		// Copying from index 0 to the end gives a shallow copy holding the same item references.
		return slice(0);
	}

	/** Returns the first item of the array, or <code>null</code>
	 * if the array is empty.
	 * @return First item of the array or <code>null</code>. */
	public JsonElement first() {
		// The list's first() yields null on an empty list, and the nullable cast passes that null
		// through.
		return Any_asNullable_json_JsonElement.cast(getUntypedList().first());
	}

	/** Creates a new instance of <code>JsonArray</code> 
	 * from the given value.
	 * 
	 * Throws an exception if the value cannot be converted into an 
	 * instance of <code>JsonArray</code>.
	 * @param value Value to cast.
	 * @return<code>JsonArray</code> value. */
	static public JsonArray fromElement(JsonElement value) {
		// Returns the same instance, not a copy, when the value already is an array.
		if (value instanceof JsonArray) return ((JsonArray)value);
		throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonArray"));
	}

	/** Returns an item of the array. Items are indexed from zero.
	 * Throws an exception if index is out of range.
	 * @param index Item index.
	 * @return Array item at given index. */
	public JsonElement get(int index) {
		return Any_asNullable_json_JsonElement.cast(getUntypedList().get(index));
	}

	/** Returns an item of the array as an <code>JsonArray</code>. 
	 * Items are indexed from zero. Throws an exception if index is out of range.
	 * @param index Item index.
	 * @return Array item at given index. */
	public JsonArray getArray(int index) {
		JsonElement value = get(index);
		if (value instanceof JsonArray) return ((JsonArray)value);
		throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonArray"));
	}

	/** Returns an item of the array as an <code>JsonObject</code>. 
	 * Items are indexed from zero. Throws an exception if index is out of range.
	 * @param index Item index.
	 * @return Array item at given index. */
	public JsonObject getObject(int index) {
		JsonElement value = get(index);
		if (value instanceof JsonObject) return ((JsonObject)value);
		throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonObject"));
	}

	/** Returns an item of the array as a <code>String</code>. 
	 * Items are indexed from zero. Throws an exception if index is out of range.
	 * @param index Item index.
	 * @return Array item at given index. */
	public String getString(int index) {
		// A JSON null or number at the index is not converted to text; any non-JsonString item
		// throws.
		JsonElement value = get(index);
		if (value instanceof JsonString) return ((JsonString)value).getValue();
		throw JsonException.withCause(CastException.cannotCast(value, "com.sap.xscript.json.JsonString"));
	}

	/** Provides access to the underlying untyped list.
	 * @return Underlying untyped list of the array. */
	public UntypedList getUntypedList() {
		return get_untyped();
	}

	/** Checks whether an item is present in the array.
	 * @param value Item to find.
	 * @return <code>true</code> if the item is present; <code>false</code> otherwise. */
	public boolean includes(JsonElement value) {
		return indexOf(value) != -1;
	}

	/** Finds the index of the first occurrence of the given item.
	 * @param value Item to find.
	 * @return Index of the first occurrence of the given item, or -1 if
	 * the item is not found. */
	public int indexOf(JsonElement value) {
		return indexOf(value, 0);
	}

	/** Finds the index of the first occurrence of the given item starting
	 * at a given index.
	 * @param value Item to find.
	 * @param startIndex Index of item from which to start the search, inclusive.
	 * @return Index of the first occurrence of the given item, or -1 if
	 * the item is not found. */
	public int indexOf(JsonElement value, int startIndex) {
		// Length is read once, so the search covers the items present at call time; a startIndex
		// at or past the end returns -1 straight away.
		int N = length();
		for (int index = startIndex; index < N; index++) {
			// Matches by NullableObject.equal, so a null item can be found by passing null.
			if (NullableObject.equal(this.get(index), value)) {
				return index;
			}
		}
		return -1;
	}

	/** Inserts all the items of the given array at the given index,
	 * shifting all subsequent items back.
	 * @param index Index at which to insert items. Must be within bounds [0, length]
	 * @param items List of items to insert. */
	public void insertAll(int index, JsonArray items) {
		getUntypedList().insertAll(index, items.getUntypedList());
	}

	/** Inserts a new item at the given index, shifting all subsequent
	 * items back.
	 * @param index Index at which to insert the item. Must within bounds [0, length]
	 * @param value Item to insert. */
	public void insertAt(int index, JsonElement value) {
		getUntypedList().insertAt(index, value);
	}

	public boolean isEmpty() {
		return get_untyped().length() == 0 ? true : false;
	}

	/** Returns the last item of the array, or <code>null</code>
	 * if the array is empty.
	 * @return Last item of the array or <code>null</code>. */
	public JsonElement last() {
		return Any_asNullable_json_JsonElement.cast(getUntypedList().last());
	}

	/** Finds the index of the last occurrence of the given item.
	 * The search starts from the last item.
	 * @param value Item to find.
	 * @return Index of the last occurrence of the given item, or {@code -1} if
	 * the item is not found. */
	public int lastIndexOf(Object value) {
		// Integer.MAX_VALUE is clamped to length() below, so the search starts at the last item.
		return lastIndexOf(value, Integer.MAX_VALUE);
	}

	/** Finds the index of the last occurrence of the given item
	 * before a given index. The search starts from item at position
	 * <code>endIndex-1</code>.
	 * @param value Item to find.
	 * @param endIndex Index of item from which to start the search, exclusive.
	 * @return Index of the last occurrence of the given item, or <code>-1</code> if
	 * the item is not found. */
	public int lastIndexOf(Object value, int endIndex) {
		// Clamping to length() keeps an endIndex past the end in range; e.g. endIndex 10 on 3
		// items starts at index 2.
		for (int i=IntMath.min(endIndex, this.length()) - 1; i >= 0; i--) {
			// Unlike indexOf this compares by reference, so an equal but distinct element is not
			// found.
			if (this.get(i) == value) {
				return i;
			}
		}
		return -1;
	}

	/** Returns the number of items in the array.
	 * @return Number of items in the array. */
	public int length() {
		return get_untyped().length();
	}

	/** Removes the item at the given index, shifting
	 * all subsequent items towards the beginning of the list.
	 * @param index Index at which to remove the item. Index must
	 * be within bounds [0, length - 1] */
	public void removeAt(int index) {
		get_untyped().removeAt(index);
	}

	/** Removes all or some items of the array between given indices,
	 * shifting all subsequent
	 * items towards the beginning of the list.
	 * @param from Index of the first item to remove, inclusive.
	 * Must be within bounds [0, length]
	 * @param to Index of the last item to remove, exclusive.
	 * Must be within bounds [0, length]
	 * The value of this parameter can be less than the value
	 * of the parameter <code>from</code>. It will be ignored
	 * in this case. */
	public void removeRange(int from, int to) {
		get_untyped().removeRange(from, to);
	}

	/** Reverses the order of array elements in the array itself. */
	public void reverse() {
		getUntypedList().reverse();
	}

	/** Sets the item at the given index, replacing the value
	 * that was previously set.
	 * @param index Index of the item to set.
	 * @param value Item to set. */
	public void set(int index, JsonElement value) {
		getUntypedList().set(index, value);
	}

	/** Returns the single item of the array, or <code>null</code> if the array
	 * contains more than one item, or if the array is empty.
	 * @return Single item of the array or <code>null</code>. */
	public JsonElement single() {
		return Any_asNullable_json_JsonElement.cast(getUntypedList().single());
	}

	/** Returns part of the array starting at <code>from</code>,
	 * including all items up until the end of the array.
	 * @param from Inclusive first index at which to start copying.
	 * @return New array which includes part of the array starting
	 * at the given index until the end of the array. */
	public JsonArray slice(int from) {
		// Integer.MAX_VALUE is clamped to the end by endRange below.
		return slice(from, Integer.MAX_VALUE);
	}

	/** Returns part of the array starting at <code>from</code> and 
	 * ending at <code>to</code>, including the item at <code>from</code>
	 * and excluding the item at <code>to</code>.
	 * @param from Inclusive first index at which to start copying.
	 * @param to Exclusive last index to copy. The item at position
	 * <code>to</code> is not included in the new array.
	 * @return New array which includes part of the array starting
	 * at the given index until and excluding the item at the given
	 * ending index. */
	public JsonArray slice(int from, int to) {
		UntypedList list = getUntypedList();
		// startRange and endRange bring the bounds into the list's range before they size the
		// result.
		from = list.startRange(from);
		to = list.endRange(to);
		// The result is sized exactly; e.g. from 2, to 5 gives capacity 3.
		JsonArray result = new JsonArray(to - from);
		result.getUntypedList().addRange(list, from, to);
		return result;
	}

	/** Formats the object in JSON format.
	 * @return Object in human readable format. */
	@Override
	public String toString() {
		try
		{
			JsonOutputStream writer = JsonOutputStream.withBuffer();
			writer.writeElement(this);
			return writer.toString();
		}
		catch (RuntimeException xscriptThrow)
		{
			throw UnexpectedException.withCause(xscriptThrow);
		}
	}

	/** Returns an integer value that identifies the class of 
	 * JSON element, by reference equality. 
	 * @return Type of the element, one of:
	 * - {@link com.sap.xscript.json.JsonElement.TYPE_ARRAY}
	 * - {@link com.sap.xscript.json.JsonElement.TYPE_BOOLEAN}
	 * - {@link com.sap.xscript.json.JsonElement.TYPE_NUMBER}
	 * - {@link com.sap.xscript.json.JsonElement.TYPE_OBJECT}
	 * - {@link com.sap.xscript.json.JsonElement.TYPE_STRING} */
	@Override
	public int getType() {
		return TYPE_ARRAY;
	}

}
