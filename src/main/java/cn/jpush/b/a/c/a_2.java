package cn.jpush.b.a.c;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public final class a_2 {

    /**
     * 将 int 数据以大端存储到 byte 数组中
     */
    public static void a(byte[] data, int v, int start) {
        // Writes v as four big-endian bytes at data[start..start+3], e.g. 0x01020304 becomes 01 02
        // 03 04. data needs at least start + 4 bytes or the copy throws.
        byte[] v2 = new byte[4];
        v2[0] = (byte) ((v >>> 24));
        v2[1] = (byte) ((v >>> 16));
        v2[2] = (byte) ((v >>> 8));
        v2[3] = (byte) (v);
        System.arraycopy(v2, 0, data, start, v2.length);
    }

    /**
     * 将字符串的字节紧接着写入 byte 数组中
     */
    public static void a(byte[] data, String dst, int start) {
        // Uses the platform default charset and writes no length prefix, so the reader must know
        // the byte count.
        byte[] v2 = dst.getBytes();
        System.arraycopy(v2, 0, data, start, v2.length);
    }

    /**
     * 返回长度 + 内容 字节数组
     */
    public static byte[] a(final String value) {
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
            result = new byte[len + 2];

            byte[] len0 = new byte[2];
            len0[0] = (byte) (len >>> 8);
            len0[1] = (byte) (len);
            System.arraycopy(len0, 0, result, 0, len0.length);
            System.arraycopy(stringBytes, 0, result, 2, len);
        }
        return result;
    }

    public static byte[] a(ByteBuffer in) {
        // Takes everything from position to limit and leaves position at limit.
        byte[] bytes = new byte[in.remaining()];
        in.get(bytes);
        return bytes;
    }


    /**
     * 读取 utf8 字符串，格式： 2字节长度 + 内容
     */
    public static String b(ByteBuffer in) {
        // Reads an unsigned big-endian short (ByteBuffer's default order), matching the prefix
        // written by a(String).
        int len = in.getShort() & 0xFFFF;
        byte[] bytes = new byte[len];
        in.get(bytes);
        String v = null;
        try {
            v = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return v;
    }
}
