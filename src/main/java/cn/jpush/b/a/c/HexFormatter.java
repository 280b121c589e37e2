/*
 * Turns a byte array into uppercase hex pairs separated by spaces, with a trailing space, e.g.
 * {0x0A, -1} gives "0A FF ". Null gives an empty string.
 */
package cn.jpush.b.a.c;

/**
 * 二进制 数组格式为16 进制工具类
 */
public final class HexFormatter {

	/**
	 * 将二进制数组转化为以空格分隔的16 进制字符串
	 *
	 * @param data 二进制数组
	 * @return 对应的16 进制字符串
	 */
	public static String toSpacedHex(byte[] data) {
		String retVal;

		if (data == null) {
			retVal = "";
		} else {
			// The capacity counts two digits per byte, and the spaces make the buffer grow past
			// it.
			StringBuffer hexBuf = new StringBuffer(2 * data.length);

			for (int i = 0; i < data.length; i++) {
				// The byte is sign-extended, but the nibble masks keep only its low eight bits, so
				// -1 gives "FF". A space follows every byte, including the last.
				int v = data[i];
				hexBuf.append(
						"0123456789ABCDEF".charAt((v >> 4) & 0xf)
				).append(
						"0123456789ABCDEF".charAt(v & 0xf)
				);

				hexBuf.append(' ');
			}
			retVal = hexBuf.toString();
		}
		return retVal;
	}
}
