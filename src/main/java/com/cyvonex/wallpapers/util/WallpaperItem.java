/*
 * Serializable so a whole list of items can travel in intent extras.
 */
package com.cyvonex.wallpapers.util;

import java.io.Serializable;

/**
 * One wallpaper of the list: its URL on the host, and whether its image is cached and shown.
 */
public class WallpaperItem implements Serializable {

	private final String url;
	/**
	 * False until a caller marks the image cached.
	 */
	private boolean available = false;

	public WallpaperItem(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/** The cache file's name: the URL's last segment. */
	public String getFileName() {
		// For a URL ending in "/wall1.png" this gives "wall1.png"; a URL with no slash comes back
		// whole, since -1 + 1 is 0.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}
}
