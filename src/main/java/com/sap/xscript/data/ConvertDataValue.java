/*
 * Turns a value into JSON text by checking its runtime type in a fixed order. Strings, binary and
 * chars are quoted, numbers and booleans are written unquoted, and null is written as the literal
 * null.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;

public class ConvertDataValue {
	public static String toJSON(Object value) {
		if (value != null) {
			if (value instanceof PropertyInfo) {
				return ((PropertyInfo) value).toString();
			}
			if (value instanceof DataPath) {
				return StringFunction.toJSON(((DataPath) value).toString());
			}
			// Unwraps and converts again, so the wrapped value decides the output.
			if (value instanceof QueryValue) {
				return toJSON(((QueryValue) value).unwrap());
			}
			if (value instanceof DataValue) {
				DataValue v = (DataValue) value;
				switch (v.getDataType().getCode()) {
				case DataType.STRING: { // string
					return StringFunction.toJSON(StringValue.unwrap(v));
				}
				case DataType.BINARY: { // binary
					// Binary is written as a quoted hexadecimal string from Base16Binary.format.
					return StringFunction.toJSON(Base16Binary.format(BinaryValue.unwrap(v)));
				}
				case DataType.CHAR: { // char
					return StringFunction.toJSON(CharFunction.toString(CharValue.unwrap(v)));
				}
				case DataType.BOOLEAN: // boolean
				case DataType.BYTE: // byte
				case DataType.SHORT: // short
				case DataType.INT: // int
				case DataType.LONG: // long
				case DataType.INTEGER: // integer
				case DataType.DECIMAL: // decimal
				case DataType.UNSIGNED_BYTE: // unsigned byte
				case DataType.UNSIGNED_SHORT: // unsigned short
				case DataType.FLOAT: // float
				case DataType.DOUBLE: // double
					return v.toString();
				} // switch
			}
			String s = ObjectFunction.toString(value);
			// Data types not listed in the switch, and all other objects, end up here; text
			// starting with [ or { is returned as is, and any other text, such as abc, is quoted.
			return StringFunction.startsWith(s, "[") || StringFunction.startsWith(s, "{") ? s : StringFunction.toJSON(s);
		}
		return "null";
	}
}
