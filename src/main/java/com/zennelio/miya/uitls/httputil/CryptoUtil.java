/*
 * Encrypts request text and unpacks gateway replies with AES in CBC mode. encrypt produces Base64
 * text of a fresh IV followed by the ciphertext. decrypt takes raw bytes in that same layout, not
 * Base64. parseResponse splits a reply into status, flag and payload. All of them use one Base64
 * key, decoded by secretKey.
 */
package com.zennelio.miya.uitls.httputil;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 网关加解密：请求为 Base64(IV + AES/CBC 密文)；回复为 4 字节状态、1 字节标志（1 为 IV + 密文）和数据
 */
public final class CryptoUtil {

	public static final String ENCODING = "UTF-8";

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String text, String key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A new random IV on each call means that equal texts give different output.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(text.getBytes(ENCODING));
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		// NO_WRAP keeps the result on one line with no line breaks.
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static byte[] decrypt(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The first 16 bytes are read as the IV and the rest as the ciphertext; shorter input
		// fails.
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
		return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}

	public static Response parseResponse(byte[] body) throws Exception {
		ByteBuffer buffer = ByteBuffer.wrap(body);
		Response response = new Response();
		// Read as a big-endian int; a body shorter than 5 bytes throws BufferUnderflowException.
		response.status = buffer.getInt();
		// The byte is signed, so 0xFF reads as -1.
		response.flag = Integer.valueOf(buffer.get());
		byte[] data = Arrays.copyOfRange(body, buffer.position(), body.length);
		// Flag 1 keeps the bytes as they are; any other flag decodes them as UTF-8 text. For a
		// 21-byte body, data is the last 16 bytes.
		response.data = response.flag.intValue() == 1 ? data : new String(data, ENCODING);
		return response;
	}

	private static SecretKeySpec secretKey(String key) {
		// The decoded key must be 16, 24 or 32 bytes long, or cipher.init throws.
		return new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES");
	}

	public static final class Response {
		int status;
		Integer flag;
		Object data;

		public int getStatus() {
			return status;
		}

		public Integer getFlag() {
			return flag;
		}

		public Object getData() {
			return data;
		}
	}
}
