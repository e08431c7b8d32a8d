/*
 * Every call reads the whole stored set anew, and add and remove write a changed copy back, so
 * separate instances over the same context see each other's changes.
 */
package com.cyvonex.wallpapers.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The favorite wallpapers' file names, kept in SharedPreferences.
 */
public class FavoritesStore {

	/**
	 * Names both the preferences file and the one key inside it.
	 */
	private static final String KEY = "favorites";

	private final SharedPreferences preferences;

	public FavoritesStore(Context context) {
		preferences = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
	}

	public boolean contains(String fileName) {
		return names().contains(fileName);
	}

	public void add(String fileName) {
		Set<String> names = names();
		names.add(fileName);
		// apply changes memory at once and the disk later; adding a name already present writes
		// the same set back.
		preferences.edit().putStringSet(KEY, names).apply();
	}

	public void remove(String fileName) {
		Set<String> names = names();
		// Removing a name that isn't stored leaves the set as it was.
		names.remove(fileName);
		preferences.edit().putStringSet(KEY, names).apply();
	}

	// A copy: the set that SharedPreferences returns must not be changed.
	public Set<String> names() {
		return new HashSet<>(preferences.getStringSet(KEY, new HashSet<String>()));
	}
}
