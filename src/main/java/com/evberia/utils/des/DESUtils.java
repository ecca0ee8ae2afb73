/*
 * Encrypts strings with DES in ECB mode with PKCS5 padding under a fixed built-in key and writes
 * the result as uppercase hex; it also decrypts such hex back to text. Each call builds a new
 * Cipher. Both directions return their input unchanged on failure, so a caller cannot tell a
 * failure from a passthrough.
 */
package com.evberia.utils.des;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 请求/返回数据的DES加解密(DES/ECB/PKCS5Padding，UTF-8，密文为大写十六进制)
 */
public class DESUtils {

	private static final String KEY = "zbAj#evb";
	private static final String HEX = "0123456789ABCDEF";

	private static Cipher cipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		return cipher;
	}

	/**
	 * 加密，null按空串加密
	 */
	public static String encryptDES(String str) {
		try {
			byte[] b = cipher(Cipher.ENCRYPT_MODE).doFinal((str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				// Each byte becomes two hex digits, high nibble first. Masking after the shift
				// keeps negative bytes in range, e.g. byte -1 gives FF.
				sb.append(HEX.charAt((x >> 4) & 0xF)).append(HEX.charAt(x & 0xF));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the input itself is returned, which may be null.
			return str;
		}
	}

	/**
	 * 解密，不是密文(如明文返回值)时原样返回
	 */
	public static String decryptDES(String str) {
		if (str == null) {
			return null;
		}
		String s = str.trim();
		// DES output is whole 8-byte blocks, so ciphertext is a non-empty multiple of 16 hex
		// characters. Anything else, such as a 10-character string, is returned as plaintext.
		// Lower-case hex is accepted.
		if (s.length() == 0 || s.length() % 16 != 0 || !s.matches("[0-9A-Fa-f]+")) {
			return str;
		}
		try {
			byte[] b = new byte[s.length() / 2];
			for (int i = 0; i < b.length; i++) {
				// parseInt of two hex digits gives 0 to 255, and the byte cast maps 128 to 255
				// onto negatives, e.g. FF to -1.
				b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(b), "UTF-8");
		} catch (Exception e) {
			// A wrong key or bad padding also lands here and returns the original string,
			// including any surrounding whitespace.
			return str;
		}
	}
}
