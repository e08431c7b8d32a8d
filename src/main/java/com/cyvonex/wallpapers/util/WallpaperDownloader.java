/*
 * Streams the URL's body into a new temporary file in tmpDir and renames it to the target only
 * when everything succeeded and keep holds, so the cache file only ever appears whole.
 */
package com.cyvonex.wallpapers.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a wallpaper into a temporary file, then moves it to its place in the cache.
 */
public class WallpaperDownloader {

	/**
	 * @param keep false when the load was cancelled: the temporary file is dropped and nothing
	 *             is kept
	 * @throws IOException on an HTTP error or a failed read, write or move
	 */
	public static void download(String url, File outputFile, File tmpDir, boolean keep)
			throws IOException {
		File tmpFile = File.createTempFile("download", null, tmpDir);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Any status other than 200 fails before a byte is written.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
				// Both streams close at the end of this block, before the rename, so the moved
				// file is complete.
				try (InputStream in = connection.getInputStream();
						OutputStream out = new FileOutputStream(tmpFile)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1; )
						out.write(buffer, 0, n);
				}
			} finally {
				connection.disconnect();
			}
			// With keep false the rename is skipped and no error is raised.
			if (keep && !tmpFile.renameTo(outputFile))
				throw new IOException("Can't move " + tmpFile + " to " + outputFile);
		} finally {
			// After a rename this finds nothing to delete; on an error or with keep false it drops
			// the partial or unwanted download, leaving tmpDir empty.
			tmpFile.delete();
		}
	}
}
