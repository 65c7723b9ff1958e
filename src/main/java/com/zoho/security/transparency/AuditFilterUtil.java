/*
 * Encrypts and decrypts short texts with an AES key made when the class loads, and reads the
 * af_tabId parameter from a referer. Output of encrypt is URL-safe Base64 of the IV followed by
 * the cipher text, and decrypt splits that layout back apart. The caller passes the same
 * transformation to both.
 */
package com.zoho.security.transparency;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class AuditFilterUtil
{
	/**
	 * Random for each JVM, so text encrypted before a restart cannot be decrypted after it.
	 */
	private static final SecretKey KEY = newKey();
	private static final int IV_LENGTH = 16;

	private static SecretKey newKey()
	{
		try
		{
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			return generator.generateKey();
		}
		catch(GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The value of the af_tabId query parameter of the referer URL, or null.
	 */
	public static String getTabIdParam(String referer)
	{
		// The query is kept raw, so "/p?a=1&af_tabId=x%20y" yields "x%20y", still percent-encoded;
		// the first matching pair wins.
		String query = URI.create(referer).getRawQuery();
		if(query != null)
		{
			for(String pair : query.split("&"))
			{
				if(pair.startsWith("af_tabId="))
				{
					return pair.substring("af_tabId=".length());
				}
			}
		}
		return null;
	}

	/**
	 * URL-safe Base64 of a random IV followed by the cipher text.
	 */
	public static String encrypt(String transformation, String plainText)
	{
		try
		{
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
			// Copying pads the IV with zeros up to the full length, and arraycopy then fills that
			// tail; a 16-byte cipher text gives 32 bytes, or 43 characters.
			byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return Base64.getUrlEncoder().withoutPadding().encodeToString(result);
		}
		catch(GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String transformation, String cipherText)
	{
		try
		{
			byte[] data = Base64.getUrlDecoder().decode(cipherText);
			Cipher cipher = Cipher.getInstance(transformation);
			// Input shorter than the IV, or bad Base64, throws IllegalArgumentException, which is
			// answered below like a cipher failure.
			cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(data, 0, IV_LENGTH));
			return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
		}
		catch(GeneralSecurityException | IllegalArgumentException e)
		{
			throw new TransparencyReportException("INVALID_TAB_COOKIE");
		}
	}
}
