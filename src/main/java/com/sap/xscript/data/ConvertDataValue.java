package com.sap.xscript.data;

import com.sap.xscript.core.Base16Binary;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.StringFunction;

/**
 * Turns a data value into JSON text.
 */
public class ConvertDataValue {
	public static String toJSON(Object value) {
		if (value != null) {
			// Returned unquoted as its own string form.
			if (value instanceof PropertyInfo) {
				return ((PropertyInfo) value).toString();
			}
			if (value instanceof DataPath) {
				return StringFunction.toJSON(((DataPath) value).toString());
			}
			if (value instanceof QueryValue) {
				// Query values are unwrapped and converted recursively.
				return toJSON(((QueryValue) value).unwrap());
			}
			if (value instanceof DataValue) {
				DataValue v = (DataValue) value;
				switch (v.getDataType().getCode()) {
				// Text-like types (string, binary as base16, char) are emitted as quoted JSON
				// strings.
				case 1: { // string
					return StringFunction.toJSON(StringValue.unwrap(v));
				}
				case 2: { // binary
					return StringFunction.toJSON(Base16Binary.format(BinaryValue.unwrap(v)));
				}
				case 4: { // char
					return StringFunction.toJSON(CharFunction.toString(CharValue.unwrap(v)));
				}
				case 3: // boolean
				case 5: // byte
				case 6: // short
				case 7: // int
				case 8: // long
				case 9: // integer
				case 10: // decimal
				case 13: // unsigned byte
				case 14: // unsigned short
				case 11: // float
				case 12: // double
					// Boolean and numeric types use toString unquoted. Codes not listed fall
					// through to the generic conversion below.
					return v.toString();
				} // switch
			}
			String s = ObjectFunction.toString(value);
			// Text starting with [ or { is taken as JSON already and left as is; anything else is
			// quoted.
			return StringFunction.startsWith(s, "[") || StringFunction.startsWith(s, "{") ? s : StringFunction.toJSON(s);
		}
		// A null input yields the JSON literal null.
		return "null";
	}
}
