/*
 * Typed list of QueryToken values built on the untyped storage of ListBase. Each accessor goes
 * through getUntypedList and casts results back with Any_as_data_QueryToken. slice, copy and after
 * build a new list and fill it with addRange over a normalized start and end. share and from turn
 * an untyped or Java list into a typed one. after walks the tokens with a parenthesis depth
 * counter, so only top-level tokens can match.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

class QueryTokenList extends ListBase implements Iterable<QueryToken> {
	
	/**
	 * Shared instance returned by after when nothing matches; every caller gets this same object,
	 * so adding to it would change it for all of them.
	 */
	public static final QueryTokenList empty = new QueryTokenList(Integer.MIN_VALUE);
	
	public QueryTokenList() {
		// default capacity
		this(4);
	}
	
	public QueryTokenList(int capacity) {
		// must use capacity
		super(capacity);
	
	}
	
	public void add(QueryToken value) {
		getUntypedList().add(value);
	}
	
	public void addAll(QueryTokenList list) {
		getUntypedList().addAll(list.getUntypedList());
	}
	
	/**
	 * Returns the list itself so that several adds can be chained.
	 */
	public QueryTokenList addThis(QueryToken value) {
		add(value);
		return this;
	}
	
	// Returns the tokens after the first top-level (outside parentheses) token matching type and text.
	public QueryTokenList after(int type, String text) {
			int n = length();
		
		
			// Depth of open parentheses; a '(' or ')' token only moves the depth and is never
			// itself tested as a match. Example: for a , ( b , c ) , d with the type and text of
			// the comma, the comma at index 1 is at depth 0, so slice(2) returns ( b , c ) , d.
			int level = 0;
		
		
			for (int i = 0; i < n; i++) {
				QueryToken item = get(i);
				if (item.hasSymbol('(')) {
					level++;
				} else {
					if (item.hasSymbol(')')) {
						level--;
					} else {
						if (level == 0 && item.getType() == type && StringOperator.equal(item.getText(), text)) {
							return slice(i + 1);
						}
					}
				}
			}
			
				// No top-level match, including an empty list, gives the shared empty instance
				// rather than a new list.
				return empty;
		}
	
	public QueryTokenList copy() {
		return slice(0);
	}
	
	public QueryToken first() {
		return Any_as_data_QueryToken.cast(getUntypedList().first());
	}
	
	public static QueryTokenList from(List<QueryToken> array) {
		return share(new GenericList<QueryToken>(array).toAnyList());
	}
	
	public QueryToken get(int index) {
		return Any_as_data_QueryToken.cast(getUntypedList().get(index));
	}
	
	public boolean includes(QueryToken searchElement) {
		return indexOf(searchElement) != -1;
	}
	
	public int indexOf(QueryToken searchElement) {
		return indexOf(searchElement, 0);
	}
	
	public int indexOf(QueryToken searchElement, int fromIndex) {
		return getUntypedList().indexOf(searchElement, fromIndex);
	}
	
	public void insertAll(int index, QueryTokenList list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}
	
	public void insertAt(int index, QueryToken value) {
		getUntypedList().insertAt(index, value);
	}
	
	@Override
	public Iterator<QueryToken> iterator() {
		return toGeneric().iterator();
	}
	
	public String join() {
		return join("");
	}
	
	/**
	 * The separator goes only between items, so tokens a and b joined with a space give "a b", and
	 * an empty list appends nothing.
	 */
	public String join(String separator) {
		CharBuffer buffer = new CharBuffer();
		int n = length();
		boolean isFirst = true;
		for (int i = 0; i < n; i++) {
			QueryToken item = get(i);
			if (isFirst) {
				isFirst = false;
			} else {
				buffer.append(separator);
			}
			buffer.append(item.toString());
		}
		return buffer.toString();
	}
	
	public QueryToken last() {
		return Any_as_data_QueryToken.cast(getUntypedList().last());
	}
	
	public int lastIndexOf(QueryToken searchElement) {
		return lastIndexOf(searchElement, Integer.MAX_VALUE);
	}
	
	public int lastIndexOf(QueryToken searchElement, int fromIndex) {
		return getUntypedList().lastIndexOf(searchElement, fromIndex);
	}
	
	public void set(int index, QueryToken value) {
		getUntypedList().set(index, value);
	}
	
	// Creates a list from the QueryToken items of values; shareWith is told whether other items were found.
	static public QueryTokenList share(ListBase values) {
		UntypedList untyped = values.getUntypedList();
		int length = untyped.length();
		QueryTokenList result = new QueryTokenList(length);
		boolean nativeValues = false;
		for (int i = 0; i < length; i++) {
			Object item = untyped.get(i);
			// instanceof is false for null, so null items are dropped like any non-token item and
			// also set nativeValues.
			if (item instanceof QueryToken) {
				QueryToken castItem = (QueryToken)item;
				result.add(castItem);
			} else {
				nativeValues = true;
			}
		}
		result.shareWith(values, nativeValues);
		return result;
	}
	
	public QueryToken single() {
		return Any_as_data_QueryToken.cast(getUntypedList().single());
	}
	
	public QueryTokenList slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}
	
	public QueryTokenList slice(int start, int end) {
		UntypedList list = getUntypedList();
		start = list.startRange(start);
		end = list.endRange(end);
		// Capacity is the size of the normalized range, so the new list is sized for exactly the
		// tokens it receives.
		QueryTokenList result = new QueryTokenList(end - start);
		result.getUntypedList().addRange(list, start, end);
		return result;
	}
	
	public List<QueryToken> toGeneric() {
		return new GenericList<QueryToken>(this);
	}
	
}
