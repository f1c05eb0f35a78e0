package com.sap.xscript.core;

import java.security.SecureRandom;

public class GUID {
    public static GUID fromBinary(byte[] binary) {
        // Any length other than 16 returns null instead of throwing. The array is kept, not
        // copied, so later changes to it show in the GUID.
        return binary.length == 16 ? newWithBytes(binary) : null;
    }

    public static GUID fromString(String text) {
        // Hyphens are removed before parsing, so both the 32-character and 36-character forms are
        // accepted. Bad hex, or a result that is not 16 bytes, returns null.
        byte[] binary = Base16Binary.parse(StringFunction.replaceAll(text, "-", ""));
        return binary != null ? fromBinary(binary) : null;
    }

    /**
     * Creates a new randomly generated GUID.
     * <p />
     * The GUID is generated according to UUID version 4 (Randomly generated UUID)
     *
     * @return the generated GUID
     */
    public static GUID newRandom() {
        byte[] binary = new byte[16];
        _random.nextBytes(binary);
        return fromBinary(toVersion4(binary));
    }

    /**
     * Returns the internal binary value of the GUID.
     * <p />
     * The returned value must not be modified.
     *
     * @return the GUID as binary
     */
    public byte[] toBinary() {
        return bytes;
    }

    public String toString() {
        return toString36();
    }

    public String toString32() {
        return Base16Binary.format(bytes);
    }

    public String toString36() {
        String text = toString32();
        // Splits the 32 hex digits into groups of 8, 4, 4, 4 and 12.
        return CharBuffer.join9(
            StringFunction.substring(text, 0, 8),
            "-",
            StringFunction.substring(text, 8, 12),
            "-",
            StringFunction.substring(text, 12, 16),
            "-",
            StringFunction.substring(text, 16, 20),
            "-",
            StringFunction.substring(text, 20, 32)
        );
    }

    private static byte[] toVersion4(byte[] binary) {
        // Throw away the current 4 version bits, by discarding the high 4 bits and
        // then adding the 4 bit version 4 prefix.
        int version = (((binary[6] + 256) & 0x0F) | 0x40);

        // Throw away the current 2 variant bits, by discarding the high 2 bits and
        // then adding the 2 bit variant 2 prefix.
        int variant = (((binary[8] + 256) & 0x3F) | 0x80);

        // Copies into a new buffer so the version and variant bytes are changed in a fresh array
        // rather than in the caller's array.
        ByteBuffer buffer = new ByteBuffer();
        buffer.append(binary);
        buffer.set(6, (byte) version);
        buffer.set(8, (byte) variant);
        return buffer.toBinary();
    }

    // ---------------- constructors ----------------

    private static GUID newWithBytes(byte[] bytes) {
        GUID result = new GUID();
        result.bytes = bytes;
        return result;
    }

    // ---------------- private fields ----------------

    private byte[] bytes = new byte[0];

    // ---------------- private constructors ----------------

    private GUID() {
    }

    /**
     * Created once and shared by every newRandom call.
     */
    private static final SecureRandom _random = new SecureRandom(SecureRandom.getSeed(16));
}
