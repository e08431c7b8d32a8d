/*
 * Runs MainActivity under Robolectric with a fresh host per test and checks the drawer rows, the
 * grid AppState builds, the intents the drawer and the about dialog start, and what results and
 * resumes do. tapDrawerRow opens the drawer without animation, clicks a row and steps the close
 * until the drawer is shut, so each row's effect is checked with the drawer closed.
 */
package com.cyvonex.wallpapers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.picturefyapps.blackwallpapers.R;
import com.cyvonex.wallpapers.util.FavoritesStore;
import com.cyvonex.wallpapers.util.WallpaperItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ads.AdService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private HttpServer host;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		host = AppHost.start();
		// setup runs create, start and resume, so the grid is filled before any test body begins.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// AppState is one instance: it leaves this activity before the next test's takes it.
		controller.pause().stop().destroy();
		host.stop(0);
	}

	private GridView grid() {
		// AppState's grid is the first child of container_body.
		return (GridView) ((ViewGroup) activity.findViewById(R.id.container_body)).getChildAt(0);
	}

	private void tapDrawerRow(int row) {
		DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
		drawerLayout.openDrawer(GravityCompat.START, false);
		ListView rows = activity.findViewById(R.id.listviewtest);
		// The row serves as both position and id; no row view is passed.
		rows.performItemClick(null, row, row);
		// Robolectric draws no frames: the drawer's slide is stepped here as drawing would.
		for (int frame = 0; frame < 10; frame++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			drawerLayout.computeScroll();
		}
		assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startShowsTitleToggleDrawerRowsAndAllWallpapers() {
		TextView title = (TextView) activity.getSupportActionBar().getCustomView();
		assertEquals(activity.getString(R.string.app_name), title.getText().toString());
		assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
		ListView rows = activity.findViewById(R.id.listviewtest);
		// Five rows, the last one opening about.
		assertEquals(5, rows.getCount());
		assertEquals(activity.getString(R.string.navbar_about), rows.getItemAtPosition(4));
		// All four entries of R.array.wallpapers.
		assertEquals(4, grid().getCount());
	}

	@Test
	public void drawerShowsTheFavoritesOnlyOrAll() {
		// Row 1 shows favorites only, and none are stored yet.
		tapDrawerRow(1);
		assertEquals(0, grid().getCount());
		new FavoritesStore(activity).add("wall2.png");
		// A second tap rebuilds from the store, which now holds wall2.png.
		tapDrawerRow(1);
		assertEquals(1, grid().getCount());
		assertEquals("wall2.png", ((WallpaperItem) grid().getItemAtPosition(0)).getFileName());
		tapDrawerRow(0);
		assertEquals(4, grid().getCount());
	}

	@Test
	public void moreAppsAndRateOpenTheStorePagesOrTheFallback() {
		tapDrawerRow(2);
		Intent developer = nextStarted();
		assertEquals(Intent.ACTION_VIEW, developer.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer",
				developer.getDataString());
		// NO_HISTORY keeps the opened page out of the back stack.
		assertTrue((developer.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);

		tapDrawerRow(3);
		String details = "details?id=" + activity.getPackageName();
		// The rate row tries the market scheme first.
		assertEquals("market://" + details, nextStarted().getDataString());

		// Only the web page has an activity to open it: the store's link fails, then that one opens.
		shadowOf(activity.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/" + details));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		tapDrawerRow(3);
		assertEquals(web.getData(), nextStarted().getData());
	}

	private Dialog openAbout() {
		tapDrawerRow(4);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void aboutDialogClosesMailsTheContactAndOpensThePrivacyPage() {
		Dialog dialog = openAbout();
		// Close only dismisses the dialog.
		dialog.findViewById(R.id.button_close).performClick();
		assertFalse(dialog.isShowing());

		openAbout().findViewById(R.id.button_contact).performClick();
		// The contact button starts a chooser wrapping the mail intent.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[]{activity.getString(R.string.contact_email)},
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		openAbout().findViewById(R.id.button_privacy).performClick();
		assertEquals("https://developer.example/", nextStarted().getDataString());
	}

	@Test
	public void aFavoriteChangedInFullScreenRebuildsTheFavoritesGrid() throws Exception {
		new FavoritesStore(activity).add("wall3.png");
		tapDrawerRow(1);
		// Tapping the only cell opens wall3.png in full screen with request code 0.
		grid().performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(0, request.requestCode);

		FullScreenViewActivity fullScreen = AppHost.openFullScreen(request.intent);
		// Takes wall3.png back out of the favorites.
		shadowOf(fullScreen).clickMenuItem(R.id.action_favorite);
		fullScreen.onBackPressed();
		assertEquals(MainActivity.RESULT_OK, shadowOf(fullScreen).getResultCode());
		shadowOf(activity).receiveResult(request.intent, MainActivity.RESULT_OK, null);
		// Receiving the result rebuilds the favorites grid, which is now empty.
		assertEquals(0, grid().getCount());
	}

	@Test
	public void resumingAfterAWallpaperWasSetShowsOneAd() {
		int shown = AdService.interstitialsShown;
		// Set the way the full screen sets it after a wallpaper was applied.
		MainActivity.needsRefresh = true;
		controller.pause().resume();
		assertEquals(shown + 1, AdService.interstitialsShown);
		assertFalse(MainActivity.needsRefresh);
		// The flag was cleared, so a second resume shows no further ad.
		controller.pause().resume();
		assertEquals(shown + 1, AdService.interstitialsShown);
	}
}
