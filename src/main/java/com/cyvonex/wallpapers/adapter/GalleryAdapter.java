package com.cyvonex.wallpapers.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.picturefyapps.blackwallpapers.R;
import com.squareup.picasso.Picasso;
import com.cyvonex.wallpapers.util.FavoritesStore;
import com.cyvonex.wallpapers.util.WallpaperItem;

import java.util.ArrayList;

/**
 * The grid's cells: each wallpaper's thumbnail, framed in the accent colour when it is a favorite.
 */
public class GalleryAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<WallpaperItem> items;
	private final FavoritesStore favorites;

	public GalleryAdapter(Context context, ArrayList<WallpaperItem> items) {
		this.context = context;
		this.items = items;
		this.favorites = new FavoritesStore(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView cell = (ImageView) convertView;
		if (cell == null) {
			cell = new ImageView(context);
			int size = context.getResources().getDisplayMetrics().widthPixels / 3;
			cell.setLayoutParams(new AbsListView.LayoutParams(size, size * 16 / 9));
			cell.setPadding(8, 8, 8, 8);
		}
		WallpaperItem item = items.get(position);
		cell.setBackgroundColor(favorites.contains(item.getFileName())
				? ContextCompat.getColor(context, R.color.colorAccent) : 0);
		Picasso.get().load(item.getUrl()).fit().centerCrop().into(cell);
		return cell;
	}

	/** Shows the favorite marks again after one changed. */
	public void refresh() {
		notifyDataSetChanged();
	}
}
