// A working replacement of xUtils 2 (RequestParams), written for this app: the files of a request, sent as a multipart/form-data body.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.InputStreamEntity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	/**
	 * Only files are kept, unlike xUtils, whose RequestParams also takes string body, query string
	 * and header parameters.
	 */
	public void addBodyParameter(String key, File file) {
		files.put(key, file);
	}

	/**
	 * The body streams each file from disk.
	 */
	public HttpEntity getEntity() throws IOException {
		String boundary = "----" + System.currentTimeMillis();
		List<InputStream> parts = new ArrayList<InputStream>();
		long length = 0;
		for (Map.Entry<String, File> entry : files.entrySet()) {
			byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + entry.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			parts.add(new ByteArrayInputStream(head));
			parts.add(new FileInputStream(entry.getValue()));
			parts.add(new ByteArrayInputStream("\r\n".getBytes("UTF-8")));
			length += head.length + entry.getValue().length() + 2;
		}
		byte[] tail = ("--" + boundary + "--\r\n").getBytes("UTF-8");
		parts.add(new ByteArrayInputStream(tail));
		InputStreamEntity entity = new InputStreamEntity(new SequenceInputStream(Collections.enumeration(parts)), length + tail.length);
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		return entity;
	}
}
