/*
 * getMD5 hashes the UTF-8 bytes of its input and writes two lowercase hex digits per byte, 32
 * characters in all. Stringmd5 hashes the current milliseconds joined to a random number below
 * 100000.
 */
package com.velberen.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class MD5 {

	/**
	 * 32位小写md5
	 */
	public static String getMD5(String str) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			for (int i = 0; i < bytes.length; i++) {
				// The & 0xff mask stops negative bytes from sign-extending. Byte -1 gives "ff";
				// byte 10 gives "a", which the next step pads to "0a".
				String hex = Integer.toHexString(bytes[i] & 0xff);
				if (hex.length() == 1) {
					sb.append("0");
				}
				sb.append(hex);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If an exception is caught, this returns whatever was built so far, which is usually "".
		return sb.toString();
	}

	/**
	 * 一次性的key：时间加随机数的md5
	 */
	public static String Stringmd5() {
		return getMD5(System.currentTimeMillis() + "" + new Random().nextInt(100000));
	}
}
