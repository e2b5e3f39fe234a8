/*
 * Posts a bitmap plus text fields as a multipart/form-data request and returns the reply body as
 * text. The fields come first and the image last as the "file" part, all separated by one random
 * boundary. The connection is always disconnected, whether the upload succeeds or fails.
 */
package com.zennelio.miya.uitls.dialog;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 图片上传：每个参数一段文字，图片为 file 段，返回回复的文本
 */
public final class MultipartUploader {

	public static String upload(String url, Map<String, String> params, Bitmap bitmap, String name)
			throws IOException {
		// A random boundary makes a clash with field text or image bytes unlikely.
		String boundary = UUID.randomUUID().toString();
		String fileName = new File(name).getName();
		// Only a name ending in .png, in any case, gives PNG; every other name is sent as JPEG.
		boolean png = fileName.toLowerCase().endsWith(".png");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Entries with a null value are skipped, not sent as empty parts.
				if (entry.getValue() != null) {
					sb.append("--").append(boundary).append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
					sb.append(entry.getValue()).append("\r\n");
				}
			}
			sb.append("--").append(boundary).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(fileName).append("\"\r\n");
			sb.append("Content-Type: ").append(png ? "image/png" : "image/jpeg").append("\r\n\r\n");

			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			// Compressed straight into the request stream at quality 100, between the part header
			// and the closing boundary.
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			// The trailing "--" after the boundary marks the last part.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();

			// Any status other than 200 throws, so callers only get text from a successful reply.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload failed: " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
