/*
 * Typed list of comment nodes built on the untyped storage that ListBase provides. add, set and
 * the insert methods store items unchanged. first, last, single and get pass the stored object
 * through Any_as_xml_XmlComment.cast, which throws CastException for anything that is not a
 * comment. slice copies a bounded range into a fresh list. share builds a typed list from any
 * ListBase, keeps only the comments and passes a flag on to shareWith.
 */
package com.sap.xscript.xml;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.UntypedList;
import com.sap.xscript.data.ListBase;

import java.util.Iterator;
import java.util.List;

public class XmlCommentList extends ListBase implements Iterable<XmlComment> {
	/**
	 * Create new list with default initial capacity.
	 */
	public XmlCommentList() {
		this(4);
	}

	/**
	 * Create new list with given initial capacity.
	 */
	public XmlCommentList(int initialCapacity) {
		super(initialCapacity);
	}

	public void add(XmlComment item)
	{
		getUntypedList().add(item);
	}

	public void addAll(XmlCommentList items)
	{
		getUntypedList().addAll(items.getUntypedList());
	}

	public XmlCommentList addThis(XmlComment item)
	{
		add(item);
		return this;
	}

	public XmlCommentList copy() {
		// copy is slice(0), which widens to slice(0, Integer.MAX_VALUE) and copies every item.
		return this.slice(0);
	}

	public XmlComment first()
	{
		return Any_as_xml_XmlComment.cast(getUntypedList().first());
	}

	public static XmlCommentList from(List<XmlComment> items)
	{
		GenericList<XmlComment> list_ = new GenericList<XmlComment>(items);
		// The incoming Java list becomes an untyped list and is then filtered by share, so null
		// entries do not reach the result.
		return XmlCommentList.share(list_.toAnyList());
	}

	public XmlComment get(int index)
	{
		return Any_as_xml_XmlComment.cast(getUntypedList().get(index));
	}

	public boolean includes(XmlComment item) {
		// Relies on indexOf returning -1 for an item that is not found.
		return indexOf(item) != -1;
	}

	public int indexOf(XmlComment item) {
		return indexOf(item, 0);
	}

	public int indexOf(XmlComment item, int startIndex)
	{
		return getUntypedList().indexOf(item, startIndex);
	}

	public void insertAll(int index, XmlCommentList items)
	{
		getUntypedList().insertAll(index, items.getUntypedList());
	}

	public void insertAt(int index, XmlComment item)
	{
		getUntypedList().insertAt(index, item);
	}

	public Iterator<XmlComment> iterator() {
		// A new GenericList wrapper is made on every call and its iterator is returned.
		return toGeneric().iterator();	
	}

	public XmlComment last()
	{
		return Any_as_xml_XmlComment.cast(getUntypedList().last());
	}

	public int lastIndexOf(XmlComment item) {
		return lastIndexOf(item, Integer.MAX_VALUE);
	}

	public int lastIndexOf(XmlComment item, int startIndex)
	{
		return getUntypedList().lastIndexOf(item, startIndex);
	}

	public void set(int index, XmlComment item)
	{
		getUntypedList().set(index, item);
	}

	/**
	 * Returns copy of given list, but typed as xml::XmlCommentList.
	 * If any of given items is not com::sap::xscript::xml::XmlComment,
	 * then the '_shared' flag in resulting list will be set to true.
	 * @param list the source list
	 * @return list or its copy as xml::XmlCommentList
	*/
	public static XmlCommentList share(ListBase list)
	{
		final UntypedList inner = list.getUntypedList();
		final int length = inner.length();
		XmlCommentList result = new XmlCommentList(length);
		boolean hasInvalidItems = false;
		// Worked case: a source holding comment, attribute, comment yields two comments and sets
		// hasInvalidItems to true. A source made only of comments is copied whole with the flag
		// false.
		for (int i = 0; i < length; i++) {
			Object item = inner.get(i);
			if (item instanceof XmlComment)
				result.add((XmlComment) item);
			else {
				hasInvalidItems = true;
			}
		}
		// The flag is passed to shareWith together with the source list.
		result.shareWith(list, hasInvalidItems);
		return result;
	}

	public XmlComment single()
	{
		return Any_as_xml_XmlComment.cast(getUntypedList().single());
	}

	public XmlCommentList slice(int startIndex) {
		return this.slice(startIndex, Integer.MAX_VALUE);
	}

	public XmlCommentList slice(int startIndex, int endIndex)
	{
		final UntypedList inner = getUntypedList();
		// startRange and endRange turn the requested indexes into bounds. The new list gets
		// exactly ei - si capacity for the copied items.
		final int si = inner.startRange(startIndex);
		final int ei = inner.endRange(endIndex);
		XmlCommentList result = new XmlCommentList(ei - si);
		result.getUntypedList().addRange(inner, si, ei);
		return result;
	}

	public List<XmlComment> toGeneric() 
	{
		return new GenericList<XmlComment>(this);
	}

	public final static XmlCommentList empty = new XmlCommentList(Integer.MIN_VALUE);
}
