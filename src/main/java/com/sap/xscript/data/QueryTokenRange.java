/*
 * Mutable pair of int bounds, start and end, both 0 until set; of builds one through the setters
 * in a private factory, and no check ties start to end.
 */
package com.sap.xscript.data;

class QueryTokenRange {
	
	private int _end_ = 0;
	
	private int _start_ = 0;
	
	public int getEnd() {
		return _end_;
	}
	
	public  int getStart() {
		return _start_;
	}
	
	public static QueryTokenRange of(int start, int end) {
		return newWithStartAndEnd(start, end);
	}
	
	public void setEnd(int end) {
		_end_ = end;
	}
	
	public void setStart(int start) {
		_start_ = start;
	}
	
	private static QueryTokenRange newWithStartAndEnd(int start, int end) {
		QueryTokenRange result = new QueryTokenRange();
		result.setStart(start);
		result.setEnd(end);
		return result;
	}
}
