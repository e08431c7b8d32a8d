/*
 * Gives FullScreenViewActivity's pager its pages: each page is a bare ImageView added to the
 * container, filled by the activity's loadImage for that position, and removed when the pager
 * drops it.
 */
package com.cyvonex.wallpapers.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.cyvonex.wallpapers.FullScreenViewActivity;
import com.cyvonex.wallpapers.util.WallpaperItem;

import java.util.ArrayList;

/**
 * One page per wallpaper: an ImageView that the activity fills through loadImage.
 */
public class ImagePagerAdapter extends PagerAdapter {

	private final FullScreenViewActivity activity;
	/**
	 * The caller's list itself, not a copy, so the page count follows its current size.
	 */
	private final ArrayList<WallpaperItem> images;

	public ImagePagerAdapter(FullScreenViewActivity activity, ArrayList<WallpaperItem> images) {
		this.activity = activity;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity is the match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		container.addView(imageView);
		activity.loadImage(imageView, position);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
