/*
 * Reads text line by line like BufferedReader, but a lone CR, a lone LF and a CR LF pair each end
 * one line. It throws IOException once a single line reaches 52,428,800 characters. A flag records
 * whether the last character handed out was CR, so that an LF arriving first in the next readLine
 * call is dropped. The overridden reads update this flag, and mark and reset save and restore it.
 */
package com.sap.smp.client.httpc.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Adaptation of the response BufferedReader. It bounds the maximum number of readable characters per input line 
 * to the 52,428,800 characters long limit.
 *
 */
public class BoundedBufferedReader extends BufferedReader {
	
	private static final int CAPACITY = 128;
	
	private static final long MAX_LINE_SIZE = 50l * 1024 * 1024;
	
	/**
	 * True when the most recent character consumed was CR. It lets readLine skip the LF of a CR LF
	 * pair that is split across two calls.
	 */
	private boolean lastCharacterWasCarriageReturn;
	
	private boolean markedLastCharacterWasCarriageReturn;

	public BoundedBufferedReader(final Reader in, final int sz) {
		super(in, sz);
	}

	public BoundedBufferedReader(final Reader in) {
		super(in);
	}
	
	/** {@inheritDoc} */
	@Override
	public int read() throws IOException {
		int result = super.read();
		
		if (result >= 0) {
			char c = (char) (0xFFFF & result);
			this.lastCharacterWasCarriageReturn = c == '\r';
		}
		
		return result;
	}
	
	/** {@inheritDoc} */
	@Override
	public int read(final char[] cbuf, final int off, final int len) throws IOException {
		int availableLength = super.read(cbuf, off, len);
		
		if (availableLength > 0) {
			int lastCharacterIndex = off + availableLength - 1;
			this.lastCharacterWasCarriageReturn = cbuf[lastCharacterIndex] == '\r';
		}
		
		return availableLength;
	}

	/** {@inheritDoc} */
	@Override
	public String readLine() throws IOException {
		boolean foundNewLine = false;
		int result = -1;
		StringBuilder sb = new StringBuilder(CAPACITY);
		
		while (true) {
			result = super.read();
			
			if (result < 0) {
				
				break;
			}

			char c = (char) (result & 0xFFFF);
			if (c == '\r') {
				this.lastCharacterWasCarriageReturn = true;
				foundNewLine = true;
				break;
			}
			else {
				if (c == '\n') {
					if (this.lastCharacterWasCarriageReturn) {
						this.lastCharacterWasCarriageReturn = false;
						
						// The line feed completes a CR LF pair whose line has already been returned
						if (sb.length() == 0) {
							continue;
						}
					}
					foundNewLine = true;
					break;
				}
				else {
	
					// The limit is checked before appending. A line of exactly MAX_LINE_SIZE
					// characters followed by a line end is accepted; one more ordinary character
					// throws.
					if (sb.length() == MAX_LINE_SIZE) {
						throw new IOException("Input line is longer than the allowed " + MAX_LINE_SIZE + " characters.");
					}

					sb.append(c);
					
					this.lastCharacterWasCarriageReturn = false;
					// This is set so that a last line with no terminator is still returned at end
					// of stream. Null is returned only when the stream ends before any character
					// is read.
					foundNewLine = true;
				}
			}
		}
		
		return !foundNewLine ? null : sb.toString();
	}

	/** {@inheritDoc} */
	@Override
	public void mark(final int readAheadLimit) throws IOException {
		super.mark(readAheadLimit);
		// Set the value backup
		this.markedLastCharacterWasCarriageReturn = this.lastCharacterWasCarriageReturn;
	}
	
	/** {@inheritDoc} */
	@Override
	public void reset() throws IOException {
		super.reset();
		// Restore the value from backup
		this.lastCharacterWasCarriageReturn = this.markedLastCharacterWasCarriageReturn;
	}
}
