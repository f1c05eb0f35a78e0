/*
 * Data value that carries a DataType and reports it as its own data type, reading it through
 * CheckProperty.isDefined under the name QueryType._type. toString writes JSON-style text, so a
 * type whose string form is int gives {"@type":"QueryType","type":"int"}.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CheckProperty;
import com.sap.xscript.core.ObjectFunction;

public class QueryType extends DataValue {
	
	private DataType _type_;
	
	@Override
	public DataType getDataType() {
		return get_type();
	}
	
	private DataType get_type() {
		return CheckProperty.isDefined(this, "QueryType._type", _type_);
	}
	
	public static QueryType of(DataType type) {
		return newWithType(type);
	}
	
	@Override
	public String toString() {
		return CharBuffer.join2(CharBuffer.join2("{\"@type\":\"QueryType\",\"type\":\"",
				ObjectFunction.toString(getDataType())), "\"}");
	}
	
	private static QueryType newWithType(DataType type) {
		QueryType result = new QueryType();
		result._type_ = type;
		return result;
	}
}
