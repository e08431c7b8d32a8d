/*
 * Main screen: hosts the navigation drawer with five entries, the toolbar, and the AppState
 * fragment that shows the wallpaper content. Drawer picks either reload AppState (all wallpapers
 * or favorites only) or open store pages and the credits dialog. A RESULT_OK for request code 0
 * refreshes the gallery and, if AppState asks for it, reloads favorites. The static needsRefresh
 * flag, which FullScreenViewActivity sets after a wallpaper is applied, makes onResume request an
 * ad once.
 */
package com.cyvonex.wallpapers;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.picturefyapps.blackwallpapers.R;
import com.cyvonex.wallpapers.adapter.NavigationAdapter;
import com.cyvonex.wallpapers.util.AdHelper;

public class MainActivity extends AppCompatActivity {

	/**
	 * Set by FullScreenViewActivity after a wallpaper is applied; onResume consumes it once.
	 */
	public static boolean needsRefresh = false;
	public static Handler mainHandler;
	public static Runnable mainRunnable;

	private DrawerLayout drawerLayout;
	/**
	 * The same AppState object is placed in container_body and reloaded by drawer clicks.
	 */
	private AppState contentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		AdHelper.loadAds(this);

		contentManager = AppState.getInstance();

		// initialize drawer and toolbar
		drawerLayout = findViewById(R.id.drawer_layout);

		final ListView listView = findViewById(R.id.listviewtest);

		// Parallel arrays whose index order must match the cases in the click listener: 0 all, 1
		// favorites, 2 developer page, 3 rate, 4 credits.
		int drawables[] = {
				R.drawable.all,
				R.drawable.favorites,
				R.drawable.more_apps,
				R.drawable.rate,
				R.drawable.about
		};
		String buttons[] = {
				getResources()
						.getString(R.string.navbar_all),
				getResources()
						.getString(R.string.navbar_favorites),
				getResources()
						.getString(R.string.navbar_more),
				getResources()
						.getString(R.string.navbar_rate),
				getResources()
						.getString(R.string.navbar_about)
		};

		final NavigationAdapter adapter =
				new NavigationAdapter(
				this, drawables, buttons
		);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> av, View v, int i, long id){
						switch (i) {
							case 0:
								// load everything
								contentManager.reload(false);
								break;
							case 1:
								// load favorites
								contentManager.reload(true);
								break;
							case 2:
								openDeveloperPage();
								break;
							case 3:
								openAppStore();
								break;
							case 4:
								showCreditsDialog();
								break;
							default:
								// Any other position returns without closing the drawer.
								return;
						}

						drawerLayout.closeDrawers();
					}
			}
		);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		FragmentDrawer drawerFragment = (FragmentDrawer)
				getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

		// The drawer fragment is declared in the layout; if it is not found, the toggle is simply
		// not installed.
		if (drawerFragment != null)
			drawerFragment.setupDrawer(drawerLayout, toolbar);

		setupActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Cleared straight after use, so a single wallpaper set leads to at most one ad request
		// here.
		if(needsRefresh) {
			AdHelper.showAdIfNeeded(this);
			needsRefresh = false;
		}
	}

	// handles telling the content layout which data
	// to refresh once finished applying wallpaper
	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// needsReload is read after the gallery refresh, and only then are the favorites
				// reloaded.
				contentManager.gallery.refresh();

				if(contentManager.needsReload) {
					contentManager.reload(true);
				}
			}
		}
	}

	private void openAppStore() {
		Uri uri = Uri.parse("market://details?id="
				+ getApplicationContext().getPackageName());
	    Intent storeIntent = new Intent(
				Intent.ACTION_VIEW, uri);
	    // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, hence the version split; NO_HISTORY
	    // keeps the store page out of this app's back stack.
	    int flags = Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP
				? Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_NEW_DOCUMENT
		    : Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
		storeIntent.addFlags(flags);
		// If no app handles market: URIs, the ActivityNotFoundException falls back to the web
		// store URL, without the flags.
		try {
			startActivity(storeIntent);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
	                Uri.parse("http://play.google.com/store/apps/details?id="
					+ getApplicationContext().getPackageName())
					));
		}
	}

	private void openDeveloperPage() {
		// Spaces in developer_id become '+', for example "A B" becomes "A+B".
		Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id="
				+ getResources().getString(R.string.developer_id)
				.replaceAll(" ", "+"));
		Intent devIntent = new Intent(
				Intent.ACTION_VIEW, uri
				);
		int flags = Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP
				? Intent.FLAG_ACTIVITY_NO_HISTORY
				|Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				|Intent.FLAG_ACTIVITY_NEW_DOCUMENT
				: Intent.FLAG_ACTIVITY_NO_HISTORY
				|Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
		devIntent.addFlags(flags);
		try {
			startActivity(devIntent);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
	                Uri.parse("https://play.google.com/store/apps/developer?id="
					+ getResources().getString(R.string.developer_id)
					.replaceAll(" ", "+"))
					));
		}
	}

	private void setupActionBar() {
		// load fragment here to provide dynamic content
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.container_body,
				contentManager);
		transaction.commit();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			View view = getLayoutInflater()
					.inflate(R.layout.abs_layout, null);

			// Centers the custom title view, at its natural width and the full height of the bar.
			actionBar.setCustomView(view,
					new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT,
					Gravity.CENTER
			));

			// disable default title because we use
			// custom title here
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			// enable home icon
			actionBar.setDisplayHomeAsUpEnabled(true);
			// A transparent icon hides the default logo while the home button stays enabled.
			actionBar.setIcon(android.R.color.transparent);
			actionBar.setHomeButtonEnabled(true);
		}
	}

	public void showCreditsDialog() {
		// Each call builds a new dialog; every button dismisses it before acting.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(
				Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.credits_dialog);

		View closeButton = dialog.findViewById(R.id.button_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		View contactButton = dialog.findViewById(R.id.button_contact);
		contactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_EMAIL,
						new String[]{getResources().getString(R.string.contact_email)});
				// The message/rfc822 type narrows the chooser to email apps; the address goes in
				// as the one-element array that EXTRA_EMAIL expects.
				emailIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(emailIntent,
						getResources().getString(R.string.about_choose_email)));
			}
		});
		View privacyButton = dialog.findViewById(R.id.button_privacy);
		privacyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://developer.example/")));
			}
		});

		dialog.show();
	}
}
