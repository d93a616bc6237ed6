/*
 * Hashes the UTF-8 bytes of text with MD5 and writes the digest as hex.
 */
package com.lorlevo.app.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as lowercase hex; the request signatures are cut from them. */
public final class MD5Util {

	private MD5Util() {
	}

	public static String encode(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Each byte gives two hex digits, the high half first; the masks drop the sign, so
				// byte -1 becomes "ff".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
