package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

/**
 * A list of primitive floats stored as FloatValue objects in the untyped list of ListBase. Each
 * write and search argument is boxed with FloatValue.of, and each read is turned back into a float
 * by FloatValue.unwrap. share converts a foreign list by keeping FloatValue elements, from feeds a
 * java.util.List<Float> through GenericList.OfFloat into share, and iteration uses that same
 * wrapper via toGeneric.
 */
public class FloatList extends ListBase implements Iterable<Float> {

	public FloatList() {
		this(4);
	}

	public FloatList(int capacity) {
		super(capacity);
	}

	public void add(float value) {
		getUntypedList().add(FloatValue.of(value));
	}

	public void addAll(FloatList source) {
		getUntypedList().addAll(source.getUntypedList());
	}

	public FloatList addThis(float value) {
		add(value);
		return this;
	}

	public FloatList copy() {
		return slice(0);
	}

	public float first() {
		// unwrap throws CastException when the stored element is not a FloatValue.
		return FloatValue.unwrap(getUntypedList().first());
	}

	public static FloatList from(List<Float> list) {
		return share(new GenericList.OfFloat(list).toAnyList());
	}

	public float get(int index) {
		return FloatValue.unwrap(getUntypedList().get(index));
	}

	public boolean includes(float value) {
		return indexOf(value) != -1;
	}

	public int indexOf(float value) {
		return indexOf(value, 0);
	}

	public int indexOf(float value, int startOffset) {
		// The float is boxed into a new FloatValue before the search, so a match depends on how
		// the untyped list compares that box with the stored ones.
		return getUntypedList().indexOf(FloatValue.of(value), startOffset);
	}

	public void insertAll(int index, FloatList source) {
		getUntypedList().insertAll(index, source.getUntypedList());
	}

	public void insertAt(int index, float value) {
		getUntypedList().insertAt(index, FloatValue.of(value));
	}

	public Iterator<Float> iterator() {
		return toGeneric().iterator();
	}

	public float last() {
		return FloatValue.unwrap(getUntypedList().last());
	}

	public int lastIndexOf(float value) {
		return lastIndexOf(value, Integer.MAX_VALUE);
	}

	public int lastIndexOf(float value, int startOffset) {
		return getUntypedList().lastIndexOf(FloatValue.of(value), startOffset);
	}

   public void set(int index, float value)  {
      getUntypedList().set(index, FloatValue.of(value));
   }

	/**
	 * Each FloatValue is unwrapped and added again, so the result holds new FloatValue objects
	 * from FloatValue.of rather than the source's own. Anything else, null included, is dropped
	 * and sets notSupported, which is passed to shareWith after the loop.
	 */
	public static FloatList share(ListBase list) {
		UntypedList data = list.getUntypedList();
		int length = data.length();
		FloatList result = new FloatList(length);
		boolean notSupported = false;
		for (int i = 0; i < length; ++i) {
			Object element = data.get(i);
			if (element instanceof FloatValue) {
				result.add(FloatValue.unwrap(element));
			} else {
				notSupported = true;
			}
		}
		result.shareWith(list, notSupported);
		return result;
	}

	public float single() {
		return FloatValue.unwrap(getUntypedList().single());
	}

	public FloatList slice(int begin) {
		return slice(begin, Integer.MAX_VALUE);
	}

	/**
	 * The new list is sized to the normalized end - begin and filled by addRange from the
	 * normalized range.
	 */
	public FloatList slice(int begin, int end) {
		UntypedList source = getUntypedList();
		begin = source.startRange(begin);
		end = source.endRange(end);
		FloatList result = new FloatList(end - begin);
		result.getUntypedList().addRange(source, begin, end);
		return result;
	}

	public List<Float> toGeneric() {
		return new GenericList.OfFloat(this);
	}

   public static final FloatList empty = new FloatList(Integer.MIN_VALUE);
}
