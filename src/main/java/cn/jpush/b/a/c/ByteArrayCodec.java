/*
 * Encodes ints and strings into byte arrays and reads length-prefixed UTF-8 strings back from a
 * ByteBuffer. toLengthPrefixed and readLengthPrefixed are a pair: the writer puts a two-byte
 * big-endian length before the UTF-8 bytes, and the reader takes that same unsigned short, decodes
 * that many bytes and moves the buffer past them. putIntBigEndian and putStringBytes write into an
 * array the caller supplies, at an offset the caller gives, so sizing and offsets are the caller's
 * job. remainingBytes empties a buffer up to its limit. The class keeps no state.
 */
package cn.jpush.b.a.c;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public final class ByteArrayCodec {

    /**
     * 将 int 数据以大端存储到 byte 数组中
     */
    public static void putIntBigEndian(byte[] data, int v, int start) {
        // Writes v as four big-endian bytes at data[start..start+3], e.g. 0x01020304 becomes 01 02
        // 03 04. data needs at least start + 4 bytes or the copy throws.
        byte[] intBytes = new byte[4];
        intBytes[0] = (byte) ((v >>> 24));
        intBytes[1] = (byte) ((v >>> 16));
        intBytes[2] = (byte) ((v >>> 8));
        intBytes[3] = (byte) (v);
        // The four bytes are built apart and then copied in one step, so data is left untouched
        // when the bounds check in arraycopy fails.
        System.arraycopy(intBytes, 0, data, start, intBytes.length);
    }

    /**
     * 将字符串的字节紧接着写入 byte 数组中
     */
    public static void putStringBytes(byte[] data, String value, int start) {
        // Uses the platform default charset and writes no length prefix, so the reader must know
        // the byte count.
        byte[] stringBytes = value.getBytes();
        System.arraycopy(stringBytes, 0, data, start, stringBytes.length);
    }

    /**
     * 返回长度 + 内容 字节数组
     */
    public static byte[] toLengthPrefixed(final String value) {
        byte[] result = null;

        // Null and "" both encode as two zero length bytes, so a reader cannot tell them apart.
        if (value == null || "".equals(value)) {
            result = new byte[2];

            result[0] = 0;
            result[1] = 0;
        } else {
            byte[] stringBytes = null;
            try {
                stringBytes = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            // The prefix is two big-endian bytes, e.g. 300 UTF-8 bytes gives 0x01 0x2C followed by
            // the content.
            int len = stringBytes.length & 0xFFFF;
            // The two extra bytes hold the prefix, so the content starts at index 2.
            result = new byte[len + 2];

            byte[] lenBytes = new byte[2];
            lenBytes[0] = (byte) (len >>> 8);
            lenBytes[1] = (byte) (len);
            System.arraycopy(lenBytes, 0, result, 0, lenBytes.length);
            System.arraycopy(stringBytes, 0, result, 2, len);
        }
        return result;
    }

    public static byte[] remainingBytes(ByteBuffer in) {
        // Takes everything from position to limit and leaves position at limit.
        byte[] bytes = new byte[in.remaining()];
        in.get(bytes);
        return bytes;
    }


    /**
     * 读取 utf8 字符串，格式： 2字节长度 + 内容
     */
    public static String readLengthPrefixed(ByteBuffer in) {
        // Reads an unsigned big-endian short (ByteBuffer's default order), matching the prefix
        // written by toLengthPrefixed(String).
        int len = in.getShort() & 0xFFFF;
        byte[] bytes = new byte[len];
        // Throws BufferUnderflowException when fewer than len bytes remain, and the two prefix
        // bytes are already consumed by then.
        in.get(bytes);
        String v = null;
        try {
            v = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return v;
    }
}
