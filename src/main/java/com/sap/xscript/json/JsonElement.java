package com.sap.xscript.json;

import com.sap.xscript.core.NullableObject;
import com.sap.xscript.data.CharStream;

/**
 * Base of all JSON values; getType returns one of the TYPE_ constants below.
 */
public abstract class JsonElement {

	/** Type of a JSON array. */
	public static final int TYPE_ARRAY = 4;

	/** Type of a JSON boolean. */
	public static final int TYPE_BOOLEAN = 1;

	/** Type of a JSON number. */
	public static final int TYPE_NUMBER = 2;

	/** Type of a JSON object. */
	public static final int TYPE_OBJECT = 5;

	/** Type of a JSON string. */
	public static final int TYPE_STRING = 3;

	/** Formats a JSON string from the given value.
	 * @param value Value to be stringified.
	 * @return JSON string representation of the given value. */
	public static String format(JsonElement value) {
		// A null value formats through NullableObject rather than throwing.
		return NullableObject.toString(value);
	}

	/** Parses a JSON string to create a JSON element. Throws an
	 * exception if string is not valid JSON.
	 * @param text JSON string to parse.
	 * @return JSON element constructed from the text. */
	public static JsonElement parse(String text) {
		return JsonElement.parseOptimized(text, false);
	}

	/** Parses a JSON string to create a JSON array. Throws an
	 * exception if string is not valid JSON or does not represent
	 * a JSON array.
	 * @param text JSON string to parse.
	 * @return JSON array constructed from the text. */
	public static JsonArray parseArray(String text) {
		return JsonArray.fromElement(JsonElement.parse(text));
	}

	/** Parses a JSON string to create a JSON object. Throws an
	 * exception if string is not valid JSON or does not represent
	 * a JSON object.
	 * @param text JSON string to parse.
	 * @return JSON object constructed from the text. */
	public static JsonObject parseObject(String text) {
		return JsonObject.fromElement(JsonElement.parse(text));
	}

	/** Parses a JSON string to create a JSON element. Throws an
	 * exception if string is not valid JSON or if anything follows
	 * the parsed element.
	 * @param text JSON string to parse.
	 * @param nonStrict Whether the element stream parses in non-strict mode.
	 * @return JSON element constructed from the text. */
	public static JsonElement parseOptimized(String text, boolean nonStrict) {
		JsonTokenStream stream = JsonTokenStream.fromStream(CharStream.fromString(text));
		// Non-strict mode is passed on to the element stream only.
		JsonElement result = JsonElementStream.fromTokens(stream, nonStrict).readElement();
		// The token after the element must be end-of-data, so "[1] 2" is rejected.
		JsonToken last = stream.read();
		// 10: end-of-data token type
		if (last.getType() != JsonToken.END_STREAM) {
			last.throwExpected("end of element");
		}
		return result;
	}

	/** Returns an integer value that identifies the class of 
	 * JSON element, by reference equality. 
	 * @return Type of the element, one of:
	 * - {@link com.sap.xscript.json.JsonElement.TYPE_ARRAY}
	 * - {@link com.sap.xscript.json.JsonElement.TYPE_BOOLEAN}
	 * - {@link com.sap.xscript.json.JsonElement.TYPE_NUMBER}
	 * - {@link com.sap.xscript.json.JsonElement.TYPE_OBJECT}
	 * - {@link com.sap.xscript.json.JsonElement.TYPE_STRING} */
	public abstract int getType();

	/** Returns a string that represents the JSON element in JSON format.
	 * @return JSON representation of the element. */
	@Override
	public abstract String toString();

}
