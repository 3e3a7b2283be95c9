/*
 * Reads single files out of a zip archive on demand for the ResourceLoader interface;
 * getThemeRegion uses it to load atlas data from theme archives. load scans the archive from its
 * start for an entry with exactly the requested name and returns that entry's bytes, or null.
 */
package com.milarix.launcherframework.resources;

import com.badlogic.gdx.files.FileHandle;
import com.milarix.uiengine.utils.ResourceLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipResourceReader implements ResourceLoader {

    private FileHandle file;
    public ZipResourceReader(FileHandle file) {
        this.file = file;
    }

    /**
     * Checks the archive file itself, not any entry inside it.
     */
    public boolean exists () {
        return file.exists();
    }

    @Override
    public byte[] load(String path) {
        // Each call reopens the archive and walks its entries in order, so finding an entry costs
        // a pass over the entries before it.
        InputStream is = file.read();
        if (is != null) {
            BufferedInputStream bufin = new BufferedInputStream(is);
            ZipInputStream zin = new ZipInputStream(bufin);
            try {
                // skip entries until the requested file is found
                ZipEntry zipEntry = zin.getNextEntry();
                while (zipEntry != null) {
                    if (zipEntry.isDirectory()) {
                        zipEntry = zin.getNextEntry();
                        continue;
                    }
                    String entryName = zipEntry.getName();
                    // Names are compared exactly, case-sensitive, against the full path inside the
                    // archive, such as "hd/launcher.atlas".
                    if (entryName.equals(path)) {
                        break;
                    }
                    zipEntry = zin.getNextEntry();
                }
                if (zipEntry != null) {
                    // zin.read returns only the current entry's data and then -1, so the loop
                    // copies exactly one entry through a 128 KB buffer into memory.
                    int readSize = 0;
                    byte[] buffer = new byte[1024 * 128];
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    while ((readSize = zin.read(buffer)) != -1) {
                        byteStream.write(buffer, 0, readSize);
                    }
                    byte[] data = byteStream.toByteArray();
                    return data;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing the ZipInputStream also closes the buffered and file streams it
                    // wraps, on every path out of the try.
                    zin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns null when the entry is not found or an IOException occurs while reading.
        return null;
    }

}
