/*
 * Shared by both test classes: start prepares the process for the app and starts WallpaperHost on
 * the wallpaper directory, openFullScreen builds the full screen and waits for its first image,
 * and settle is the waiting loop they use.
 */
package com.cyvonex.wallpapers;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvonex.wallpapers.util.WallpaperItem;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import ads.AdService;
import host.WallpaperHost;

/**
 * The host's part, which Robolectric doesn't do, for the tests and the start: the wallpaper
 * host's replacement, Picasso's provider, and time for the app to settle.
 */
class AppHost {

	/**
	 * Resolved against the directory the tests run in.
	 */
	static final File WALLPAPERS = new File("stubs/host/wallpapers");

	static HttpServer start() throws IOException {
		// The authority is the app's package plus Picasso's provider name, so Picasso.get finds a
		// context.
		Robolectric.setupContentProvider(PicassoProvider.class,
				"com.picturefyapps.blackwallpapers.com.squareup.picasso");
		// Lets interstitials load again after an earlier test set noFill.
		AdService.noFill = false;
		return WallpaperHost.start(WALLPAPERS);
	}

	/** Opens the full screen on intent, as a grid tap does, and waits until its image shows. */
	@SuppressWarnings("unchecked")
	static FullScreenViewActivity openFullScreen(Intent intent) throws Exception {
		FullScreenViewActivity activity = Robolectric.buildActivity(
				FullScreenViewActivity.class, intent).setup().get();
		ArrayList<WallpaperItem> items =
				(ArrayList<WallpaperItem>) intent.getSerializableExtra("allImages");
		// The item at currentPosition is the one the screen opens on.
		settle(() -> items.get(AppState.currentPosition).isAvailable());
		return activity;
	}

	/** Runs the main looper, with real time for the background threads, until done holds. */
	static void settle(Callable<Boolean> done) throws Exception {
		// At most 1000 rounds of 10 ms real sleep and 100 ms of looper time; when done never holds
		// it returns without failing, and the caller's own assertions report that.
		for (int i = 0; i < 1000 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
