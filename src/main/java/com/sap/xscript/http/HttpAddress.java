/*
 * Splits URL text into scheme, authority, host, port, path, query and fragment, and rebuilds text
 * from those parts. parse first cuts off the fragment at the first '#', then the query at the
 * first '?', and then splits the scheme at "://". Only http and https are accepted, with default
 * ports 80 and 443. Text without a scheme becomes a relative address when the caller allows it.
 * relativeTo resolves a relative address by joining text from toString or schemeAndAuthority and
 * parsing the result again. Instances are plain mutable holders, filled by create through the
 * setters.
 */
package com.sap.xscript.http;

import com.sap.xscript.core.CharBuffer;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.NumberParser;
import com.sap.xscript.core.ObjectFunction;
import com.sap.xscript.core.SchemaFormat;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.core.StringOperator;

public class HttpAddress {
	private boolean absolute_ = false;
	private String authority_;
	private String fragment_;
	private String host_ = "";
	private String path_;
	private int port_ = 0;
	private String query_;
	private String scheme_ = "";

	public boolean getAbsolute() {
		return this.absolute_;
	}

	public String getAuthority() {
		return this.authority_;
	}

	public String getFragment() {
		return this.fragment_;
	}

	public String getHost() {
		return this.host_;
	}

	public String getPath() {
		return this.path_;
	}

	public int getPort() {
		return this.port_;
	}

	public String getQuery() {
		return this.query_;
	}

	public String getScheme() {
		return this.scheme_;
	}

	public static boolean isAbsolute(String text) {
		return StringFunction.indexOf(text, "://") != -1;
	}

	public static boolean isRelative(String text) {
		return !isAbsolute(text);
	}

	public static HttpAddress parse(String text) {
		return parse(text, true);
	}

	/**
	 * With absolute true, text lacking "://" throws. With false, it returns a relative address:
	 * the remaining text becomes the path, scheme and host are empty, port is 0 and authority is
	 * null. Fragment and query keep their leading '#' and '?'.
	 */
	public static HttpAddress parse(final String text, final boolean absolute) {
		String path = "";
		int port = 0;
		String fragment = "";
		int hashIndex = StringFunction.indexOf(text, "#");
		String t = text;

		if (hashIndex != -1) {
			fragment = StringFunction.substring(text, hashIndex);
			t = StringFunction.substring(t, 0, hashIndex);
		}

		String query = "";
		int queryIndex = StringFunction.indexOf(t, "?");

		if (queryIndex != -1) {
			query = StringFunction.substring(t, queryIndex);
			t = StringFunction.substring(t, 0, queryIndex);
		}

		String u = t;
		int schemeEnd = StringFunction.indexOf(u, "://");

		if (schemeEnd == -1) {
			if (absolute) {
				throw HttpException.withMessage("Missing URL scheme.");
			}
			
			return create(u, fragment, "", 0, false, null, query, "");

		}
		
		final String scheme = StringFunction.substring(u, 0, schemeEnd);

		if (StringOperator.equal(scheme, "http")) {
			port = 80;
		} else if (StringOperator.equal(scheme, "https")) {
			port = 443;
		} else {
			throw HttpException.withMessage(CharBuffer.join3("Unsupported URL scheme: ", scheme, "."));
		}

		// Skips past "://" so the search for '/' starts in the authority; the first '/' after it
		// ends the authority, or the end of the text if there is none.
		schemeEnd += 3;
		int pathStart = StringFunction.indexOf(u, "/", schemeEnd);

		if (pathStart == -1) {
			pathStart = u.length();
		}

		final String authority = StringFunction.substring(u, schemeEnd, pathStart);
		String host = authority;
		path = StringFunction.substring(u, pathStart);
		int colon = StringFunction.lastIndexOf(authority, ":");

		// A colon followed later by ']' lies inside a bracketed address, not before a port.
		// "[::1]" keeps the whole authority as host and uses the default port, while "[::1]:8080"
		// yields port 8080.
		if ((colon == -1) || (StringFunction.indexOf(authority, "]", colon) != -1)) {
			colon = -1;
		}

		if (colon != -1) {
			host = StringFunction.substring(authority, 0, colon);
			final String s = StringFunction.substring(authority, colon + 1);
			// An explicit port replaces the scheme default; a non-numeric one is invalid.
			port = 0;

			// The port stays 0 unless the text is an int, so "h:abc", "h:" and "h:0" all reach the
			// throw, as does ":80" with its empty host.
			if (NumberParser.isInt(s)) {
				port = SchemaFormat.toInt(s);
			}

			if (host.length() == 0 || port == 0) {
				throw HttpException.withMessage(CharBuffer.join2("Invalid authority: ", authority));
			}
		}

		if (path.length() == 0) {
			path = "/";
		}
		
		// The authority is stored as written, explicit port included, so schemeAndAuthority and
		// toString reproduce it.
		return create(path, fragment, scheme, port, true, authority, query, host);
	}

	/**
	 * Null parts count as empty and the query keeps its '?', so path "/a" and query "?x=1" give
	 * "/a?x=1".
	 */
	public String pathAndQuery() {
		String path = getPath() != null ? getPath() : "";
		String query = getQuery() != null ? getQuery() : "";

		return CharBuffer.join2(path, query);
	}

	public HttpAddress relativeTo(final HttpAddress baseAddress) {
		if (getAbsolute()) {
			return this;
		}

		String path = getPath();

		if (path != null && StringFunction.startsWith(path, "/")) {
			String absoluteAddress = CharBuffer.join2(baseAddress.schemeAndAuthority(), pathAndQuery());

			return parse(absoluteAddress);
		}

		String baseString = baseAddress.toString();
		String relative = toString();

		if (StringFunction.startsWith(relative, "../")) {
			baseString = StringFunction.removeSuffix(baseString, "/");

			while (StringFunction.startsWith(relative, "../")) {
				baseString = StringFunction.beforeLast(baseString, "/");

				if (StringFunction.endsWith(baseString, ":/")) {
					throw HttpException.withMessage(CharBuffer.join5("Cannot apply relative URL '", ObjectFunction.toString(this), "' to '", ObjectFunction.toString(baseAddress), "'."));
				}

				relative = StringFunction.slice(relative, 3);
			}

			relative = CharBuffer.join2("/", relative);
		}

		return HttpAddress.parse(CharBuffer.join2(baseString, relative));
	}

	public String schemeAndAuthority() {
		if (getAbsolute()) {
			if (getAuthority() != null) {
				return CharBuffer.join3(getScheme(), "://", getAuthority());
			}

			return CharBuffer.join5(getScheme(), "://", getHost(), ":", IntFunction.toString(getPort()));
		}
		
		return "";
	}

	public void setAbsolute(final boolean value) {
		absolute_ = value;
	}

	public void setAuthority(final String value) {
		authority_ = value;
	}

	public void setFragment(final String value) {
		fragment_ = value;
	}

	public void setHost(final String value) {
		host_ = value;
	}

	public void setPath(final String value) {
		path_ = value;
	}

	public void setPort(final int value) {
		port_ = value;
	}

	public void setQuery(final String value) {
		query_ = value;
	}

	public void setScheme(final String value) {
		scheme_ = value;
	}

	@Override
	public String toString() {
		// Joins the parts in URL order, and null parts count as empty.
		String scheme = this.schemeAndAuthority();
		String path = this.getPath() != null ? this.getPath() : "";
		String query = this.getQuery() != null ? this.getQuery() : "";
		String fragment = this.getFragment() != null ? this.getFragment() : "";

		return CharBuffer.join4(scheme, path, query, fragment);
	}

	/**
	 * Fills a new instance through the setters; parse builds all its results here.
	 */
	private static HttpAddress create(final String path, final String fragment, final String scheme, final int port, final boolean absolute, final String authority, final String query, final String host) {
		HttpAddress result = new HttpAddress();
		result.setPath(path);
		result.setFragment(fragment);
		result.setScheme(scheme);
		result.setPort(port);
		result.setAbsolute(absolute);
		result.setAuthority(authority);
		result.setQuery(query);
		result.setHost(host);

		return result;
	}
}
