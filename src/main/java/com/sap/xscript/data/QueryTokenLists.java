/*
 * Typed list of QueryTokenList values on the untyped storage of ListBase, with the same access,
 * copy and share pattern as the single-token list; each result is cast back with
 * Any_as_data_QueryTokenList. split adds a further role: it cuts one token list into pieces at
 * top-level separators. It tracks parenthesis depth as QueryTokenList.after does and returns the
 * pieces as a list of lists.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.GenericList;
import com.sap.xscript.core.StringOperator;
import com.sap.xscript.core.UntypedList;

import java.util.Iterator;
import java.util.List;

class QueryTokenLists extends ListBase implements Iterable<QueryTokenList> {
	
	/**
	 * Single shared instance; anything added to it is seen by every holder of it.
	 */
	public static final QueryTokenLists empty = new QueryTokenLists(Integer.MIN_VALUE);
	
	public QueryTokenLists() {
		// default capacity
		this(4);
	}
	
	public QueryTokenLists(int capacity) {
		// must use capacity
		super(capacity);
	
	}
	
	public void add(QueryTokenList value) {
		getUntypedList().add(value);
	}
	
	public void addAll(QueryTokenLists list) {
		getUntypedList().addAll(list.getUntypedList());
	}
	
	/**
	 * Returns the list itself so that several adds can be chained.
	 */
	public QueryTokenLists addThis(QueryTokenList value) {
		add(value);
		return this;
	}
	
	public QueryTokenLists copy() {
		return slice(0);
	}
	
	public QueryTokenList first() {
		return Any_as_data_QueryTokenList.cast(getUntypedList().first());
	}
	
	public static QueryTokenLists from(List<QueryTokenList> array) {
		return share(new GenericList<QueryTokenList>(array).toAnyList());
	}
	
	public QueryTokenList get(int index) {
		return Any_as_data_QueryTokenList.cast(getUntypedList().get(index));
	}
	
	public boolean includes(QueryTokenList searchElement) {
		return indexOf(searchElement) != -1;
	}
	
	public int indexOf(QueryTokenList searchElement) {
		return indexOf(searchElement, 0);
	}
	
	public int indexOf(QueryTokenList searchElement, int fromIndex) {
		return getUntypedList().indexOf(searchElement, fromIndex);
	}
	
	public void insertAll(int index, QueryTokenLists list) {
		getUntypedList().insertAll(index, list.getUntypedList());
	}
	
	public void insertAt(int index, QueryTokenList value) {
		getUntypedList().insertAt(index, value);
	}
	
	@Override
	public Iterator<QueryTokenList> iterator() {
		return toGeneric().iterator();
	}
	
	public QueryTokenList last() {
		return Any_as_data_QueryTokenList.cast(getUntypedList().last());
	}
	
	public int lastIndexOf(QueryTokenList searchElement) {
		return lastIndexOf(searchElement, Integer.MAX_VALUE);
	}
	
	public int lastIndexOf(QueryTokenList searchElement, int fromIndex) {
		return getUntypedList().lastIndexOf(searchElement, fromIndex);
	}
	
	public void set(int index, QueryTokenList value) {
		getUntypedList().set(index, value);
	}
	
	// Creates a list from the QueryTokenList items of values; shareWith is told whether other items were found.
	static public QueryTokenLists share(ListBase values) {
		UntypedList untyped = values.getUntypedList();
		int length = untyped.length();
		QueryTokenLists result = new QueryTokenLists(length);
		boolean nativeValues = false;
		for (int i = 0; i < length; i++) {
			Object item = untyped.get(i);
			// A null item fails the instanceof test, so it is dropped and marks nativeValues just
			// as a foreign object does.
			if (item instanceof QueryTokenList) {
				QueryTokenList castItem = (QueryTokenList)item;
				result.add(castItem);
			} else {
				nativeValues = true;
			}
		}
		result.shareWith(values, nativeValues);
		return result;
	}
	
	public QueryTokenList single() {
		return Any_as_data_QueryTokenList.cast(getUntypedList().single());
	}
	
	public QueryTokenLists slice(int start) {
		return slice(start, Integer.MAX_VALUE);
	}
	
	public QueryTokenLists slice(int start, int end) {
		UntypedList list = getUntypedList();
		start = list.startRange(start);
		end = list.endRange(end);
		// Capacity is the size of the normalized range, so the new list is sized for exactly the
		// lists it receives.
		QueryTokenLists result = new QueryTokenLists(end - start);
		result.getUntypedList().addRange(list, start, end);
		return result;
	}
	
	// Splits tokens at each top-level (outside parentheses) token matching type and text.
	public static QueryTokenLists split(QueryTokenList tokens, int type, String text) {
			// The first piece is added before the loop, so an empty token list yields one empty
			// piece. n top-level matches always yield n + 1 pieces, and some of them are empty
			// when separators are adjacent or sit at either end.
			QueryTokenLists result = new QueryTokenLists();
		
		
			QueryTokenList current = new QueryTokenList();
		
		
			result.add(current);
		
		
			int n = tokens.length();
		
		
			int level = 0;
		
		
			for (int i = 0; i < n; i++) {
				QueryToken item = tokens.get(i);
				if (item.hasSymbol('(')) {
					level++;
				} else {
					if (item.hasSymbol(')')) {
						level--;
					}
				}
				// Depth is updated before this test, so parenthesis tokens are copied into the
				// current piece; a matching top-level token starts a new piece and is itself
				// dropped. Example: a , b , ( c , d ) split on the comma gives [a], [b] and [( c ,
				// d )].
				if (level == 0 && item.getType() == type && StringOperator.equal(item.getText(), text)) {
					current = new QueryTokenList();
					result.add(current);
				} else {
					current.add(item);
				}
			}
			
				return result;
		}
	
	public List<QueryTokenList> toGeneric() {
		return new GenericList<QueryTokenList>(this);
	}
	
}
