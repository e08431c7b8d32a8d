/*
 * Turns a cache file name into a File in the app's files dir, and offers such a file to other apps
 * through a content URI in a chooser.
 */
package com.cyvonex.wallpapers.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.picturefyapps.blackwallpapers.R;

import java.io.File;

/**
 * The wallpapers cached in the app's files dir.
 */
public class WallpaperStorage {

	private final Context context;

	public WallpaperStorage(Context context) {
		this.context = context;
	}

	public File getFile(String name) {
		// Only builds the path; the file may not exist yet.
		return new File(context.getFilesDir(), name);
	}

	/** Offers the file to other apps as an image, through the manifest's FileProvider. */
	public void share(Activity activity, File file) {
		Uri uri = FileProvider.getUriForFile(activity,
				context.getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// Lets the receiving app read the URI without any storage permission of its own.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent,
				activity.getString(R.string.action_share)));
	}
}
