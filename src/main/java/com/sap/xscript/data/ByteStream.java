/*
 * In the base class both reading and writing throw, so a concrete subclass overrides only the
 * direction it supports. Static factories choose the subclass: an array, an InputStream or a
 * CharStream for reading, a ByteBuffer for writing, and file readers and writers. readBinary
 * builds chunks by calling readByte until it has the requested length or reaches the end of input,
 * marked by -1. copyTo pumps those chunks into another stream and then closes the source.
 */
package com.sap.xscript.data;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.ByteBuffer;
import com.sap.xscript.core.Ignore;
import com.sap.xscript.core.IntMath;
import com.sap.xscript.file.DataFileReader;
import com.sap.xscript.file.DataFileWriter;

import java.io.InputStream;

public abstract class ByteStream extends StreamBase
{
	public static final ByteStream empty = new EmptyByteStream();

	public static ByteStream fileWriter(String fileName)
	{
		return DataFileWriter.open(fileName);
	}

	public static ByteStream fromBinary(byte[] data)
	{
		return fromBinary(data, 0, Integer.MAX_VALUE);
	}

	public static ByteStream fromBinary(byte[] data, int offset)
	{
		return fromBinary(data, offset, Integer.MAX_VALUE);
	}

	public static ByteStream fromBinary(byte[] data, int offset, int length)
	{
		// Offset is clamped into 0..data.length, and the third argument passed on is an end index,
		// not a length; for example a 10-byte array with offset 4 and length 100 gives length
		// min(100, 10) - 4 = 6 and end 10.
		offset = IntMath.max(0, IntMath.min(offset, data.length));
		length = IntMath.max(0, IntMath.min(length, data.length) - offset);
		return new ByteStreamFromBinary(data, offset, offset + length);
	}

	public static ByteStream fromFile(String fileName)
	{
		return DataFileReader.open(fileName);
	}

	public static ByteStream fromInput(InputStream input)
	{
		return new ByteStreamFromInput(input);
	}

	public static ByteStream fromText(CharStream source)
	{
		return new ByteStreamFromChars(source);
	}

	@Override
	public DataType getDataType()
	{
		return BasicType.BYTE_STREAM;
	}

	public static ByteStream toBuffer(ByteBuffer destination)
	{
		return new ByteStreamToBuffer(destination);
	}

	public static InputStream toInput(ByteStream stream)
	{
		return new InputFromByteStream(stream);
	}

	public CharStream asText()
	{
		return new CharStreamFromBytes(this);
	}

	public void copyTo(ByteStream destination)
	{
		this.copyTo(destination, true);
	}

	public void copyTo(ByteStream destination, boolean closeWriter)
	{
		byte[] buffer;

		// readBinary returns null at end of input, which ends the loop; each non-null chunk holds
		// at most CHUNK_SIZE bytes.
		while ((buffer = readBinary(CHUNK_SIZE)) != null)
		{
			destination.writeBinary(buffer);
		}

		// The source is closed even when closeWriter is false.
		this.close();

		if (closeWriter)
		{
			destination.close();
		}
	}

	public void copyToFile(String destination)
	{
		ByteStream fileWriterStream = fileWriter(destination);
		this.copyTo(fileWriterStream);
	}

	public byte[] readAndClose()
	{
		ByteBuffer byteBuffer = new ByteBuffer();
		ByteStream outputStream = toBuffer(byteBuffer);
		// copyTo closes both this stream and the buffer writer; the bytes collected in byteBuffer
		// are then returned.
		this.copyTo(outputStream);
		return byteBuffer.toBinary();
	}

	public byte[] readBinary()
	{
		return readBinary(CHUNK_SIZE);
	}

	public byte[] readBinary(int length)
	{
		Assert.isTrue(length > 0, "ByteStream.readBinary: length must be positive!");
		ByteBuffer temp = new ByteBuffer();
		int count;

		// Stops early when readByte returns -1, so the chunk may be shorter than length.
		for (count = 0; count < length; count++)
		{
			int data = this.readByte();

			if (data == -1)
			{
				break;
			}

			byte b = (byte)data;
			temp.add(b);
		}

		// Null, not an empty array, signals end of input to callers such as copyTo.
		if (temp.getLength() == 0)
		{
			return null;
		}

		return temp.toBinary();
	}

	/**
	 * Readable subclasses override this to return an unsigned byte 0..255, or -1 at end of input.
	 */
	public int readByte()
	{
		throw DataStreamException.withMessage("Stream is write-only.");
	}

	public void undoRead(byte b)
	{
		Ignore.valueOf_byte(b);
		throw DataStreamException.withMessage("Undo is not supported.");
	}

	/**
	 * Writes one byte at a time through writeByte, so a subclass that overrides only writeByte
	 * also supports writeBinary.
	 */
	public void writeBinary(byte[] data)
	{
		for (byte b : data)
		{
			this.writeByte(b);
		}
	}

	public void writeByte(byte b)
	{
		Ignore.valueOf_byte(b);
		throw DataStreamException.withMessage("Stream is read-only.");
	}

	@Override
	public String toString()
	{
		return "{\"@type\":\"ByteStream\"}";
	}

	/**
	 * Upper bound on the bytes per chunk for readBinary() and copyTo.
	 */
	private static final int CHUNK_SIZE = 20000;
}
