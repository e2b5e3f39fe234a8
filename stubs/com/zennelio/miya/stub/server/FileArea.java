// Part of the back-end stand-in for this app (not app code): uploads on the BASE host (the voice
// upload front/upload.htm and upload0, both multipart, and the chunked upload1), kept in memory and
// served back under files/, so that the paths they return load as images and voice.
package com.zennelio.miya.stub.server;

import static com.zennelio.miya.stub.server.Request.json;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class FileArea {

	/** a chunked upload being assembled */
	static final class Upload {
		byte[] data;
		int received;
		String name;
		boolean zipped;
	}

	static void register(BackendServer s) {
		s.on("front/upload.htm", FileArea::whole);
		s.on("upload0", FileArea::whole);
		s.on("upload1", FileArea::chunk);
	}

	private static Object whole(Request r) throws Exception {
		if (r.file == null)
			throw new Request.Failure("没有文件");
		String name = r.fileName;
		byte[] data = r.file;
		if (name.endsWith(".zip")) {
			name = name.substring(0, name.length() - 4);
			data = unzip(data);
		}
		String stored = ++r.store.fileCount + extension(name);
		r.store.files.put(stored, data);
		return json("path", r.server.baseUrl() + "files/" + stored);
	}

	/** headers Snipt "start-end", Type "ext[.zip]", Length (total), Id; each reply names the file the chunks make */
	private static Object chunk(Request r) throws Exception {
		String id = r.header("Id");
		String[] range = String.valueOf(r.header("Snipt")).split("-");
		if (id == null || range.length != 2 || r.header("Length") == null)
			throw new Request.Failure("缺少分块信息");
		int start = Integer.parseInt(range[0]);
		int end = Integer.parseInt(range[1]);
		int total = Integer.parseInt(r.header("Length"));
		Upload upload = r.store.uploads.get(id);
		if (upload == null) {
			upload = new Upload();
			upload.data = new byte[total];
			String type = String.valueOf(r.header("Type"));
			upload.zipped = type.endsWith(".zip");
			upload.name = ++r.store.fileCount + "." + type.replaceFirst("\\.zip$", "");
			r.store.uploads.put(id, upload);
		}
		if (start < 0 || end > upload.data.length || end - start != r.body.length)
			throw new Request.Failure("分块不完整");
		System.arraycopy(r.body, 0, upload.data, start, r.body.length);
		upload.received += r.body.length;
		if (upload.received >= upload.data.length) {
			r.store.files.put(upload.name, upload.zipped ? unzip(upload.data) : upload.data);
			r.store.uploads.remove(id);
		}
		return json("path", r.server.baseUrl() + "files/" + upload.name);
	}

	private static String extension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}

	/** the first entry of a zip */
	private static byte[] unzip(byte[] zip) throws IOException {
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		ZipEntry entry = in.getNextEntry();
		if (entry == null)
			throw new IOException("empty zip");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	static String type(String path) {
		String ext = extension(path).toLowerCase();
		if (ext.equals(".jpg") || ext.equals(".jpeg"))
			return "image/jpeg";
		if (ext.equals(".png") || ext.equals(".gif"))
			return "image/" + ext.substring(1);
		if (ext.equals(".amr"))
			return "audio/amr";
		if (ext.equals(".mp4"))
			return "video/mp4";
		return "application/octet-stream";
	}
}
