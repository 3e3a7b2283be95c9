/*
 * Copies single files, streams and whole folder trees on disk. copyDirectory walks a folder's
 * listing and hands each plain file to copyFile, which opens the source and passes the stream to
 * copyStreamToFile, the one place that creates parent folders and moves the bytes.
 */
package com.milarix.launcherframework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copies for backups, restores and bundled themes.
 */
public class FileUtils {

	/**
	 * The input stream opened here is closed by copyStreamToFile once copying ends.
	 */
	public static void copyFile(File source, File target) throws IOException {
		copyStreamToFile(new FileInputStream(source), target);
	}

	/** Copies the stream into the file, making its folder; the stream is closed. */
	public static void copyStreamToFile(InputStream in, File target) throws IOException {
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8192-byte chunks until read gives no more bytes; FileOutputStream has
			// already truncated any existing target.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Copies every file of the folder, and of its subfolders when recursive, into the target
	 * folder, replacing files of the same name.
	 */
	public static void copyDirectory(String fromPath, String toPath, boolean recursive) throws IOException {
		File from = new File(fromPath);
		File[] files = from.listFiles();
		// listFiles gives null when the path is not a readable folder, for example a missing path
		// or a plain file.
		if (files == null) {
			throw new IOException("Not a folder: " + fromPath);
		}
		File to = new File(toPath);
		if (!to.exists() && !to.mkdirs()) {
			throw new IOException("Cannot create " + toPath);
		}
		for (File file : files) {
			File target = new File(to, file.getName());
			if (file.isDirectory()) {
				// Without recursion, subfolders are skipped entirely and are not even created in
				// the target.
				if (recursive) {
					copyDirectory(file.getPath(), target.getPath(), true);
				}
			} else {
				copyFile(file, target);
			}
		}
	}
}
