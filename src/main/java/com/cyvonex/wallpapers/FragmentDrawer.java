/*
 * Inflates the drawer panel and, once the host calls setupDrawer, connects an
 * ActionBarDrawerToggle to the given DrawerLayout and Toolbar. The toggle refreshes the host's
 * options menu whenever the drawer fully opens or closes, fades the toolbar while the drawer
 * slides, and syncs its icon once the layout has settled.
 */
package com.cyvonex.wallpapers;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.picturefyapps.blackwallpapers.R;

/**
 * Hosts the navigation drawer layout. setupDrawer must be called after the fragment is attached,
 * because it takes the host activity from getActivity() at call time.
 */
public class FragmentDrawer extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_navigation_drawer, container, false);
	}
	
	/**
	 * Replaced on every setupDrawer call; the runnable posted below reads this field rather than a
	 * local.
	 */
	private ActionBarDrawerToggle drawerToggle;
	public void setupDrawer(
			final DrawerLayout drawerLayout, final Toolbar toolbar) {
		final Activity hostActivity = getActivity();

		drawerToggle = new ActionBarDrawerToggle(hostActivity, drawerLayout,
				toolbar,
				R.string.drawer_open,
				R.string.drawer_close
				) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (hostActivity != null) {
					hostActivity.invalidateOptionsMenu();
				}
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// slideOffset goes from 0 (closed) to 1 (open), so alpha falls from 1 to 0.5; a
				// half-open drawer (0.5) gives 1 - 0.25 = 0.75.
				toolbar.setAlpha(1 - slideOffset / 2);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				if (hostActivity != null) {
					hostActivity.invalidateOptionsMenu();
				}
			}
		};

		drawerLayout.addDrawerListener(drawerToggle);
		// Posting defers syncState until after the pending layout pass, so the toggle reads the
		// drawer's settled open or closed state.
		drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});
	}
}
