/*
 * Supplies the grid cells for the list AppState passes in. getView makes or reuses an ImageView,
 * marks it from FavoritesStore and lets Picasso load the thumbnail from the item's URL, fitted and
 * cropped to the cell; refresh makes the grid call getView again for every visible cell.
 */
package com.cyvonex.wallpapers.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.picturefyapps.blackwallpapers.R;
import com.squareup.picasso.Picasso;
import com.cyvonex.wallpapers.util.FavoritesStore;
import com.cyvonex.wallpapers.util.WallpaperItem;

import java.util.List;

/**
 * The grid's cells: each wallpaper's thumbnail, framed in the accent colour when it is a favorite.
 */
public class GalleryAdapter extends ArrayAdapter<WallpaperItem> {

	/**
	 * Queried for each cell as it is drawn, so a favorite changed elsewhere shows once refresh
	 * runs.
	 */
	private final FavoritesStore favorites;

	public GalleryAdapter(Context context, List<WallpaperItem> items) {
		super(context, 0, items);
		favorites = new FavoritesStore(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView cell = (ImageView) convertView;
		if (cell == null) {
			cell = new ImageView(getContext());
			int size = getContext().getResources().getDisplayMetrics().widthPixels / 3;
			// A third of the screen wide and 16/9 of that tall: on a 1080 px wide screen each cell
			// is 360 by 640.
			cell.setLayoutParams(new AbsListView.LayoutParams(size, size * 16 / 9));
			// The 8 px padding leaves a strip where the background shows as a frame around the
			// image.
			cell.setPadding(8, 8, 8, 8);
		}
		WallpaperItem item = getItem(position);
		// Set on every call, because a reused cell may still carry the frame of the favorite it
		// showed before; 0 is transparent.
		cell.setBackgroundColor(favorites.contains(item.getFileName())
				? ContextCompat.getColor(getContext(), R.color.colorAccent) : 0);
		Picasso.get().load(item.getUrl()).fit().centerCrop().into(cell);
		return cell;
	}

	/** Shows the favorite marks again after one changed. */
	public void refresh() {
		notifyDataSetChanged();
	}
}
