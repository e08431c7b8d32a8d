/*
 * Builds the wallpaper grid from the URLs in R.array.wallpapers and refills it on request.
 * onCreateView makes the adapter over the items list and only then calls reload, which rewrites
 * that same list in place and asks the adapter to redraw. A tap records the cell's position and
 * starts the full screen with the whole list for a result, which the activity uses to call reload
 * again.
 */
package com.cyvonex.wallpapers;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.picturefyapps.blackwallpapers.R;
import com.cyvonex.wallpapers.adapter.GalleryAdapter;
import com.cyvonex.wallpapers.util.FavoritesStore;
import com.cyvonex.wallpapers.util.WallpaperItem;

import java.util.ArrayList;

/**
 * The one content fragment of MainActivity: a grid of the wallpapers, all of them or the
 * favorites only. currentPosition is the grid position that FullScreenViewActivity opens on.
 */
public class AppState extends Fragment {

	public static int currentPosition = 0;
	private static AppState instance;

	public GalleryAdapter gallery;
	// True while the favorites are shown, so that a changed favorite rebuilds the list.
	public boolean needsReload = false;

	/**
	 * The adapter holds this exact list, so reload must clear and refill it rather than assign a
	 * new one.
	 */
	private final ArrayList<WallpaperItem> items = new ArrayList<>();

	/**
	 * Creates the fragment on the first call and returns that same object on every later one.
	 */
	public static AppState getInstance() {
		if (instance == null)
			instance = new AppState();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(3);
		// Made before reload runs below, because reload ends by calling refresh on it.
		gallery = new GalleryAdapter(getActivity(), items);
		grid.setAdapter(gallery);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int i, long id) {
				currentPosition = i;
				Intent intent = new Intent(getActivity(), FullScreenViewActivity.class);
				// The whole list goes along, so the full screen can page from the tapped item to
				// any other.
				intent.putExtra("allImages", items);
				// Started from the activity rather than the fragment, so the activity's
				// onActivityResult receives request code 0 unchanged.
				getActivity().startActivityForResult(intent, 0);
			}
		});
		reload(false);
		return grid;
	}

	public void reload(boolean favoritesOnly) {
		needsReload = favoritesOnly;
		FavoritesStore favorites = new FavoritesStore(getActivity());
		// Cleared first, so calling reload twice never doubles the entries.
		items.clear();
		for (String url : getResources().getStringArray(R.array.wallpapers)) {
			WallpaperItem item = new WallpaperItem(url);
			// With four URLs and only wall2.png stored as a favorite, favoritesOnly keeps one item
			// and false keeps all four.
			if (!favoritesOnly || favorites.contains(item.getFileName()))
				items.add(item);
		}
		gallery.refresh();
	}
}
