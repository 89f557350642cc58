/*
 * Encrypts a text with DES in ECB mode with PKCS5 padding, under a key fixed in the class, and
 * returns the result as hex. One cipher is made per instance, and every encrypt call reuses it.
 */
package com.dalvotix.ringtone;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES of a text with this class's own key, given as lower-case hex.
 */
public class DESPlus {
	private static final String KEY = "dalvotix";
	private Cipher encryptCipher;

	public DESPlus() throws Exception {
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
	}

	public String encrypt(String str) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : encryptCipher.doFinal(str.getBytes("UTF-8"))) {
			// The mask turns a negative byte into 0 to 255 first, so each byte gives exactly two
			// hex digits: -1 becomes "ff" and 10 becomes "0a".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
