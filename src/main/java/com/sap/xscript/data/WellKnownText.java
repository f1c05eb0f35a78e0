/*
 * Helpers for reading and writing well-known-text geometry strings. afterParsingSRID checks and
 * strips an optional SRID=n; prefix and optionalSRID writes one. expectKindParens checks a
 * geometry kind name and unwraps the outer parentheses or an EMPTY body, and the split methods
 * break the inner text into parts. Format errors these checks find are thrown as
 * WellKnownTextException.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.CharFunction;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.MutableInt;
import com.sap.xscript.core.NullableInt;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;

class WellKnownText {
	
	/**
	 * With hasSrid false the text is returned as is and srid is left alone. Otherwise the digits
	 * between SRID= and the first semicolon must parse to an int from 0 to 99999. That value goes
	 * into srid, and the text after the semicolon is returned. Example: "SRID=123;POINT(1 2)" sets
	 * srid to 123 and returns "POINT(1 2)".
	 */
	public static String afterParsingSRID(String text, MutableInt srid, boolean hasSrid) {
		if (!hasSrid) {
			return text;
		}
		if (!StringFunction.startsWith(text, "SRID=")) {
			throw WellKnownTextException.withMessage(CharBuffer.join2("Missing 'SRID=' prefix: ", text));
		}
		// The search starts at index 5, just past the five characters of SRID=.
		int semicolon = StringFunction.indexOfChar(text, ';', 5);
		if (semicolon == -1) {
			throw WellKnownTextException.withMessage(CharBuffer.join2("Missing semicolon after SRID: ", text));
		}
		Integer sridInt = SchemaFormat.parseInt(StringFunction.slice(text, 5, semicolon));
		if (sridInt == null) {
			throw WellKnownTextException.withMessage(CharBuffer.join2("Invalid SRID: ", text));
		}
		int sridValue = NullableInt.getValue(sridInt);
		if (sridValue < 0 || sridValue > 99999) {
			throw WellKnownTextException.withMessage(CharBuffer.join2("Invalid SRID: ", text));
		}
		srid.setValue(sridValue);
		return StringFunction.substring(text, semicolon + 1);
	}
	
	public static String expectKindParens(String text, String name, boolean hasName) {
		text = StringFunction.trim(text);
		int textLength = text.length();

		// The name is matched letter by letter without regard to case, so "point(1 2)" matches
		// POINT; with hasName false, name becomes empty and nothing is stripped.
		if (hasName) {
			int nameLength = name.length();
			boolean found = false;
			if (textLength >= nameLength) {
				found = true;
				for (int i = 0; i < nameLength; ++i) {
					if (CharFunction.toUpperCase(text.charAt(i)) != CharFunction.toUpperCase(name.charAt(i))) {
						found = false;
						break;
					}
				}
			}
			if (!found) {
				throw WellKnownTextException.withMessage(CharBuffer.join4("Missing ", name, " prefix: ", text));
			}
		}

		else {
			name = "";
		}

		text = StringFunction.slice(text, name.length(), textLength);
		text = StringFunction.trim(text);
		// A body of EMPTY, in any case, yields an empty string instead of requiring parentheses.
		if (StringFunction.equalsIgnoreCase(text, "empty")) {
			return "";
		}

		if (!StringFunction.startsWith(text, "(") || !StringFunction.endsWith(text, ")")) {
			throw WellKnownTextException.withMessage(CharBuffer.join2("Missing starting and/or ending parenthesis: ", text));
		}

		// Drops the outer parentheses. Example: " point ( 1 2 ) " with name POINT becomes "( 1 2
		// )" and then " 1 2 ".
		return StringFunction.slice(text, 1, -1);
	}

	public static String optionalSRID(int srid, boolean hasSrid) {
		return hasSrid ? CharBuffer.join2(CharBuffer.join2("SRID=", IntFunction.toString(srid)), ";") : "";
	}

	public static StringList splitWithComma(String value) {
		StringList result = new StringList();
		// parens tracks nesting depth, and only commas at depth 0 split, so "(1 2,3 4),(5 6)"
		// gives "(1 2,3 4)" and "(5 6)"; parts are not trimmed.
		int length = value.length(), segment = 0, parens = 0;
		for (int i = 0; i < length; ++i) {
			char ch = value.charAt(i);
			if (ch == ',' && parens == 0) {
				String value2 = StringFunction.slice(value, segment, i);
				result.add(value2);
				segment = i + 1;
			} else if (ch == '(') {
				++parens;
			} else if (ch == ')') {
				--parens;
			}
		}
		if (parens != 0) {
			throw WellKnownTextException.withMessage(CharBuffer.join2("Mismatched parentheses: ", value));
		}
		// A last part is added only when text follows the final comma, so "a," gives just "a" and
		// an empty value gives an empty list, while "a,,b" keeps an empty middle part.
		if (segment < length) {
			String value2 = StringFunction.slice(value, segment);
			result.add(value2);
		}
		return result;
	}

	public static StringList splitWithSpace(String value) {
		return StringList.split(value, " ");
	}
}
