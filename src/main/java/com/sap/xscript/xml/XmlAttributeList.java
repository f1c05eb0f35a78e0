/*
 * Typed list of attributes built on the untyped storage that ListBase provides. Writes hand the
 * attribute straight to that storage. Every single-element read goes through
 * Any_as_xml_XmlAttribute.cast, so a stored object of another type surfaces as a CastException.
 * copy and both slice overloads build new lists by copying a range. share turns any ListBase into
 * a typed list, keeping only attributes and passing on whether anything was dropped.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

public class XmlAttributeList extends ListBase implements Iterable<XmlAttribute> {
	/**
	 * Create new list with default initial capacity.
	 */
	public XmlAttributeList() {
		this(4);
	}

	/**
	 * Create new list with given initial capacity.
	 */
	public XmlAttributeList(int initialCapacity) {
		super(initialCapacity);
	}

	public void add(XmlAttribute item)
	{
		getUntypedList().add(item);
	}

	public void addAll(XmlAttributeList items)
	{
		getUntypedList().addAll(items.getUntypedList());
	}

	public XmlAttributeList addThis(XmlAttribute item)
	{
		add(item);
		return this;
	}

	public XmlAttributeList copy() {
		// A full copy: slice(0) becomes slice(0, Integer.MAX_VALUE), and endRange bounds that end
		// to the list.
		return this.slice(0);
	}

	public XmlAttribute first()
	{
		return Any_as_xml_XmlAttribute.cast(getUntypedList().first());
	}

	public static XmlAttributeList from(List<XmlAttribute> items)
	{
		// The Java list is wrapped, converted to an untyped list and then filtered by share, so
		// null entries are dropped because instanceof fails for them.
		GenericList<XmlAttribute> list_ = new GenericList<XmlAttribute>(items);
		return XmlAttributeList.share(list_.toAnyList());
	}

	public XmlAttribute get(int index)
	{
		return Any_as_xml_XmlAttribute.cast(getUntypedList().get(index));
	}

	public boolean includes(XmlAttribute item) {
		// indexOf reports -1 when the item is not found, which is why that value means absent.
		return indexOf(item) != -1;
	}

	public int indexOf(XmlAttribute item) {
		return indexOf(item, 0);
	}

	public int indexOf(XmlAttribute item, int startIndex)
	{
		return getUntypedList().indexOf(item, startIndex);
	}

	public void insertAll(int index, XmlAttributeList items)
	{
		getUntypedList().insertAll(index, items.getUntypedList());
	}

	public void insertAt(int index, XmlAttribute item)
	{
		getUntypedList().insertAt(index, item);
	}

	public Iterator<XmlAttribute> iterator() {
		// Each call wraps this list in a new GenericList and returns that wrapper's iterator.
		return toGeneric().iterator();	
	}

	public XmlAttribute last()
	{
		return Any_as_xml_XmlAttribute.cast(getUntypedList().last());
	}

	public int lastIndexOf(XmlAttribute item) {
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public int lastIndexOf(XmlAttribute item, int startIndex)
	{
		return getUntypedList().lastIndexOf(item, startIndex);
	}

	public void set(int index, XmlAttribute item)
	{
		getUntypedList().set(index, item);
	}

	/**
	 * Returns copy of given list, but typed as xml::XmlAttributeList.
	 * If any of given items is not com::sap::xscript::xml::XmlAttribute,
	 * then the '_shared' flag in resulting list will be set to true.
	 * @param list the source list
	 * @return list or its copy as xml::XmlAttributeList
	*/
	public static XmlAttributeList share(ListBase list)
	{
		final UntypedList inner = list.getUntypedList();
		final int length = inner.length();
		XmlAttributeList result = new XmlAttributeList(length);
		boolean hasInvalidItems = false;
		// For example, a source holding attribute, comment, attribute gives a two-item result with
		// hasInvalidItems true. A source holding only attributes gives a full copy with the flag
		// false.
		for (int i = 0; i < length; i++) {
			Object item = inner.get(i);
			if (item instanceof XmlAttribute)
				result.add((XmlAttribute) item);
			else {
				hasInvalidItems = true;
			}
		}
		// The source list and the flag go to shareWith, which sets the shared state that the doc
		// comment describes.
		result.shareWith(list, hasInvalidItems);
		return result;
	}

	public XmlAttribute single()
	{
		return Any_as_xml_XmlAttribute.cast(getUntypedList().single());
	}

	public XmlAttributeList slice(int startIndex) {
		return this.slice(startIndex, Integer.MAX_VALUE);
	}

	public XmlAttributeList slice(int startIndex, int endIndex)
	{
		final UntypedList inner = getUntypedList();
		final int si = inner.startRange(startIndex);
		final int ei = inner.endRange(endIndex);
		// The capacity is exactly ei - si, the number of items that addRange copies.
		XmlAttributeList result = new XmlAttributeList(ei - si);
		result.getUntypedList().addRange(inner, si, ei);
		return result;
	}

	public List<XmlAttribute> toGeneric() 
	{
		return new GenericList<XmlAttribute>(this);
	}

	public final static XmlAttributeList empty = new XmlAttributeList(Integer.MIN_VALUE);
}
