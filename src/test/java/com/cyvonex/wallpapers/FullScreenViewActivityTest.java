/*
 * Drives FullScreenViewActivity under Robolectric against a fresh host per test. Each test fills
 * the list from R.array.wallpapers, starts at position 0, opens the screen and works it through
 * menu taps, page changes and results, then checks toasts, files, started intents and the ad
 * counter. Native graphics mode lets the tests decode real pixels and compare them. The
 * interstitial counter is static, so tests compare it with a value read just before the step.
 */
package com.cyvonex.wallpapers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.picturefyapps.blackwallpapers.R;
import com.cyvonex.wallpapers.util.AdHelper;
import com.cyvonex.wallpapers.util.FavoritesStore;
import com.cyvonex.wallpapers.util.WallpaperItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import ads.AdService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenViewActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ArrayList<WallpaperItem> items = new ArrayList<>();
	/**
	 * The intent carries the very list the tests read, so availability marks the activity makes
	 * show up in items.
	 */
	private final Intent intent = new Intent(app, FullScreenViewActivity.class)
			.putExtra("allImages", items);
	/**
	 * Cache file of the first wallpaper, the one shown at position 0.
	 */
	private final File cached = new File(app.getFilesDir(), "wall1.png");
	private HttpServer host;
	private FullScreenViewActivity activity;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		for (String url : app.getResources().getStringArray(R.array.wallpapers))
			items.add(new WallpaperItem(url));
		// Reset because the static still holds whatever position an earlier test left.
		AppState.currentPosition = 0;
	}

	@After
	public void tearDown() {
		host.stop(0);
	}

	private void open() throws Exception {
		// Waits until the item at position 0 is cached, so these tests start with an image on
		// screen.
		activity = AppHost.openFullScreen(intent);
	}

	private void tap(int label) {
		FloatingActionMenu menu = activity.findViewById(R.id.floating_menu);
		// Clicks every button whose label matches; with no match nothing happens, and the test's
		// later check fails.
		for (int i = 0; i < menu.getChildCount(); i++) {
			View child = menu.getChildAt(i);
			if (child instanceof FloatingActionButton && app.getString(label)
					.equals(((FloatingActionButton) child).getLabelText()))
				child.performClick();
		}
	}

	private static void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openingDownloadsShowsAndMarksTheImage() throws Exception {
		open();
		// The cached copy must equal the host's file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(AppHost.WALLPAPERS, "wall1.png").toPath()),
				Files.readAllBytes(cached.toPath()));
		// Waiting for the next page's image as well lets the pager's neighbour download finish
		// before the temporary dir is checked.
		AppHost.settle(() -> items.get(1).isAvailable());
		assertEquals(0, new File(app.getFilesDir(), "tmp").list().length);
		ViewPager pager = activity.findViewById(R.id.pager);
		assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
		assertEquals(View.GONE, activity.findViewById(R.id.pbLoader).getVisibility());
	}

	@Test
	public void hostDownShowsNoInternetAndALaterTrySucceeds() throws Exception {
		// Stopped before the activity exists, so its very first download fails.
		host.stop(0);
		activity = Robolectric.buildActivity(FullScreenViewActivity.class, intent).setup().get();
		View noInternet = activity.findViewById(R.id.textViewNoInternet);
		AppHost.settle(() -> noInternet.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, noInternet.getVisibility());
		assertFalse(items.get(0).isAvailable());

		// No user action follows: the activity's own retry must fetch the image and hide the
		// message.
		host = AppHost.start();
		AppHost.settle(() -> items.get(0).isAvailable());
		assertTrue(items.get(0).isAvailable());
		assertEquals(View.GONE, noInternet.getVisibility());
	}

	@Test
	public void pageChangesFollowTheFavoriteIconAndTheAdCycle() throws Exception {
		// Stored before opening, so page 1 must show the filled favorite icon.
		new FavoritesStore(app).add("wall2.png");
		open();
		AdHelper.loadAds(activity);
		ViewPager pager = activity.findViewById(R.id.pager);
		View warning = activity.findViewById(R.id.adWarning);

		pager.setCurrentItem(1);
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		BitmapDrawable icon = (BitmapDrawable) toolbar.getMenu().getItem(0).getIcon();
		// Samples the icon's centre against the favorite colour the test expects.
		assertEquals(0xFFFFC107, icon.getBitmap().getPixel(24, 24));
		assertEquals(View.GONE, warning.getVisibility());
		pager.setCurrentItem(2);
		// Page 2 shows the warning; page 3 then shows the loaded interstitial and hides it again.
		assertEquals(View.VISIBLE, warning.getVisibility());
		int shown = AdService.interstitialsShown;
		pager.setCurrentItem(3);
		assertEquals(View.GONE, warning.getVisibility());
		assertEquals(shown + 1, AdService.interstitialsShown);

		// With no fill no interstitial loads, so no page change may raise the warning.
		AdService.noFill = true;
		AdHelper.loadAds(activity);
		for (int page = 0; page < 6; page++) {
			// page % 2 alternates pages 0 and 1, six changes in all.
			pager.setCurrentItem(page % 2);
			assertEquals(View.GONE, warning.getVisibility());
		}
	}

	@Test
	public void favoriteOnAndOffIsNoChangeOnThenASwipeIsOne() throws Exception {
		open();
		// On then off leaves the favorites as they were, so back reports RESULT_CANCELED.
		shadowOf(activity).clickMenuItem(R.id.action_favorite);
		assertToast(app.getString(R.string.favorites_add));
		assertTrue(new FavoritesStore(app).contains("wall1.png"));
		shadowOf(activity).clickMenuItem(R.id.action_favorite);
		assertToast(app.getString(R.string.favorites_remove));
		activity.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		// One toggle followed by a swipe to page 1 leaves one net change, so the result becomes
		// RESULT_OK.
		shadowOf(activity).clickMenuItem(R.id.action_favorite);
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		activity.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void shareSendsTheFilesContentUri() throws Exception {
		open();
		shadowOf(activity).clickMenuItem(R.id.action_share);
		// The started intent is the chooser; the send intent sits in its EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream is a content URI naming the provider and the cache file, not a file path.
		assertEquals("content://" + app.getPackageName() + ".fileprovider/files/wall1.png",
				stream.toString());
	}

	@Test
	public void saveReportsThePathTheFailureOrThePermission() throws Exception {
		open();
		String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		tap(R.string.action_save);
		// Without the permission granted, save first asks for it with request code 2.
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
		// -1 is PERMISSION_DENIED, so the toast explains the permission; 0 below is
		// PERMISSION_GRANTED, so the save goes ahead and reports the cache file's path.
		activity.onRequestPermissionsResult(2, permission, new int[]{-1});
		assertToast(app.getString(R.string.external_storage_permission));
		activity.onRequestPermissionsResult(2, permission, new int[]{0});
		assertToast("Saved to \"" + cached.getAbsolutePath() + "\"");

		// With the permission granted up front, save runs at once; with the cache file gone it
		// reports failure.
		shadowOf(app).grantPermissions(permission);
		assertTrue(cached.delete());
		tap(R.string.action_save);
		assertToast(app.getString(R.string.toast_saved_failed));
	}

	@Test
	public void setAsWallpaperSetsItFinishesAndSkipsTheNextAd() throws Exception {
		open();
		tap(R.string.action_set_as_wallpaper);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(0, request.requestCode);
		Activity set = Robolectric.buildActivity(SetWallpaperActivity.class, request.intent)
				.setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		// The system wallpaper's first pixel must match the first image's, read back through
		// WallpaperManager.
		assertEquals(0xFF455A64, BitmapFactory.decodeFileDescriptor(WallpaperManager.getInstance(app)
				.getWallpaperFile(WallpaperManager.FLAG_SYSTEM).getFileDescriptor()).getPixel(0, 0));

		// A RESULT_OK coming back finishes the full screen and flags MainActivity to refresh.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		assertTrue(MainActivity.needsRefresh);
		AdHelper.loadAds(activity);
		int shown = AdService.interstitialsShown;
		// The first screen opened after setting a wallpaper skips its ad; the next one shows it.
		open();
		assertEquals(shown, AdService.interstitialsShown);
		open();
		assertEquals(shown + 1, AdService.interstitialsShown);

		// With the cache file gone, decoding yields null, so replaying the same request fails with
		// the toast.
		assertTrue(cached.delete());
		set = Robolectric.buildActivity(SetWallpaperActivity.class, request.intent).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(set).getResultCode());
		assertToast(app.getString(R.string.set_wallpaper_failed));
	}

	@Test
	public void zoomShowsTheImageAndAPinchScalesIt() throws Exception {
		open();
		tap(R.string.action_zoom);
		ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// ZoomActivity's only view is the ImageView it set as content.
		ImageView image = (ImageView) ((ViewGroup) zoom.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(image.getDrawable());

		zoom.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 100));
		// The pointer index goes in the action's bits from 8 up, so this is the second finger
		// going down.
		zoom.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 2, 100));
		// The fingers move from 200 to 600 px apart, a threefold span, so the scale must pass 1.5.
		for (int spread = 120; spread <= 300; spread += 20)
			zoom.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, spread));
		assertTrue(image.getScaleX() > 1.5f);
	}

	/** One or two fingers, spread apart around the same point. */
	private static MotionEvent touch(int action, int fingers, int spread) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Both fingers sit on one line around x 160, 2 × spread apart.
			coords[i].x = 160 + (i == 0 ? -spread : spread);
			coords[i].y = 240;
		}
		// The event time is spread in ms, so each wider step comes later than the one before.
		return MotionEvent.obtain(0, spread, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void actionsWaitForTheImageTriesEndAtCloseAndNoListFinishes() throws Exception {
		// With the host down no image ever arrives, so every action below must do nothing: no
		// activity, no permission request, no toast.
		host.stop(0);
		ActivityController<FullScreenViewActivity> closed =
				Robolectric.buildActivity(FullScreenViewActivity.class, intent).setup();
		activity = closed.get();
		tap(R.string.action_set_as_wallpaper);
		tap(R.string.action_save);
		tap(R.string.action_zoom);
		shadowOf(activity).clickMenuItem(R.id.action_favorite);
		shadowOf(activity).clickMenuItem(R.id.action_share);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertNull(ShadowToast.getLatestToast());

		// Built without any "allImages" extra: the screen toasts and finishes.
		Activity empty = Robolectric.buildActivity(FullScreenViewActivity.class).create().get();
		assertToast(app.getString(R.string.no_image_error));
		assertTrue(empty.isFinishing());

		View noInternet = activity.findViewById(R.id.textViewNoInternet);
		AppHost.settle(() -> noInternet.getVisibility() == View.VISIBLE);
		// Destroyed while retrying; the host then comes back and both looper and real time pass,
		// and the cache file must still be absent, so no try wrote it after the close.
		closed.destroy();
		host = AppHost.start();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		Thread.sleep(500);
		assertFalse(cached.exists());
	}
}
