/*
 * Detects the charset of an XML response body when its content type starts with a configured
 * prefix. It skips leading whitespace, reads up to 128 bytes, and decodes them in turn as UTF-8,
 * UTF-16 and UTF-32, looking for an encoding attribute in an XML declaration; the first supported
 * declared charset is returned. Without a declaration, an application/atom+xml body starting with
 * '<' is taken as UTF-8; otherwise null means no charset was found.
 */
package com.sap.smp.client.httpc;

import com.sap.smp.client.httpc.events.IReceiveEvent;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Common implementation for XML content response detection.
 * The charset is taken from the encoding attribute of the XML declaration.
 * For <code>application/atom+xml</code> documents without such a declaration, UTF-8 is assumed.
 */
public final class XmlContentResponseDetector implements
		ITextBasedResponseDetector {

	/**
	 * matches() needs the whole decoded text to start with "<?xml"; group 1 holds a double-quoted
	 * value and group 2 a single-quoted one, so encoding='ISO-8859-1' leaves group 1 null and
	 * group 2 ISO-8859-1, and DOTALL lets the trailing .* cross line breaks.
	 */
	private final static Pattern XML_ENCODING_PATTERN = Pattern
			.compile("<\\?xml.*\\s+encoding=(?:(?:\\\"([^\\\"]+)\\\")|(?:'([^']+)')).*",
					Pattern.DOTALL);

	private final String[] contentTypes;

	/**
	 * Constructor. Declares the relevant content-type(s).
	 * 
	 * @param contentTypes
	 *            prefixes for which the detector shall apply.
	 */
	public XmlContentResponseDetector(String... contentTypes) {
		if (null != contentTypes) {
			// The array is copied, so later changes to the caller's array leave this detector's
			// prefixes unchanged.
			this.contentTypes = Arrays.copyOf(contentTypes,
					contentTypes.length);
		} else {
			this.contentTypes = null;
		}
	}

	@Override
	public Charset performDetection(final IReceiveEvent receiveEvent)
			throws IOException {
		if (isXmlContentType(receiveEvent.getContentType())) {
			final InputStream in = receiveEvent.getStream();
			int c;
			while (0 <= (c = in.read()) && Character.isWhitespace(c))
				;

			final byte[] buffer = new byte[128];
			// c is the first non-whitespace byte, or -1 at end of stream, kept as the first buffer
			// byte.
			buffer[0] = (byte) c;

			// A return of -1 means nothing followed that first byte, and detection ends with null.
			final int readBytes = in.read(buffer, 1, buffer.length - 1);

			if (readBytes < 0) {
				return null;
			}

			final String[] candidateEncodings = new String[] { "UTF-8",
					"UTF-16", "UTF-32" };
			for (String candidateEncoding : candidateEncodings) {
				final String decoded = new String(buffer, 0, readBytes,
						candidateEncoding);
				Matcher matcher = XML_ENCODING_PATTERN.matcher(decoded);
				if (matcher.matches()) {
					String encoding = matcher.group(1);
					if (null == encoding) {
						encoding = matcher.group(2);
					}
					try {
						if (Charset.isSupported(encoding)) {
							return Charset.forName(encoding);
						}
					} catch (IllegalArgumentException e) {
						// ignore
					}
				} else {
					// no encoding declared: atom documents default to UTF-8
					if (candidateEncoding.equals("UTF-8")) {
						if ("application/atom+xml".equals(receiveEvent
								.getContentType().toLowerCase(Locale.ENGLISH))) {
							if (null != decoded && decoded.startsWith("<")) {
								return Charset.forName("UTF-8");
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Lowercases the type with the English locale and returns true at the first prefix it starts
	 * with, so "application/xml; charset=utf-8" matches "application/xml"; a null type or null
	 * prefix array gives false.
	 */
	private boolean isXmlContentType(final String contentType) {
		if (null == contentType) {
			return false;
		}
		
		final String lowerContentType = contentType
				.toLowerCase(Locale.ENGLISH);
		if (null != this.contentTypes) {
			for (String ct : this.contentTypes) {
				if (lowerContentType.startsWith(ct)) {
					return true;
				}
			}
		}
		return false;
	}

}
