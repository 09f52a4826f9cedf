package com.evrivo.guard;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish (ECB, no padding) encryption of the guard request parameters.
 */
public class Blowfish {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Null until setKey is called; encrypting before then ends in BlowfishException.
	 */
	private SecretKeySpec key;

	public final void setKey(byte[] key) {
		this.key = new SecretKeySpec(key, "Blowfish");
	}

	/**
	 * The input length must be a multiple of the 8-byte block (see prepareInput).
	 */
	public final byte[] encrypt(byte[] input) throws BlowfishException {
		try {
			// Without padding, an input length that is not a multiple of 8 makes doFinal throw,
			// which becomes BlowfishException.
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return cipher.doFinal(input);
		} catch (Exception e) {
			throw new BlowfishException("Blowfish encryption failed", e);
		}
	}

	/**
	 * Pads the text with zero characters to a whole number of 8-character blocks.
	 */
	public static String prepareInput(String input) {
		StringBuilder sb = new StringBuilder(input);
		// For example, "abc" gets five '\0' and becomes 8 chars, while an empty string stays
		// empty.
		while (sb.length() % 8 != 0) {
			sb.append('\0');
		}
		return sb.toString();
	}

	// Lower-case hex, two digits per byte.
	public static String bytesToString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking after the shift drops the sign extension, so the byte -1 becomes "ff".
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
