/*
 * Shows the wallpapers passed in the "allImages" extra in a ViewPager, keeping the current page in
 * the shared AppState.currentPosition, which every action and the favorite icon read. loadImage
 * starts an ImageLoadTask that downloads a wallpaper into the app files dir if it is not already
 * there, then displays it and marks the item available; set, save, zoom, favorite and share all
 * ignore taps until that flag is true. Page changes drive an ad counter that shows a warning
 * before an ad. On leaving, the result tells the caller whether favorites changed while this
 * screen was open.
 */
package com.cyvonex.wallpapers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.picturefyapps.blackwallpapers.R;
import com.shuhart.bubblepagerindicator.BubblePageIndicator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.cyvonex.wallpapers.adapter.ImagePagerAdapter;
import com.cyvonex.wallpapers.util.AdHelper;
import com.cyvonex.wallpapers.util.FavoritesStore;
import com.cyvonex.wallpapers.util.WallpaperDownloader;
import com.cyvonex.wallpapers.util.WallpaperItem;
import com.cyvonex.wallpapers.util.WallpaperStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

public class FullScreenViewActivity extends AppCompatActivity{
	private static final String TAG =
			FullScreenViewActivity.class.getSimpleName();

	/**
	 * Resolves the saved file in saveImage and performs the share action.
	 */
	private WallpaperStorage fileManager;
	private FavoritesStore favoritesManager;

	private ArrayList<WallpaperItem> images;

	private RelativeLayout adWarningLayout;
	private ProgressBar loader;
	private TextView noInternetText;

	private Menu menu;
	/**
	 * Snapshot of favorite names taken when the options menu is built; finishWithResult compares
	 * the live set against it.
	 */
	private Set<String> favorites;
	/**
	 * Set in onDestroy; load tasks and delayed retries check it so they stop touching views once
	 * the activity is gone.
	 */
	private boolean destroyed = false;
	/**
	 * Holds only the most recent task, because each retry replaces it with a new instance.
	 */
	private ImageLoadTask loadTask;

	private BubblePageIndicator pageIndicator;
	/**
	 * Counts page changes since the last ad. Starting at 1, the first warning can appear after two
	 * swipes (1→2→3); after an ad the counter restarts at 0, so later warnings need three swipes.
	 */
	private int adCounter = 1;
	/**
	 * True while the warning is visible; the next page change consumes it and shows the ad instead
	 * of counting.
	 */
	private boolean showAdWarning = false;

	/**
	 * Static so that it outlives this instance: it is set when a wallpaper was applied, then read
	 * and cleared by the next instance's onCreate.
	 */
	public static boolean wallpaperSet = false;
	public static Handler fullScreenHandler;
	public static Runnable fullScreenRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_image);

		loader = findViewById(R.id.pbLoader);
		loader.setIndeterminate(true);
		loader.setMax(100);

		noInternetText = findViewById(R.id.textViewNoInternet);
		noInternetText.setVisibility(View.GONE);

		favoritesManager = new FavoritesStore(this);
		fileManager = new WallpaperStorage(
				getApplicationContext());

		Intent intent = getIntent();
		// The cast is unchecked; a missing extra yields null, and the else branch below handles
		// that case.
		images = (ArrayList<WallpaperItem>)
				intent.getSerializableExtra("allImages");

		adWarningLayout = findViewById(R.id.adWarning);
		adWarningLayout.setVisibility(View.GONE);

		if(images != null) {
			final ViewPager pager = findViewById(R.id.pager);
			pager.setAdapter(new ImagePagerAdapter(
					this, images));

			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {	
				@Override
				public void onPageSelected(int position) {
					// Every menu action and floating button reads this shared index, so it must be
					// updated before the favorite icon is refreshed.
					AppState.currentPosition = position;
					updateFavoriteIcon();

					// Trace: the warning is shown at count 3; on the next swipe it is hidden, the
					// counter resets to 0, the ad is requested, and the method returns without
					// counting that swipe.
					if(showAdWarning) {
						showAdWarning = false;
						adCounter = 0; // start new counting cycle
						adWarningLayout.setVisibility(View.GONE);
						AdHelper.showAdIfNeeded(FullScreenViewActivity.this);
						return;
					} else {
						adCounter++;
					}

					// The counter alone is not enough; AdHelper.shouldShowAd must also agree
					// before the warning is shown and showAdWarning is armed.
					if(adCounter >= 3 // show ad warning every 3 images
							&& AdHelper.shouldShowAd(FullScreenViewActivity.this)) {
						adWarningLayout.setVisibility(View.VISIBLE);
						showAdWarning = true;
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
										   int positionOffsetPixels) {
				}
			});

			pageIndicator = findViewById(R.id.indicator);
			pageIndicator.setViewPager(pager);

			// Jumps to the shared position a moment after the adapter and indicator have been
			// attached, rather than during setup.
			pager.postDelayed(new Runnable() {
				@Override
				public void run() {
					pager.setCurrentItem(AppState.currentPosition);
				}
			}, 10);
		} else {
			Toast.makeText(getApplicationContext(), 
					getString(R.string.no_image_error), 
					Toast.LENGTH_SHORT).show();
			// finish() only schedules the close, so the rest of onCreate still runs after it.
			finish();
		}

		// The drawables and labels are parallel arrays; index i pairs an icon and a label with the
		// action that the switch below picks for that index.
		int drawables[] = {
				R.drawable.set,
				R.drawable.save,
				R.drawable.zoom
		};
		String buttons[] = {
				getResources()
						.getString(R.string.action_set_as_wallpaper),
				getResources()
						.getString(R.string.action_save),
				getResources()
						.getString(R.string.action_zoom)
		};

		final FloatingActionMenu floatingMenu = findViewById(R.id.floating_menu);
		floatingMenu.setClosedOnTouchOutside(true);

		for(int i=0; i<3; i++) {
			FloatingActionButton button = new FloatingActionButton(
					this);
			button.setButtonSize(FloatingActionButton.SIZE_MINI);
			button.setLabelText(buttons[i]);
			button.setImageResource(drawables[i]);
			button.setColorNormalResId(R.color.action_bar);
			button.setColorPressedResId(R.color.colorAccent);
			button.setColorRippleResId(R.color.white);
			floatingMenu.addMenuButton(button);

			final View.OnClickListener onClickListener;
			switch (i) {
				case 0: { // set action
					onClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// isAvailable only turns true after Picasso has shown the file, so
							// taps made before the image loads are ignored.
							if (!images.get(
									AppState.currentPosition).isAvailable())
								return;

							openSetWallpaper();
							floatingMenu.close(
									false);
						}
					};
					break;
				}
				case 1: { // save action
					onClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!images.get(
									AppState.currentPosition).isAvailable())
								return;

							// Request code 2 is routed back to saveImage by
							// onRequestPermissionsResult once the permission is granted.
							if(!hasStoragePermission()) {
								ActivityCompat.requestPermissions(
										FullScreenViewActivity.this,
										new String[]{ Manifest
												.permission.WRITE_EXTERNAL_STORAGE },
										2 );
							} else {
								saveImage();
							}

							floatingMenu.close(
									true);
						}
					};
					break;
				}
				case 2: { // zoom action
					onClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!images.get(
									AppState.currentPosition).isAvailable())
								return;

							openZoomActivity();
							floatingMenu.close(
									false);
						}
					};
					break;
				}
				default: {
					continue;
				}
			}

			button.setOnClickListener(onClickListener);
		}

		// A previous instance sets wallpaperSet before finishing after a successful set; the first
		// new instance skips its ad once and clears the flag.
		if(!wallpaperSet) // wallpaper was not set so we can show ad
			AdHelper.showAdIfNeeded(this);
		else // reset state
			wallpaperSet = false;

		AdHelper.setup(this, false);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		TextView title = toolbar.findViewById(R.id.toolbar_title);
		Typeface font = Typeface.createFromAsset(
				getAssets(), "fonts/font.ttf");
		title.setTypeface(font);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) { 
		    actionBar.setDisplayHomeAsUpEnabled(true);
		    actionBar.setDisplayShowTitleEnabled(false);
			ColorDrawable color = new ColorDrawable(
					ContextCompat.getColor(this,
							R.color.action_bar));
		    actionBar.setBackgroundDrawable(color); 
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Moves the indicator back to the shared position whenever the activity becomes visible
		// again, for example after returning from the zoom screen.
		pageIndicator.setCurrentItem(
				AppState.currentPosition);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.fullscreen_menu, menu);
		this.menu = menu;

		// Records the favorites at menu creation. finishWithResult compares against them to
		// decide whether the caller must refresh.
		favorites = favoritesManager.names();
		// menu is null until this point, so any earlier updateFavoriteIcon calls did nothing; this
		// call sets the first real icon.
		updateFavoriteIcon();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending ImageLoadTask results and queued retries see this flag and drop out.
		destroyed = true;
		AdHelper.onDestroy(false);
	}

	@Override
	protected void onResume() {
		AdHelper.onResume(false);
		super.onResume();
	}

	@Override
	protected void onPause() {
		AdHelper.onPause(false);
		super.onPause();
	}

	// back button pressed
	@Override
	public void onBackPressed() {
		// Routes back presses through finishWithResult so the favorites result is set before the
		// activity closes.
		finishWithResult();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finishWithResult();
				break;
			case R.id.action_favorite:
				// Favorites are keyed by file name, so two items that share a name also share one
				// favorite state.
				if (!images.get(
						AppState.currentPosition)
						.isAvailable())
					break;

				int toastId;
				if (favoritesManager.contains(images.get(
						AppState.currentPosition)
						.getFileName())) {
					favoritesManager.remove(images.get(
							AppState.currentPosition)
							.getFileName());
					toastId = R.string.favorites_remove;
				} else {
					favoritesManager.add(images.get(
							AppState.currentPosition)
							.getFileName());
					toastId = R.string.favorites_add;
				}

				Toast.makeText(this, getString(toastId),
						Toast.LENGTH_LONG).show();

				updateFavoriteIcon();
				break;
			case R.id.action_share:
				if (!images.get(
						AppState.currentPosition)
						.isAvailable())
					break;
				// getFileStreamPath resolves the name inside the app files dir, which is the same
				// place ImageLoadTask writes the download.
				File file = getBaseContext()
						.getFileStreamPath(images.get(
								AppState.currentPosition)
								.getFileName());
				fileManager.share(this, file);
				break;
			default:
				break;

		}
		// Returns true for every item, including unknown ones.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Request code 0 comes from openSetWallpaper. On RESULT_OK, the main screen is flagged to
		// show an ad on resume, the next instance of this activity is told to skip its own ad, and
		// this one closes.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				MainActivity.needsRefresh = true;

				wallpaperSet = true;

				finishWithResult();
			}
		}
	}

	private void finishWithResult() {
		Intent returnIntent = new Intent();
		// RESULT_OK when the favorites differ from those at menu creation.
		int dataChanged = (!favoritesManager.names().equals(favorites) ? RESULT_OK : RESULT_CANCELED);
		// Set equality compares contents, so adding a favorite and then removing it again gives
		// RESULT_CANCELED.
		setResult(dataChanged, returnIntent);
		finish();
	}

	private void openZoomActivity() {
		Intent intent = new Intent(this, ZoomActivity.class);
		intent.putExtra("selectedImage", images.get(
				AppState.currentPosition));
		startActivity(intent);
	}

	private void openSetWallpaper() {
		Intent intent = new Intent(this, SetWallpaperActivity.class);
		intent.putExtra("selectedImage", images.get(
				AppState.currentPosition));
		// Request code 0 links this call to the branch in onActivityResult.
		startActivityForResult(intent, 0);
	}

	/**
	 * Nothing is copied here: the method only reports the path that fileManager.getFile returns. A
	 * null or missing file, or any exception, shows the failure toast.
	 */
	private void saveImage() {
		try {
			File file = fileManager.getFile(
					images.get(AppState.currentPosition).getFileName());
			if(file == null || !file.exists()) {
				throw new IOException();
			}

			Toast.makeText(this, getString(
					R.string.toast_saved)
					.replace("#", "\""
									+ file.getAbsolutePath()
									+ "\""),
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(this, getString(
					R.string.toast_saved_failed),
					Toast.LENGTH_LONG).show();
		}
	}

	private void updateFavoriteIcon() {
		// Page changes that happen before onCreateOptionsMenu are skipped here.
		if(favoritesManager == null || menu == null)
			return;

		if (favoritesManager.contains(
				images.get(AppState.currentPosition).getFileName())) {
			// Assumes the favorite action is the first item in fullscreen_menu.
			menu.getItem(0).setIcon(
					ContextCompat.getDrawable(
							this, R.drawable.favorite_on));
		} else {
			menu.getItem(0).setIcon(
					ContextCompat.getDrawable(
							this, R.drawable.favorite_off));
		}
	}

	private boolean hasStoragePermission() {
		// Below API 23, permissions are granted at install time, so the runtime check only applies
		// from Marshmallow on.
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M // no need to check
				|| ContextCompat.checkSelfPermission(
						this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED);
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 resumes the set-wallpaper flow and code 2 resumes saving. A denial or an empty
		// result (the dialog was dismissed) falls through to the toast, and any other code returns
		// silently.
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openSetWallpaper();
					return;
				}
				break;
			}
			case 2: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					saveImage();
					return;
				}
				break;
			}
			default:
				return;
		}

		Toast.makeText(this, getString(
				R.string.external_storage_permission),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Makes sure the image at position is cached in the app files dir under its file name, then
	 * shows it. On failure it retries until the activity is destroyed.
	 */
	@SuppressLint("StaticFieldLeak")
	private class ImageLoadTask extends AsyncTask<
			Void, Void, Void> {

		/**
		 * Recorded on the background thread and acted on in onPostExecute on the UI thread.
		 */
		private Exception error;

		private ImageView imageView;
		private int position;

		ImageLoadTask(ImageView imageView, int position) {
			this.imageView = imageView;
			this.position = position;
		}

		/**
		 * Uses the files dir path that the download writes to. A zero-length file counts as
		 * missing, so an empty leftover triggers a fresh download.
		 */
		private boolean isFileCached(String name) {
			File file = new File(getFilesDir()
					+ File.separator + name);

			boolean exists = file.exists();
			if (exists && file.length() == 0) { // an empty file counts as not cached
				exists = false;
			}

			return exists;
		}

		/**
		 * Retries every 5 seconds for as long as loads keep failing and the activity lives, with
		 * the no-internet text left visible.
		 */
		private void retryLater() {
			noInternetText.setVisibility(View.VISIBLE);
			// A fresh task is built each time because an AsyncTask can execute only once; the
			// Handler binds to the main looper because onPostExecute calls this.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (destroyed)
						return;
					loadTask = new ImageLoadTask(
							imageView, position);
					loadTask.execute();
				}
			}, 5000);
		}

		@Override
		protected Void doInBackground(Void... params) {	
			if (isCancelled())
				return null;

			try {
				/** Check if image is cached locally.
				 **/
				if (isFileCached(
						images.get(position).getFileName()))
					return null;

				/** Image is not cached locally,
				 *  so download the file to the device.
				 **/
				File outputFile = new File(getFilesDir()
						+ File.separator
						+ images.get(position).getFileName());

				// Scratch directory under the files dir that is handed to the downloader. mkdir
				// creates only this one level beneath getFilesDir().
				File tmpDir = new File(
						getFilesDir() + "/tmp/");
				if(!tmpDir.exists()) {
					if(!tmpDir.mkdir()) {
						throw new Exception(
								"Can't create tmp dir");
					}
				}

				// The last argument is evaluated once, at call time.
				WallpaperDownloader.download(
						images.get(position).getUrl(),
						outputFile, tmpDir, !isCancelled());

				// Re-checks the cache after downloading. A missing or empty result throws "retry",
				// which onPostExecute restarts at once with no delay and without the no-internet
				// text.
				if (!isFileCached(
						images.get(position).getFileName())) {
					throw new Exception("retry");
				}
			} catch (Exception e) {
				error = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (destroyed)
				return;
			// There are two retry paths: the "retry" message starts a new task immediately, while
			// any other error, or a null message, goes through retryLater's 5-second delay.
			if (error != null) {
				String message = error.getMessage();
				if (message != null) {
					Log.d(TAG, message);
					if (message.equals("retry")) {
						loadTask = new ImageLoadTask(
								imageView, position);
						loadTask.execute();
						return;
					}
				}

				// if any error, then activate the delayed retry
				retryLater();
			} else if (imageView != null) {
				/**
				 * loading of the image was successful
				 *
				 * now set the image to the ImageView
				 **/
				RequestCreator creator = Picasso
						.get().load(getBaseContext()
								.getFileStreamPath(
										images.get(position).getFileName()));
				// fit() sizes the decode to the ImageView and centerCrop fills it, cropping the
				// overflow; fit needs the view to have been measured.
				creator.fit();
				creator.centerCrop();
				creator.into(
						imageView,
						new Callback() {
							@Override
							public void onSuccess() {
								// This availability flag is what every action and menu handler
								// checks first.
								if (images != null)
									images.get(position)
											.setAvailable(true);
							}

							@Override
							public void onError(Exception e) {
								if (images != null)
									images.get(position)
											.setAvailable(false);
							}
						});

				// Runs right after Picasso is handed the request, before decoding finishes; a null
				// imageView leaves the spinner visible.
				loader.setVisibility(View.GONE);
				noInternetText.setVisibility(View.GONE);
			}
		}
	}

	public void loadImage(ImageView imageView, int position) {
		// The spinner is hidden only on the success path of the task.
		loader.setVisibility(View.VISIBLE);

		loadTask = new ImageLoadTask(imageView, position);
		loadTask.execute();
	}
}
