/*
 * Imitates an ad service with no network: load() succeeds at once unless noFill is set, show()
 * only counts and logs, and the banner is a grey label.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad service, which is not rebuilt here. An ad loads at once, unless noFill is
 * set (the service has none to give); showing one only counts and logs it.
 */
public class AdService {

	private static final String TAG = "AdService";

	public static boolean noFill = false;
	public static int interstitialsShown = 0;

	public static class Interstitial {
		private boolean loaded = false;

		public void load() {
			loaded = !noFill;
		}

		public boolean isLoaded() {
			return loaded;
		}

		public void show(Activity activity) {
			loaded = false;
			interstitialsShown++;
			Log.i(TAG, "interstitial shown over " + activity.getLocalClassName());
		}
	}

	/** A banner: a plain placeholder view that logs its activity's lifecycle. */
	public static class Banner extends TextView {
		public Banner(Context context) {
			super(context);
			setText("Ad");
			setGravity(Gravity.CENTER);
			setBackgroundColor(Color.LTGRAY);
			setTextColor(Color.BLACK);
		}

		public void resume() {
			Log.i(TAG, "banner resumed");
		}

		public void pause() {
			Log.i(TAG, "banner paused");
		}

		public void destroy() {
			Log.i(TAG, "banner destroyed");
		}
	}
}
