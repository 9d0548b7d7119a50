/*
 * Static helpers that turn strings into the byte arrays the headband's fields are made of.
 */
package util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The byte fields the headband reads: UTF-8 text, fixed-size text fields and times. */
public final class Codec {
    private Codec() {
    }

    public static byte[] stringToBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The UTF-8 text in an n-byte field: zero-filled, cut at n bytes. */
    public static byte[] toFixedBytes(int n, String text) {
        // copyOf pads with zeros or truncates, so n = 20 with "pw" gives 112, 119 and then 18
        // zeros.
        return Arrays.copyOf(stringToBytes(text), n);
    }

    /** Unix seconds, given in decimal, as 4 bytes, little-endian. */
    public static byte[] timeToBytes(String time) {
        // The cast keeps the low 32 bits: 1700000000 is 0x6553F100, so the bytes are 0, 241, 83,
        // 101. Text that is not a decimal number throws NumberFormatException.
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) Long.parseLong(time)).array();
    }
}
