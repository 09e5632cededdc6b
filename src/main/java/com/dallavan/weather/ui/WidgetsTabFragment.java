/*
 * Hosts two tabs, widgets and notification styles, under a toolbar whose back arrow closes the
 * screen, with a banner ad for non-premium users. A ViewPager fed by a FragmentPagerAdapter on the
 * child fragment manager supplies the tab pages. TabLayout takes its tab titles from getPageTitle.
 */
package com.dallavan.weather.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dallavan.core.AdBannerLoader;
import com.dallavan.weather.MyApplication;
import com.weather.nabilbnh.R;

public class WidgetsTabFragment extends WallpaperFragment {

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_weather_widgets, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view,
			@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(v -> closeFragment());

		if (!MyApplication.isPremium) {
			FrameLayout adContainer = view.findViewById(R.id.fl_ad_banner);
			new AdBannerLoader(getContext(), adContainer)
					.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER)
					.setAdUnitId(getString(R.string.admob_banner_id))
					.load();
		}

		ViewPager viewPager = view.findViewById(R.id.view_pager);
		// The child fragment manager ties the tab fragments to this fragment rather than to the
		// activity.
		viewPager.setAdapter(new WidgetPagerAdapter(getChildFragmentManager()));

		TabLayout tabLayout = view.findViewById(R.id.tab_layout);
		// Tabs are created from the adapter's page count and titles.
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	public void closeFragment() {
		// Pops the top entry of the activity's back stack, which removes this screen when it was
		// added with addToBackStack.
		requireActivity().getSupportFragmentManager().popBackStack();
	}

	private class WidgetPagerAdapter extends FragmentPagerAdapter {
		/**
		 * These positions are used by getItem and getPageTitle. getCount returns 2, so they are
		 * the only positions ever requested.
		 */
		private static final int PAGE_WIDGETS = 0;
		private static final int PAGE_NOTIFICATIONS = 1;

		WidgetPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it has no fragment for the position yet,
			// so each tab fragment is normally created once.
			switch (position) {
				case PAGE_WIDGETS:
					return new WidgetListFragment();
				case PAGE_NOTIFICATIONS:
					return new WidgetNotificationFragment();
				default:
					// Not reached while getCount returns 2.
					return null;
			}
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case PAGE_WIDGETS:
					return getString(R.string.widget);
				case PAGE_NOTIFICATIONS:
					return getString(R.string.notification);
				default:
					// Not reached while getCount returns 2.
					return null;
			}
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

}
