package com.melrolix.mobile;

import java.io.UnsupportedEncodingException;

public class URLEncoder {
	/**
	 * Form-encodes the bytes of str in the given encoding: letters, digits and "-_.*" stay,
	 * a space becomes '+', every other byte becomes %XX.
	 */
	public static String encode(String str, String encoding) throws UnsupportedEncodingException {
		byte[] bytes = str.getBytes(encoding);
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0) {
				encoded.append((char) b);
			} else if (b == ' ') {
				encoded.append('+');
			} else {
				encoded.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xf));
			}
		}
		return encoded.toString();
	}

	private static final String HEX = "0123456789ABCDEF";
}
