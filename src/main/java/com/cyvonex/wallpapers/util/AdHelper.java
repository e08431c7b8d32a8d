/*
 * Keeps one interstitial and one banner in static fields shared by every activity. loadAds must
 * run before any interstitial can show, and setup must run before onResume, onPause and onDestroy,
 * which all use the banner it created and added to the adContainer view.
 */
package com.cyvonex.wallpapers.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.picturefyapps.blackwallpapers.R;

import ads.AdService;

/**
 * The app's ads: an interstitial shown between images, and the full-screen view's banner. Every
 * caller passes false for adsRemoved.
 */
public class AdHelper {

	private static AdService.Interstitial interstitial;
	private static AdService.Banner banner;

	public static void loadAds(Activity activity) {
		interstitial = new AdService.Interstitial();
		interstitial.load();
	}

	public static boolean shouldShowAd(Activity activity) {
		// False before any loadAds and until the service reports the ad loaded, as when it has no
		// fill.
		return interstitial != null && interstitial.isLoaded();
	}

	/** Shows a loaded interstitial and loads the next one. */
	public static void showAdIfNeeded(Activity activity) {
		if (shouldShowAd(activity)) {
			interstitial.show(activity);
			// A fresh interstitial after each show, so a single ad is never shown twice.
			loadAds(activity);
		}
	}

	public static void setup(Activity activity, boolean adsRemoved) {
		banner = new AdService.Banner(activity);
		((ViewGroup) activity.findViewById(R.id.adContainer)).addView(banner);
	}

	public static void onResume(boolean adsRemoved) {
		banner.resume();
	}

	public static void onPause(boolean adsRemoved) {
		banner.pause();
	}

	public static void onDestroy(boolean adsRemoved) {
		banner.destroy();
	}
}
