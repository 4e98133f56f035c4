/*
 * Encrypts and decrypts configuration values with AES and carries the ciphertext as Base64 text;
 * SqlSessionFactoryBuilder uses it to decrypt the JDBC password. Any failure, including null input
 * or malformed Base64, comes out as IllegalArgumentException.
 */
package org.bi.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 配置项加解密（AES，密文为Base64文本）
 */
public class EncryptByte {

	private static final String KEY = "org.bi.EncryptByte";

	private static Cipher getCipher(int mode) throws Exception {
		// The key is the first 16 bytes of the SHA-256 digest of KEY, giving a 128-bit AES key
		// that is derived the same way on every call.
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(KEY.getBytes(StandardCharsets.UTF_8)), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}

	public static String encrypt(String text) {
		try {
			return Base64.getEncoder().encodeToString(getCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalArgumentException("加密失败", e);
		}
	}

	public static String decrypt(String text) {
		try {
			// trim drops surrounding whitespace, such as a trailing space in a properties file,
			// before Base64 decoding.
			return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException("解密失败", e);
		}
	}
}
