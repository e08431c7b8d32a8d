/*
 * Builds its only view in code, an ImageView holding the decoded cache file, and routes every
 * touch the activity gets to a ScaleGestureDetector whose listener multiplies a running scale and
 * applies it to both axes of that view.
 */
package com.cyvonex.wallpapers;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvonex.wallpapers.util.WallpaperItem;
import com.cyvonex.wallpapers.util.WallpaperStorage;

/**
 * Shows the cached image of "selectedImage", which a pinch zooms.
 */
public class ZoomActivity extends AppCompatActivity {

	private ImageView imageView;
	private ScaleGestureDetector scaleDetector;
	/**
	 * Running zoom factor, kept between 1 and 5 across separate gestures.
	 */
	private float scale = 1f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WallpaperItem item = (WallpaperItem) getIntent().getSerializableExtra("selectedImage");
		imageView = new ImageView(this);
		// If the file is missing, decodeFile returns null and the view shows nothing.
		imageView.setImageBitmap(BitmapFactory.decodeFile(new WallpaperStorage(this)
				.getFile(item.getFileName()).getPath()));
		setContentView(imageView);

		scaleDetector = new ScaleGestureDetector(this,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Clamped after multiplying: at 4 a factor of 1.5 gives 6, stored as 5;
						// pinching in from 1 stays at 1.
						scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 5f));
						imageView.setScaleX(scale);
						imageView.setScaleY(scale);
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns the detector's answer, so only events it consumes count as handled.
		return scaleDetector.onTouchEvent(event);
	}
}
