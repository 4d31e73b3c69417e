package com.tortatec.perfectvocal;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the purchase payload (the account list that matchesAccount checks). The key is derived
 * from the package name; the output is a random IV followed by the AES/CBC cipher text.
 */
class AesCodec
{
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	/* First 16 bytes of the SHA-256 of the package name */
	private static SecretKeySpec getKey() throws Exception
	{
		final byte[] hash = MessageDigest.getInstance("SHA-256").digest("com.tortatec.perfectvocal".getBytes("UTF-8"));
		final byte[] key = new byte[16];
		System.arraycopy(hash, 0, key, 0, key.length);
		return new SecretKeySpec(key, "AES");
	}

	static byte[] encrypt(final String s) throws Exception
	{
		final byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
		final byte[] data = cipher.doFinal(s.getBytes("UTF-8"));
		final byte[] out = new byte[IV_LENGTH + data.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(data, 0, out, IV_LENGTH, data.length);
		return out;
	}

	static String decrypt(final byte[] b) throws Exception
	{
		final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(b, 0, IV_LENGTH));
		return new String(cipher.doFinal(b, IV_LENGTH, b.length - IV_LENGTH), "UTF-8");
	}

	static String encodeToString(final byte[] b)
	{
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}

	/* Throws IllegalArgumentException on bad Base64 */
	static byte[] decodeFromString(final String s)
	{
		return Base64.decode(s, Base64.NO_WRAP);
	}
}
