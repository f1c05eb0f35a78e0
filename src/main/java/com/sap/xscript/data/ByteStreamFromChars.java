/*
 * Turns a CharStream into UTF-8 bytes. It reads strings in growing chunks, encodes each chunk into
 * a buffer and serves bytes from that buffer until it runs out. Single-byte and chunked reads
 * share the same buffer and offset, so the two kinds of read can be mixed.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.core.UTF8;

class ByteStreamFromChars extends ByteStream
{
	private CharStream stream = CharStream.empty;

	private ByteBuffer buffer = new ByteBuffer();

	private int offset = 0;

	private int maxLen = 64;

	ByteStreamFromChars(CharStream reader)
	{
		this.stream = reader;
		this.buffer.clear();
		this.offset = 0;
	}

	@Override
	public void close()
	{
		stream.close();
		buffer = new ByteBuffer();
		offset = 0;
	}

	@Override
	public byte[] readBinary(int length)
	{
		Assert.isTrue(length > 0, "ByteStream.readBinary: length must be positive!");
		final ByteBuffer buffer = this.buffer;

		while (true)
		{
			int start = offset;
			int  end  = buffer.getLength();
			if (start < end)
			{
				// Returns at most length bytes from what is already buffered, without refilling,
				// so a chunk may be shorter than requested even before end of input.
				end = IntMath.min(end, start + length);
				byte[] bin = buffer.getRange(start, end);
				offset = start + bin.length;
				return bin;
			}

			if (!readMore(length))
			{
				break;
			}
		}

		return null;
	}

	@Override
	public int readByte()
	{
		final ByteBuffer buffer = this.buffer;
		
		while (true)
		{
			int offset = this.offset;
			if (offset < buffer.getLength())
			{
				byte b = buffer.get(offset);
				this.offset += 1;
				return ByteFunction.toUnsigned(b);
			}

			if (!readMore(1))
			{
				break;
			}
		}

		return -1;
	}

	private boolean readMore(int atLeastCount)
	{
		final ByteBuffer buffer = this.buffer;
		// Clearing is done here because readMore is only called once every buffered byte has been
		// consumed.
		buffer.clear();
		offset = 0;

		int MAX_CHARS = 64 * 1024;

		// The chunk size doubles on each refill, from 64 to 128, 256 and so on. It is raised to
		// atLeastCount when that is larger, and capped at 64 * 1024; it counts characters, not
		// bytes.
		maxLen = IntMath.min(MAX_CHARS, IntMath.max(atLeastCount, maxLen * 2));

		String chunk = stream.readString(maxLen);
		if (chunk == null)
		{
			return false;
		}

		byte[] bin = UTF8.toBinary(chunk);
		buffer.append(bin);
		return true;
	}
}
