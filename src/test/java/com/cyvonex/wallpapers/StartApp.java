/*
 * A single Robolectric test drives the run: it starts AppHost first and finds the activity from
 * the launcher intent instead of naming it. It waits through AppHost.settle until the grid is
 * filled, draws the window, and stops the host last.
 */
package com.cyvonex.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.picturefyapps.blackwallpapers.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, under Robolectric as the app's host: launches the app from its launcher intent, lets
 * it load the wallpapers' thumbnails, and writes what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer host = AppHost.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		// Class.forName follows whichever activity the manifest marks as launcher, and setup()
		// takes it through create, start and resume so its views exist before they are looked up.
		final Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();
		GridView grid = (GridView) ((ViewGroup) activity.findViewById(R.id.container_body))
				.getChildAt(0);
		// This check is false while any cell has no laid-out child or its ImageView has no
		// drawable yet. An empty adapter gives true at once.
		AppHost.settle(() -> {
			for (int i = 0; i < grid.getCount(); i++)
				if (grid.getChildAt(i) == null || ((ImageView) grid.getChildAt(i)).getDrawable() == null)
					return false;
			return true;
		});
		View screen = activity.getWindow().getDecorView();
		// The decor view's size after setup sets the bitmap size. A zero width or height would
		// make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		host.stop(0);
	}
}
