package com.PelbeVan.print.util;

/**
 * 字节与十六进制文本的转换.
 * Hex text is uppercase like MD5Util.code32, which MainActivity compares it with after stripping
 * the spaces: two digits per byte, each followed by a space ("1B 40 "), so pieces join as they are.
 */
public class DataConversion {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 十六进制文本转字节数组. Spaces between the digits are skipped; either letter case is read.
	 * @param hex e.g. "1b 40" or "1B40"
	 * @return
	 */
	public static byte[] toByteArray(String hex) {
		String digits = hex.replaceAll("\\s", "");
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/**
	 * 字符串转ASCII码的十六进制文本: each character becomes the two hex digits of its code,
	 * "12" gives "3132".
	 * @param str
	 * @return
	 */
	public static String toAsciiString(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			sb.append(HEX[(c >> 4) & 0x0F]).append(HEX[c & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 字节数组转十六进制文本, the first len bytes.
	 * @param b
	 * @param len
	 * @return e.g. "1B 40 "
	 */
	public static String toHexString(byte[] b, int len) {
		StringBuilder sb = new StringBuilder(len * 3);
		for (int i = 0; i < len; i++) {
			sb.append(HEX[(b[i] >> 4) & 0x0F]).append(HEX[b[i] & 0x0F]).append(' ');
		}
		return sb.toString();
	}

	/**
	 * int转4字节数组, high byte first.
	 * @param i
	 * @return
	 */
	public static byte[] intToByte4(int i) {
		return new byte[] { (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i };
	}

	/**
	 * 数组倒序, as a new array.
	 * @param b
	 * @return
	 */
	public static byte[] invertArray(byte[] b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			r[i] = b[b.length - 1 - i];
		}
		return r;
	}
}
