/*
 * Static zip helpers for themes and widgets: lookups that open and close the zip on each call,
 * reads that copy a whole entry into memory, and unpacking next to the archive. Callers of the
 * ZipFile overloads keep ownership of that zip; the String overloads open and close their own.
 */
package com.milarix.launcherframework.resources.theme;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads entries of theme and widget zips.
 */
public class ThemeZipUtils {

	/** True when the zip holds the entry, or an entry under it when it names a folder. */
	public static boolean hasEntry(String zipPath, String entryName) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				// A prefix match on entry names, so "icon/" matches "icon/a.png", and "icon" would
				// also match "iconset/".
				if (entries.nextElement().getName().startsWith(entryName)) {
					return true;
				}
			}
		} catch (IOException e) {
			// A zip that cannot be opened is reported as lacking the entry.
			e.printStackTrace();
		} finally {
			close(zip);
		}
		return false;
	}

	/** The entry's stream, or null when the zip lacks it. */
	public static InputStream openEntry(ZipFile zip, String entryName) throws IOException {
		ZipEntry entry = zip.getEntry(entryName);
		return entry == null ? null : zip.getInputStream(entry);
	}

	/**
	 * The entry of the zip file, read whole so that the zip is closed; null when the zip lacks
	 * the entry.
	 */
	public static InputStream openEntry(String zipPath, String entryName) throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		try {
			byte[] bytes = readEntry(zip, entryName);
			// The bytes are copied out before the zip is closed, because streams from a ZipFile
			// cannot be read once it has closed.
			return bytes == null ? null : new ByteArrayInputStream(bytes);
		} finally {
			close(zip);
		}
	}

	/** The entry's bytes, or null when the zip lacks it. */
	public static byte[] readEntry(ZipFile zip, String entryName) throws IOException {
		InputStream in = openEntry(zip, entryName);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Unpacks the zip into the folder beside it named as the file up to its first dot, for
	 * example /a/clock.zip into /a/clock/.
	 */
	public static void unzip(String zipPath) throws IOException {
		File file = new File(zipPath);
		String name = file.getName();
		int dot = name.indexOf('.');
		// The name is cut at its first dot, so theme.v2.zip unpacks to theme/, while a name that
		// starts with a dot is kept whole.
		File target = new File(file.getParentFile(), dot > 0 ? name.substring(0, dot) : name);
		// Every extracted path must start with this canonical prefix; the trailing separator stops
		// a sibling such as /a/clock2 from passing the check.
		String targetPath = target.getCanonicalPath() + File.separator;
		ZipFile zip = new ZipFile(file);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(target, entry.getName());
				// entries that would land outside the folder are skipped
				if (!out.getCanonicalPath().startsWith(targetPath)) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are created for files whose folder entries are missing or appear
				// later in the zip.
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						os.write(buffer, 0, n);
					}
				} finally {
					// An exception during the copy still reaches these closes, but the part of the
					// file already written is left on disk.
					in.close();
					os.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	private static void close(ZipFile zip) {
		if (zip != null) {
			try {
				zip.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
