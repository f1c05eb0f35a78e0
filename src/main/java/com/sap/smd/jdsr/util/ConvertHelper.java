package com.sap.smd.jdsr.util;

/**
 * Conversions between bytes, big-endian integers and hex text. Hex is written in uppercase and
 * read in either case.
 */
public class ConvertHelper
{
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * @param bytes bytes to convert
	 * @return two uppercase hex digits per byte
	 */
	public static String byteArrayToHex(byte[] bytes)
	{
		char[] hex = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++)
		{
			// The & 0x0F is needed because >> sign-extends a negative byte: (byte) 0xF0 >> 4 is
			// -1, masked to 15, giving 'F'.
			hex[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
			hex[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0F];
		}
		return new String(hex);
	}

	/**
	 * @param hex hex text, two digits per byte
	 * @return the bytes; a character that is not a hex digit throws NumberFormatException
	 */
	public static byte[] hexToByteArray(String hex)
	{
		// An odd length drops the last digit: "ABC" gives the single byte 0xAB.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * Formats hex text as a 32 digit trace GUID: uppercase, left aligned and filled up with '0'.
	 */
	public static String formatTraceGuid(String hex)
	{
		StringBuilder guid = new StringBuilder(hex.toUpperCase());
		// Only pads: text of 32 or more digits is returned whole.
		while (guid.length() < 32)
		{
			guid.append('0');
		}
		return guid.toString();
	}

	public static int oneByte2Int(byte[] buffer, int offset)
	{
		return buffer[offset] & 0xFF;
	}

	public static int twoByte2Int(byte[] buffer, int offset)
	{
		return ((buffer[offset] & 0xFF) << 8) | (buffer[offset + 1] & 0xFF);
	}

	public static int fourByte2Int(byte[] buffer, int offset)
	{
		// Big-endian: bytes 12 34 56 78 give 0x12345678.
		return (twoByte2Int(buffer, offset) << 16) | twoByte2Int(buffer, offset + 2);
	}

	public static void int2OneByte(int value, byte[] buffer, int offset)
	{
		buffer[offset] = (byte) value;
	}

	public static void int2TwoByte(int value, byte[] buffer, int offset)
	{
		// Only the low 16 bits are written: 70000 (0x11170) gives bytes 11 70.
		buffer[offset] = (byte) (value >> 8);
		buffer[offset + 1] = (byte) value;
	}

	public static void int2FourByte(int value, byte[] buffer, int offset)
	{
		int2TwoByte(value >> 16, buffer, offset);
		int2TwoByte(value, buffer, offset + 2);
	}
}
