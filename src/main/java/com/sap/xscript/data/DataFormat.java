/*
 * Maps integer format codes to names and media types, and picks a format from an Accept header by
 * substring search.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.UndefinedException;
import com.sap.xscript.core.UnexpectedException;

public abstract class DataFormat {
	public static final int ATOM = 1;
	public static final int HTML = 3;
	public static final int JSON = 2;
	public static final int TEXT = 4;
	public static final int XML = 5;

	/**
	 * Always throws; the exception return type lets callers write throw bad(format).
	 */
	static UndefinedException bad(int format) {
		throw UndefinedException.withMessage(CharBuffer.join2("Bad format: ", IntFunction.toString(format)));
	}

	public static String getName(int format) {
		switch (format) {
		case JSON: return "json";
		case ATOM: return "atom";
		case XML: return "xml";
		case TEXT: return "text";
		case HTML: return "html";
		default:
			throw bad(format);
		}
	}

	public static String mediaType(int format) {
		switch (format) {
		case JSON: return "application/json;charset=utf-8";
		case ATOM: return "application/atom+xml;charset=utf-8";
		case XML: return "application/xml;charset=utf-8";
		case TEXT: return "text/plain;charset=utf-8";
		case HTML: return "text/html;charset=utf-8";
		default:
			throw bad(format);
		}
	}

	static int parseAccept(String accept) {
		return parseAccept(accept, JSON);
	}

	/**
	 * Matches are checked in the order json, atom, html, xml, text, so application/atom+xml gives
	 * ATOM, not XML. A null header, or one containing none of these words, keeps the given
	 * default.
	 */
	static int parseAccept(String accept, int format) {
		if (accept != null) {
			accept = StringFunction.toLowerCase(accept);
			if (StringFunction.indexOf(accept, "json") != -1) {
				format = JSON;
			}
			else if (StringFunction.indexOf(accept, "atom") != -1) {
				format = ATOM;
			}
			else if (StringFunction.indexOf(accept, "html") != -1) {
				format = HTML;
			}
			else if (StringFunction.indexOf(accept, "xml") != -1) {
				format = XML;
			}
			else if (StringFunction.indexOf(accept, "text") != -1) {
				format = TEXT;
			}
		}
		return format;
	}

	/**
	 * Always throws; getName itself throws for an unknown code.
	 */
	static UnexpectedException unexpected(int format) {
		throw UnexpectedException.withMessage(CharBuffer.join2("Unexpected format: ", getName(format)));
	}
}
