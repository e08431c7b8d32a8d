/*
 * Runs without a layout of its own: it reads the item from the intent, decodes that item's cached
 * file, hands the bitmap to WallpaperManager and finishes at once with a result for the caller.
 */
package com.cyvonex.wallpapers;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.picturefyapps.blackwallpapers.R;
import com.cyvonex.wallpapers.util.WallpaperItem;
import com.cyvonex.wallpapers.util.WallpaperStorage;

import java.io.IOException;

/**
 * Sets the cached image of "selectedImage" as the device wallpaper, and returns RESULT_OK when it
 * did, RESULT_CANCELED with a toast when it couldn't.
 */
public class SetWallpaperActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WallpaperItem item = (WallpaperItem) getIntent().getSerializableExtra("selectedImage");
		Bitmap bitmap = BitmapFactory.decodeFile(new WallpaperStorage(this)
				.getFile(item.getFileName()).getPath());
		try {
			// decodeFile returns null for a missing or undecodable file, and throwing here sends
			// that case down the same toast and RESULT_CANCELED path as a failing setBitmap.
			if (bitmap == null)
				throw new IOException("No image in " + item.getFileName());
			WallpaperManager.getInstance(this).setBitmap(bitmap);
			setResult(RESULT_OK);
		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.set_wallpaper_failed),
					Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
		}
		// Reached on both paths, so the caller always gets the result set just above.
		finish();
	}
}
