/*
 * A list of JsonElementFrame objects built on ListBase, keeping the frames in ListBase's untyped
 * list and casting them back on every read. Most methods delegate straight to that list. slice and
 * copy build a new stack from a range of its items, share wraps an existing list while dropping
 * non-frame items, and iteration goes through a GenericList wrapper made by toGeneric.
 */
package com.sap.xscript.json;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

/* package */ class JsonElementStack extends ListBase implements Iterable<JsonElementFrame> {

	/**
	 * Shared instance made with the Integer.MIN_VALUE capacity, the same sentinel JsonArray uses
	 * for its empty instance; here it is handed to ListBase as is.
	 */
	public static final JsonElementStack empty = new JsonElementStack(Integer.MIN_VALUE);

	public JsonElementStack() {
		this(4);
	}

	public JsonElementStack(int capacity) {
		super(capacity);
	}

	public void add(JsonElementFrame value) {
		this.getUntypedList().add(value);
	}

	public void addAll(JsonElementStack other) {
		this.getUntypedList().addAll(other.getUntypedList());
	}

	public JsonElementStack addThis(JsonElementFrame value) {
		this.add(value);
		return this;
	}

	public JsonElementStack copy() {
		return this.slice(0);
	}

	public JsonElementFrame first() {
		return Any_as_json_JsonElementFrame.cast(this.getUntypedList().first());
	}

	/**
	 * Wraps the Java list as an untyped list through GenericList.toAnyList and passes it to share,
	 * so non-frame items do not appear in the stack.
	 */
	static public JsonElementStack from(List<JsonElementFrame> list) {
		return share(new GenericList<JsonElementFrame>(list).toAnyList());
	}

	public JsonElementFrame get(int index) {
		return Any_as_json_JsonElementFrame.cast(this.getUntypedList().get(index));
	}

	public boolean includes(JsonElementFrame value) {
		return this.indexOf(value) != -1;
	}

	public int indexOf(JsonElementFrame value) {
		return this.indexOf(value, 0);
	}

	public int indexOf(JsonElementFrame value, int startIndex) {
		return this.getUntypedList().indexOf(value, startIndex);
	}

	public void insertAll(int index, JsonElementStack items) {
		this.getUntypedList().insertAll(index, items.getUntypedList());
	}

	public void insertAt(int index, JsonElementFrame value) {
		this.getUntypedList().insertAt(index, value);
	}

	@Override
	public Iterator<JsonElementFrame> iterator() {
		// Each call builds a fresh GenericList wrapper through toGeneric and iterates over it.
		return this.toGeneric().iterator();
	}

	public JsonElementFrame last() {
		return Any_as_json_JsonElementFrame.cast(this.getUntypedList().last());
	}

	public int lastIndexOf(JsonElementFrame value) {
		return this.lastIndexOf(value, Integer.MAX_VALUE);
	}

	public int lastIndexOf(JsonElementFrame value, int endIndex) {
		return this.getUntypedList().lastIndexOf(value, endIndex);
	}

	public void set(int index, JsonElementFrame value) {
		this.getUntypedList().set(index, value);
	}

	/** Creates a stack holding the frames of the given list and shares
	 * its storage with that list, noting whether it held other items. */
	static public JsonElementStack share(ListBase taken) {
		UntypedList list = taken.getUntypedList();
		int N = list.length();
		JsonElementStack result = new JsonElementStack(N);
		// For a list of three items with one non-frame, the stack gets two frames and shareWith
		// receives true.
		boolean sharedWithUnknown = false;
		for (int i=0; i < N; i++) {
			Object item = list.get(i);
			if (item instanceof JsonElementFrame) {
				result.add((JsonElementFrame)item);
			} else {
				sharedWithUnknown = true;
			}
		}
		result.shareWith(taken, sharedWithUnknown);
		return result;
	}

	public JsonElementFrame single() {
		return Any_as_json_JsonElementFrame.cast(this.getUntypedList().single());
	}

	public JsonElementStack slice(int from) {
		return this.slice(from, Integer.MAX_VALUE);
	}

	public JsonElementStack slice(int from, int to) {
		UntypedList list = this.getUntypedList();
		// Both ends are normalized by startRange and endRange before the new stack is sized to to
		// - from; slice(from) and copy pass Integer.MAX_VALUE as the end for endRange to bound.
		from = list.startRange(from);
		to = list.endRange(to);
		JsonElementStack result = new JsonElementStack(to - from);
		result.getUntypedList().addRange(list, from, to);
		return result;
	}

	public List<JsonElementFrame> toGeneric() {
		return new GenericList<JsonElementFrame>(this);
	}

}
