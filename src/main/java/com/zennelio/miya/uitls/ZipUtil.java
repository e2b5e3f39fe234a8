/*
 * Wraps one file as a single-entry zip archive written onto a caller's stream.
 */
package com.zennelio.miya.uitls;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {

	/**
	 * Writes a zip holding the file into out, leaving out open for what follows.
	 */
	public static void zipFile(File file, DataOutputStream out) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(out);
		// The entry is named by the file name alone, so no folders appear in the archive.
		zip.putNextEntry(new ZipEntry(file.getName()));
		if (!FileUtils.copyFileToStream(file, zip)) {
			throw new IOException("cannot read " + file);
		}
		zip.closeEntry();
		// finish writes the zip's end records without closing out; closing zip would close out
		// too.
		zip.finish();
	}
}
