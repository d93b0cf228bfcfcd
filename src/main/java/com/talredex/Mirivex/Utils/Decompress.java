/*
 * Extracts a zip archive into ApplicationController.ImageCacheDir, keeping each entry's relative
 * path, and records success in the isResDownloaded preference. Each entry's target is checked by
 * canonical path before anything is written. Any exception makes unzip return false without
 * setting the flag.
 */
package com.talredex.Mirivex.Utils;

import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.talredex.Mirivex.ApplicationController.ApplicationController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {

	private String zipFile;

	public Decompress(String zipFile) {

		this.zipFile = zipFile;
		// Makes sure the cache root exists before any extraction.
		dirChecker("");
	}

	public boolean unzip() {

		try {
			FileInputStream fin = new FileInputStream(zipFile);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;

			byte buff[] = new byte[24 * 1024];

			while ((ze = zin.getNextEntry()) != null) {

				if (ze.isDirectory()) {
					checkInsideCacheDir(new File(ApplicationController.ImageCacheDir
							+ File.separator + ze.getName()));
					dirChecker(ze.getName());
				} else {

					File file = new File(ApplicationController.ImageCacheDir
							+ File.separator + ze.getName());
					checkInsideCacheDir(file);
					file.getParentFile().mkdirs();
					Log.v("Decompress", "file " + file.getAbsolutePath());
					FileOutputStream fout = new FileOutputStream(file);
					int len;
					// Reads only the current entry's bytes, in 24 KB chunks, until the stream
					// returns -1 at the end of the entry.
					while ((len = zin.read(buff)) != -1) {
						fout.write(buff, 0, len);
					}
					zin.closeEntry();
					fout.flush();
					fout.close();
				}

			}
			zin.close();

			// Reached only after every entry is written, so the flag is never set for a partial
			// extraction; files written before a failure stay on disk.
			Editor edit = ApplicationController.getPrefs().edit();
			edit.putBoolean("isResDownloaded", true);
			edit.apply();

		} catch (Exception e) {
			Log.e("Decompress", "unzip", e);
			return false;
		}

		return true;
	}

	private static void checkInsideCacheDir(File file) throws IOException {
		String base = new File(ApplicationController.ImageCacheDir
				+ File.separator).getCanonicalPath();
		String path = file.getCanonicalPath();
		// The trailing separator stops a sibling such as images2 from passing as inside images. An
		// entry like ../x resolves above base and throws.
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Zip entry outside target directory: "
					+ file.getPath());
		}
	}

	private void dirChecker(String dir) {

		File f = new File(ApplicationController.ImageCacheDir + File.separator
				+ dir);

		f.mkdirs();
	}
}
