/*
 * A write-only stream that appends every byte to a caller-supplied ByteBuffer; reading throws via
 * the base class.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.ByteBuffer;

class ByteStreamToBuffer extends ByteStream
{
	private ByteBuffer buffer_ = new ByteBuffer();

	public ByteStreamToBuffer(ByteBuffer buffer)
	{
		setBuffer(buffer);
	}

	public ByteBuffer getBuffer()
	{
		return buffer_;
	}

	public void setBuffer(ByteBuffer buffer)
	{
		buffer_ = buffer;
	}

	@Override
	public void writeBinary(byte[] data)
	{
		// Appends the whole array at once instead of looping through writeByte.
		getBuffer().append(data);
	}

	@Override
	public void writeByte(byte b)
	{
		getBuffer().add(b);
	}
}
