/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding through the Bouncy Castle
 * provider, using Base64 text for the encrypted form. Both directions take the last '/'-separated
 * segment of the salt as an id, and initKeys turns its MD5 hex digest into a 16-character key and
 * a 16-character IV. Decryption therefore needs the same salt that was used to encrypt.
 */
package com.cynorio.util;

import java.security.MessageDigest;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AESUtil {
	
	/**
	 * The first and last characters of id, read as digits, give offsets into the 32-character
	 * digest. For example, id "37" gives a key of chars 3..18 and an IV of chars 7..22. A
	 * non-digit end character gives an offset outside 0..16, and substring throws.
	 */
	private static String[] initKeys(String id) {
		String[] keys = new String[2];

		String str = MD5(id);
		int s1 = (int) id.charAt(0) - 48;
		int s2 = (int) id.charAt(id.length() - 1) - 48;
		keys[0] = str.substring(s1, s1 + 16);
		keys[1] = str.substring(s2, s2 + 16);

		return keys;
	}

	public static String encrypts2s(String in, String salt) throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		byte[] bs = null;

		// Only a salt made entirely of slashes splits into no segments and returns an empty
		// string. A salt with no slash is used whole as the id.
		String[] ss = salt.split("/");
		if (ss == null || ss.length == 0) {
			return "";
		}
		String id = ss[ss.length - 1];
		String[] keys = initKeys(id);
		if (keys[0] == null) {
			Log.e("cihi", "Key为空null");
			return null;
		}
		if (keys[0].length() != 16) {
			Log.e("cihi", "Key长度不是16位");
			return null;
		}
		// Sixteen key bytes select AES-128, and the IV must also be 16 bytes, the AES block size.
		byte[] raw = keys[0].getBytes();
		SecretKeySpec sKeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		IvParameterSpec iv = new IvParameterSpec(keys[1].getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, iv);
		bs = cipher.doFinal(in.getBytes());

		return org.bouncycastle.util.encoders.Base64.toBase64String(bs);
	}

	public static String decrypts2s(String out, String salt) throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		byte[] bs = null;
		String[] ss = salt.split("/");
		if (ss == null || ss.length == 0) {
			return "";
		}
		String id = ss[ss.length - 1];
		String[] keys = initKeys(id);
		try {
			if (keys[0] == null) {
				Log.e("cihi", "Key为空null");
				return null;
			}
			if (keys[0].length() != 16) {
				Log.e("cihi", "Key长度不是16位");
				return null;
			}
			Cipher cipher;
			byte[] raw = keys[0].getBytes();
			SecretKeySpec sKeySpec = new SecretKeySpec(raw, "AES");
			cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, sKeySpec, new IvParameterSpec(keys[1].getBytes()));
			// Any failure here, from bad Base64 to a wrong key or bad padding, is printed and
			// returned as null instead of thrown.
			bs = org.bouncycastle.util.encoders.Base64.decode(out);
			try {
				bs = cipher.doFinal(bs);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return new String(bs);
	}

	public final static String MD5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is sign-extended to int, so the mask after the shift keeps only the
				// high nibble; 0xA5 becomes 'A' then '5'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
