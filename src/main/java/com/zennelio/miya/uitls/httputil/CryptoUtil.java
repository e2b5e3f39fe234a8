package com.zennelio.miya.uitls.httputil;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Gateway protocol (the back-end stand-in speaks the same).
 *
 * Key exchange (KeyExchanger): POST APPLY_URL over HTTPS, empty body. Reply, UTF-8 JSON (SecuBean):
 * {"status":0,"result":{"seskey":"<session id>","enckey":"<Base64 of a 16-byte AES key>"}}, or
 * {"status":1,"result":{"reason":"..."}}. The app keeps both as SESKEY / ENCKEY in the prefs "isfirst".
 *
 * Request: POST INVOKE_URL, header "seskey: <SESKEY>", form field param=encrypt(ENVELOPE, ENCKEY),
 * ENVELOPE = {"method":"post","schema":..,"host":..,"url":..,"param":"<JSON of the params>"}.
 * encrypt: AES/CBC/PKCS5Padding with the Base64-decoded ENCKEY and a random 16-byte IV; the value is
 * Base64(IV + ciphertext of the UTF-8 text), standard alphabet with padding, no line breaks.
 *
 * Reply frame (binary body with a Content-Length):
 *   4 bytes  status, big-endian signed int: 0 ok, 1 server error (data {"reason":..}), -1/-2 log in again
 *   1 byte   flag: 0 = data is UTF-8 text; 1 = data is IV + AES/CBC/PKCS5Padding ciphertext of the
 *            UTF-8 text, same key (only with status 0)
 *   rest     data
 */
public final class CryptoUtil {

	public static final String ENCODING = "UTF-8";

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String text, String key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(text.getBytes(ENCODING));
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static byte[] decrypt(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
		return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}

	public static Response parseResponse(byte[] body) throws Exception {
		ByteBuffer buffer = ByteBuffer.wrap(body);
		Response response = new Response();
		response.status = buffer.getInt();
		response.flag = Integer.valueOf(buffer.get());
		byte[] data = Arrays.copyOfRange(body, buffer.position(), body.length);
		response.data = response.flag.intValue() == 1 ? data : new String(data, ENCODING);
		return response;
	}

	private static SecretKeySpec secretKey(String key) {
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
