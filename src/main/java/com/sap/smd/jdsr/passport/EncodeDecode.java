package com.sap.smd.jdsr.passport;

import com.sap.smd.jdsr.util.ConvertHelper;

import java.util.Arrays;

/**
 * Encodes a DSRPassport as the binary SAP passport (version 3) and decodes it back.
 * <pre>
 * offset  length  field
 *   0       4     eye catcher "*TH*"
 *   4       1     version
 *   5       2     total length
 *   7       2     trace flag, low byte first
 *   9      32     system id (text fields are filled up with blanks)
 *  41       2     service
 *  43      32     user id
 *  75      40     action
 * 115       2     action type
 * 117      32     previous system id
 * 149      32     transaction id
 * 181       3     client
 * 184       2     system type
 * 186      16     root context id (binary fields are filled up with zeros)
 * 202      16     connection id
 * 218       4     connection counter
 * 222       2     number of variable parts (0 or 1)
 * 224       2     offset of the variable part (0 without one)
 * 226             variable part: eye catcher, version 1, its length (2), the number of
 *                 applications (1), then per application its id (2), its number of items (2)
 *                 and the items as DSRPassportApplVarPart.getByteArray writes them
 * end       4     eye catcher
 * </pre>
 * All other numbers are big-endian.
 */
public class EncodeDecode
{
	private static final byte[] EYE_CATCHER = { 0x2A, 0x54, 0x48, 0x2A };
	private static final int VERSION = 3;
	/**
	 * Size of the fixed part, up to the variable part; also the offset written for that part.
	 */
	private static final int FIXED_LENGTH = 226;
	/**
	 * Eye catcher 4 + version 1 + length 2 + application count 1.
	 */
	private static final int VAR_PART_HEADER_LENGTH = 8;
	private static final int APPL_HEADER_LENGTH = 4;
	/**
	 * The smallest item header, because decoding reads each item's total length from its bytes 5
	 * and 6.
	 */
	private static final int ITEM_HEADER_LENGTH = 7;

	/**
	 * @param passport the passport to encode
	 * @return the encoded passport in a new array of its length
	 */
	public static byte[] encodeBytePassport(DSRPassport passport)
	{
		return encodeBytePassport(passport, null, 0);
	}

	/**
	 * @param passport the passport to encode
	 * @param buffer the array to write into, or null for a new array of the passport's length
	 * @param offset where the passport starts in buffer
	 * @return the array written into
	 */
	public static byte[] encodeBytePassport(DSRPassport passport, byte[] buffer, int offset)
	{
		// Items must come grouped by application. Each run of equal ids gets its own header, so
		// ids 1, 1, 2, 1 give three headers.
		DSRPassportApplVarPart[] items = passport.getVarItems();
		int applCount = 0;
		for (int i = 0; i < items.length; i++)
		{
			if (i == 0 || items[i].getApplId() != items[i - 1].getApplId())
			{
				applCount++;
			}
		}
		int varLength = 0;
		if (items.length > 0)
		{
			// One application with 20 bytes of items gives 8 + 4 + 20 = 32, so the passport has
			// 226 + 32 + 4 = 262 bytes. Without items it has 230.
			varLength = VAR_PART_HEADER_LENGTH + APPL_HEADER_LENGTH * applCount + passport.getVarItemsLength();
		}
		int length = FIXED_LENGTH + varLength + EYE_CATCHER.length;
		// A caller's buffer must hold the whole length from offset. For a new array, offset is
		// ignored.
		if (buffer == null)
		{
			buffer = new byte[length];
			offset = 0;
		}

		System.arraycopy(EYE_CATCHER, 0, buffer, offset, EYE_CATCHER.length);
		ConvertHelper.int2OneByte(VERSION, buffer, offset + 4);
		ConvertHelper.int2TwoByte(length, buffer, offset + 5);
		// Low byte first, unlike every other number: flag 0x0102 is written as 02 01.
		ConvertHelper.int2OneByte(passport.getTraceFlag(), buffer, offset + 7);
		ConvertHelper.int2OneByte(passport.getTraceFlag() >> 8, buffer, offset + 8);
		// Widths count bytes of the platform default charset. Longer text is cut and shorter text
		// is padded with blanks.
		putText(passport.getCompName(), buffer, offset + 9, 32);
		ConvertHelper.int2TwoByte(passport.getService(), buffer, offset + 41);
		putText(passport.getUserId(), buffer, offset + 43, 32);
		putText(passport.getAction(), buffer, offset + 75, 40);
		ConvertHelper.int2TwoByte(passport.getActionType(), buffer, offset + 115);
		putText(passport.getPrevCompName(), buffer, offset + 117, 32);
		putText(passport.getTransId(), buffer, offset + 149, 32);
		putText(passport.getClientNumber(), buffer, offset + 181, 3);
		ConvertHelper.int2TwoByte(passport.getSystemType(), buffer, offset + 184);
		putBytes(passport.getRootContextIdBytes(), buffer, offset + 186, 16);
		putBytes(passport.getConnectionIdBytes(), buffer, offset + 202, 16);
		ConvertHelper.int2FourByte(passport.getConnectionCounter(), buffer, offset + 218);
		ConvertHelper.int2TwoByte(items.length > 0 ? 1 : 0, buffer, offset + 222);
		ConvertHelper.int2TwoByte(items.length > 0 ? FIXED_LENGTH : 0, buffer, offset + 224);

		int ptr = offset + FIXED_LENGTH;
		if (items.length > 0)
		{
			System.arraycopy(EYE_CATCHER, 0, buffer, ptr, EYE_CATCHER.length);
			ConvertHelper.int2OneByte(1, buffer, ptr + 4);
			ConvertHelper.int2TwoByte(varLength, buffer, ptr + 5);
			ConvertHelper.int2OneByte(applCount, buffer, ptr + 7);
			ptr += VAR_PART_HEADER_LENGTH;
			// consecutive items of one application share its header
			int i = 0;
			while (i < items.length)
			{
				int applHeader = ptr;
				int applId = items[i].getApplId();
				int count = 0;
				ptr += APPL_HEADER_LENGTH;
				// Shares i with the outer loop, which resumes at the first item of the next
				// application.
				for (; i < items.length && items[i].getApplId() == applId; i++, count++)
				{
					byte[] item = items[i].getByteArray();
					System.arraycopy(item, 0, buffer, ptr, item.length);
					ptr += item.length;
				}
				ConvertHelper.int2TwoByte(applId, buffer, applHeader);
				ConvertHelper.int2TwoByte(count, buffer, applHeader + 2);
			}
		}
		// Lands at offset + length - 4 only if getVarItemsLength equals the total size of the
		// items' byte arrays.
		System.arraycopy(EYE_CATCHER, 0, buffer, ptr, EYE_CATCHER.length);
		return buffer;
	}

	/**
	 * Decodes a passport; trailing blanks of the text fields are dropped.
	 * @param data the encoded passport
	 * @return the passport, or null if data is not one: too short, without the eye catchers, or
	 *         with a length or a variable part that does not fit
	 */
	public static DSRPassport decodeBytePassport(byte[] data)
	{
		// At least 230 bytes: the fixed part plus the closing eye catcher. Bytes past the stated
		// length are ignored.
		if (data.length < FIXED_LENGTH + EYE_CATCHER.length || !isEyeCatcher(data, 0))
		{
			return null;
		}
		int length = ConvertHelper.twoByte2Int(data, 5);
		if (length < FIXED_LENGTH + EYE_CATCHER.length || length > data.length
				|| !isEyeCatcher(data, length - EYE_CATCHER.length))
		{
			return null;
		}

		DSRPassport passport = new DSRPassport();
		// The version is passed on unchecked. Bytes 02 01 give trace flag 0x0102.
		passport.setByFields(ConvertHelper.oneByte2Int(data, 4)
				, ConvertHelper.oneByte2Int(data, 7) | (ConvertHelper.oneByte2Int(data, 8) << 8)
				, getText(data, 9, 32)
				, ConvertHelper.twoByte2Int(data, 41)
				, getText(data, 43, 32)
				, getText(data, 75, 40)
				, ConvertHelper.twoByte2Int(data, 115)
				, getText(data, 117, 32)
				, getText(data, 149, 32)
				, getText(data, 181, 3)
				, ConvertHelper.twoByte2Int(data, 184)
				, Arrays.copyOfRange(data, 186, 202)
				, Arrays.copyOfRange(data, 202, 218)
				, ConvertHelper.fourByte2Int(data, 218)
				);

		// Only one variable part is read, whatever the count says.
		if (ConvertHelper.twoByte2Int(data, 222) > 0)
		{
			int ptr = ConvertHelper.twoByte2Int(data, 224);
			// The part must start at or after the fixed part, and its 8-byte header must end at or
			// before the closing eye catcher.
			if (ptr < FIXED_LENGTH || ptr + VAR_PART_HEADER_LENGTH > length - EYE_CATCHER.length
					|| !isEyeCatcher(data, ptr))
			{
				return null;
			}
			// The stated length includes the 8-byte header, so end falls just past the last item.
			int end = ptr + ConvertHelper.twoByte2Int(data, ptr + 5);
			if (end > length - EYE_CATCHER.length)
			{
				return null;
			}
			int applCount = ConvertHelper.oneByte2Int(data, ptr + 7);
			ptr += VAR_PART_HEADER_LENGTH;
			for (int appl = 0; appl < applCount && ptr + APPL_HEADER_LENGTH <= end; appl++)
			{
				int count = ConvertHelper.twoByte2Int(data, ptr + 2);
				ptr += APPL_HEADER_LENGTH;
				int start = ptr;
				// Items are skipped by their own lengths. The loop stops at count, or once fewer
				// than 7 bytes remain.
				for (int i = 0; i < count && ptr + ITEM_HEADER_LENGTH <= end; i++)
				{
					ptr += ConvertHelper.twoByte2Int(data, ptr + 5);
				}
				// Keeps the copy inside the variable part even when item lengths overshoot it.
				ptr = Math.min(ptr, end);
				passport.setVarItems(count, Arrays.copyOfRange(data, start, ptr));
			}
		}
		return passport;
	}

	private static boolean isEyeCatcher(byte[] data, int offset)
	{
		return Arrays.equals(EYE_CATCHER, Arrays.copyOfRange(data, offset, offset + EYE_CATCHER.length));
	}

	private static void putText(String value, byte[] buffer, int offset, int width)
	{
		byte[] bytes = value == null ? new byte[0] : value.getBytes();
		Arrays.fill(buffer, offset, offset + width, (byte) ' ');
		System.arraycopy(bytes, 0, buffer, offset, Math.min(bytes.length, width));
	}

	private static void putBytes(byte[] value, byte[] buffer, int offset, int width)
	{
		// Zeros first, so a short or null value leaves the rest of the field zeroed.
		Arrays.fill(buffer, offset, offset + width, (byte) 0);
		if (value != null)
		{
			System.arraycopy(value, 0, buffer, offset, Math.min(value.length, width));
		}
	}

	private static byte[] getText(byte[] data, int offset, int width)
	{
		int end = offset + width;
		// Only trailing blanks are dropped, so a value that ended in blanks comes back without
		// them.
		while (end > offset && data[end - 1] == ' ')
		{
			end--;
		}
		return Arrays.copyOfRange(data, offset, end);
	}
}
