/*
 * Adapts a java.io.InputStream, wrapping each IOException in a DataStreamException. Closing drops
 * the reference, so later reads throw "stream is closed" and a second close does nothing.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.RuntimeIOException;

import java.io.IOException;
import java.io.InputStream;

class ByteStreamFromInput extends ByteStream
{
	private InputStream my_input;

	public ByteStreamFromInput(InputStream input)
	{
		my_input = input;
	}

	private ByteStreamFromInput()
	{
	}

	@Override
	public void close()
	{
		InputStream input = my_input;

		if (input != null)
		{
			try
			{
				input.close();
				// The reference is cleared only after a successful close, so if close throws, a
				// later call tries again.
				my_input = null;
			}
			catch (IOException ex)
			{
				throw DataStreamException.withCause(new RuntimeIOException(ex));
			}
		}
	}

	@Override
	public int readByte()
	{
		InputStream input = my_input;

		if (input == null)
		{
			throw DataStreamException.withMessage("stream is closed");
		}

		int data;

		try
		{
			// InputStream.read returns 0..255, or -1 at end, which matches the readByte contract.
			data = input.read();
		}
		catch (IOException ex)
		{
			throw DataStreamException.withCause(new RuntimeIOException(ex));
		}

		return data;
	}
}
