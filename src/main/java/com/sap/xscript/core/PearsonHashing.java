/*
 * Computes a 32-bit hash by running four byte-wide Pearson hashes side by side through one shared
 * table. The lanes differ only in their seeds, taken at the first byte and the three positions
 * after it, and every later byte updates all four. hashString feeds each char's low byte, then its
 * high byte when nonzero.
 */
package com.sap.xscript.core;

public abstract class PearsonHashing {
	// A fixed permutation of 0..255, one char per byte.
	private static final byte[] TABLE = StringFunction
			.toBinary("\066\342\067\076\311\114\164\234\252\324\302\266\165\034\202\261"
				+ "\010\106\024\322\046\152\173\053\027\265\203\272\222\254\137\074"
				+ "\065\237\153\073\071\022\362\315\052\031\166\200\304\002\070\256"
				+ "\102\036\226\133\351\276\117\142\043\216\247\045\275\371\055\346"
				+ "\041\051\326\277\332\313\127\246\131\000\120\323\113\350\357\301"
				+ "\370\217\235\223\064\264\012\160\375\104\016\360\170\110\325\151"
				+ "\017\244\336\020\270\213\101\163\221\316\240\061\347\057\023\214"
				+ "\355\251\331\204\021\300\262\105\210\100\174\230\033\014\135\121"
				+ "\007\372\177\176\001\236\374\134\054\130\042\267\306\175\366\103"
				+ "\136\335\211\141\341\243\327\147\233\126\115\242\161\354\040\337"
				+ "\123\157\274\241\140\255\044\207\231\171\144\156\143\245\330\162"
				+ "\263\343\013\063\365\363\364\037\107\334\003\307\273\145\124\047"
				+ "\224\112\072\005\320\257\011\215\356\312\077\167\015\253\205\227"
				+ "\132\154\004\201\333\353\030\260\377\367\314\232\225\305\125\050"
				+ "\026\212\340\321\146\006\271\352\206\345\075\155\062\056\111\373"
				+ "\317\172\344\361\060\310\303\250\150\220\116\032\376\035\025\122");

	public static int hashBinary(byte[] bytes) {
		int h1, h2, h3, h4;

		int length = bytes.length;
		if (length == 0) {
			return 0;
		}
		byte[] table = TABLE;
		// Seeds come from table positions b, b+1, b+2 and b+3 wrapped to 0..255: a first byte of
		// 255 uses positions 255, 0, 1 and 2.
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

			// Both operands are in 0..255, so the XOR index stays inside 0..255.
			h1 = ByteFunction.toUnsigned(table[(h1 ^ x)]);
			h2 = ByteFunction.toUnsigned(table[(h2 ^ x)]);
			h3 = ByteFunction.toUnsigned(table[(h3 ^ x)]);
			h4 = ByteFunction.toUnsigned(table[(h4 ^ x)]);
		}
		// Lane 4 forms the top byte and lane 1 the bottom; a top lane of 128 or more makes the
		// result negative.
		return (h4 << 24 | h3 << 16 | h2 << 8 | h1);
	}

	/**
	 * For a string whose chars are all below 256 and whose first char is below 253, the result
	 * equals hashBinary over the char codes as bytes, since every high byte is then zero.
	 */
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

		// the following seeds use the first char code incremented as int; its high byte wraps at
		// 256, as hashBinary's seed does
		h = c + 1;
		x = h & 0xFF;
		// If the first char is 255, c+1 is 256, giving low byte 0 and high byte 1, so this lane
		// takes an extra lookup that hashBinary does not.
		y = (h >> 8) & 0xFF;

		h2 = ByteFunction.toUnsigned(table[x]);

		if (y != 0) {
			h2 = ByteFunction.toUnsigned(table[h2 ^ y]);
		}

		h = h + 1;
		x = h & 0xFF;
		y = (h >> 8) & 0xFF;

		h3 = ByteFunction.toUnsigned(table[x]);

		if (y != 0) {
			h3 = ByteFunction.toUnsigned(table[h3 ^ y]);
		}

		h = h + 1;
		x = h & 0xFF;
		y = (h >> 8) & 0xFF;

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
