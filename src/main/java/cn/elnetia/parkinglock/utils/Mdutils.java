/*
 * Hashes a string with MD5 over its UTF-8 bytes and writes the digest as 32 lowercase hex
 * characters.
 */
package cn.elnetia.parkinglock.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string, as the server stores passwords.
 */
public class Mdutils {
	/** lowercase hex MD5 of the string's UTF-8 bytes */
	public static String GetMD5Code(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0–255, so -1 prints as ff; %02x
				// keeps the leading zero, so 10 prints as 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5. A null str fails earlier, with a
			// NullPointerException from getBytes.
			throw new IllegalStateException(e);
		}
	}
}
