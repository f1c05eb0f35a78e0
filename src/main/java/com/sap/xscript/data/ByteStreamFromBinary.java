/*
 * Reads an array from a moving offset up to an exclusive end index and allows stepping back with
 * undoRead.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.Ignore;

class ByteStreamFromBinary extends ByteStream
{
	public ByteStreamFromBinary(byte[] data, int offset, int length)
	{
		_binary = data;
		_offset = offset;
		_length = length;
	}

	@Override
	public int readByte()
	{
		// _length holds the exclusive end index computed by fromBinary, not a count.
		if (_offset < _length)
		{
			byte b = _binary[_offset];
			_offset++;
			return ByteFunction.toUnsigned(b);
		}

		return -1;
	}

	@Override
	public void undoRead(byte b)
	{
		Ignore.valueOf_byte(b);
		// Steps back one position without using b, and never below 0.
		_offset = (_offset == 0 ? 0 : _offset - 1);
	}

	private byte[] _binary = new byte[0];

	private int _offset = 0;

	private int _length = 0;
}
