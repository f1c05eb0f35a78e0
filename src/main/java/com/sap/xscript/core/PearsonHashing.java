package com.sap.xscript.core;

public abstract class PearsonHashing {
	private static final byte[] TABLE = StringFunction
			.toBinary("");

	public static int hashBinary(byte[] bytes) {
		int h1, h2, h3, h4;

		int length = bytes.length;
		if (length == 0) {
			return 0;
		}
		byte[] table = TABLE;
		int h = ByteFunction.toUnsigned(bytes[0]);
		h1 = ByteFunction.toUnsigned(table[(h)]);

		h = h + 1;
		h = h & 0xff;
		h2 = ByteFunction.toUnsigned(table[(h)]);

		h = h + 1;
		h = h & 0xff;
		h3 = ByteFunction.toUnsigned(table[(h)]);

		h = h + 1;
		h = h & 0xff;
		h4 = ByteFunction.toUnsigned(table[(h)]);

		for (int idx = 1; idx < length; ++idx) {
			int x = ByteFunction.toUnsigned(bytes[idx]);

			h1 = ByteFunction.toUnsigned(table[(h1 ^ x)]);
			h2 = ByteFunction.toUnsigned(table[(h2 ^ x)]);
			h3 = ByteFunction.toUnsigned(table[(h3 ^ x)]);
			h4 = ByteFunction.toUnsigned(table[(h4 ^ x)]);
		}
		return (h4 << 24 | h3 << 16 | h2 << 8 | h1);
	}

	public static int hashString(String str) {
		int h1, h2, h3, h4;
		int x;
		int y;
		int h;

		int length = str.length();
		if (length == 0) {
			return 0;
		}
		byte[] table = TABLE;
		char c = str.charAt(0);
		x = c & 0xFF;
		y = c >> 8;

		h1 = ByteFunction.toUnsigned(table[x]);

		if (y != 0) {
			h1 = ByteFunction.toUnsigned(table[h1 ^ y]);
		}

		// the following seeds use the first char code incremented as int (no char wrap-around)
		h = c + 1;
		x = h & 0xFF;
		y = h >> 8;

		h2 = ByteFunction.toUnsigned(table[x]);

		if (y != 0) {
			h2 = ByteFunction.toUnsigned(table[h2 ^ y]);
		}

		h = h + 1;
		x = h & 0xFF;
		y = h >> 8;

		h3 = ByteFunction.toUnsigned(table[x]);

		if (y != 0) {
			h3 = ByteFunction.toUnsigned(table[h3 ^ y]);
		}

		h = h + 1;
		x = h & 0xFF;
		y = h >> 8;

		h4 = ByteFunction.toUnsigned(table[x]);

		if (y != 0) {
			h4 = ByteFunction.toUnsigned(table[h4 ^ y]);
		}

		for (int idx = 1; idx < length; ++idx) {
			c = str.charAt(idx);
			x = c & 0xFF;
			y = c >> 8;

			h1 = ByteFunction.toUnsigned(table[(h1 ^ x)]);
			h2 = ByteFunction.toUnsigned(table[(h2 ^ x)]);
			h3 = ByteFunction.toUnsigned(table[(h3 ^ x)]);
			h4 = ByteFunction.toUnsigned(table[(h4 ^ x)]);

			if (y != 0) {
				h1 = ByteFunction.toUnsigned(table[(h1 ^ y)]);
				h2 = ByteFunction.toUnsigned(table[(h2 ^ y)]);
				h3 = ByteFunction.toUnsigned(table[(h3 ^ y)]);
				h4 = ByteFunction.toUnsigned(table[(h4 ^ y)]);
			}
		}
		return (h4 << 24 | h3 << 16 | h2 << 8 | h1);
	}

}
