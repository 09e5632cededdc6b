/*
 * Lists home-screen widget styles in a two-column grid, with a banner ad above for non-premium
 * users. Picking an entry asks the launcher to pin that widget on Android 8.0 and later when the
 * launcher supports pinning. Otherwise it opens WidgetGuideFragment with manual steps. Position 7
 * is not a widget and leads to a separate app instead.
 */
package com.dallavan.weather.ui;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dallavan.core.AdBannerLoader;
import com.dallavan.core.AppUtils;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.ui.adapters.WidgetListAdapter;
import com.dallavan.weather.widget.WeatherWidget4x1;
import com.dallavan.weather.widget.WeatherWidget4x2;
import com.dallavan.weather.widget.WeatherWidget4x4;
import com.dallavan.weather.widget.WeatherWidgetBg1;
import com.dallavan.weather.widget.WeatherWidgetBg2;
import com.dallavan.weather.widget.WeatherWidgetDaily;
import com.dallavan.weather.widget.WeatherWidgetHourly;
import com.weather.nabilbnh.R;

public class WidgetListFragment extends WallpaperFragment
		implements WidgetListAdapter.OnWidgetListClickListener {

	/**
	 * Looked up by grid position, 0 to 6. Position 7 never reaches this array, because
	 * onWidgetSelected handles it first.
	 */
	private Class<?>[] widgetClasses = {
			WeatherWidget4x1.class,
			WeatherWidget4x2.class,
			WeatherWidgetHourly.class,
			WeatherWidgetDaily.class,
			WeatherWidget4x4.class,
			WeatherWidgetBg2.class,
			WeatherWidgetBg1.class,
	};

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_widgets, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view,
			@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The banner is loaded only for non-premium users.
		if (!MyApplication.isPremium) {
			FrameLayout adContainer = view.findViewById(R.id.fl_ad_banner);
			new AdBannerLoader(getContext(), adContainer)
					.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER)
					.setAdUnitId(getString(R.string.admob_banner_id))
					.load();
		}

		WidgetListAdapter adapter = new WidgetListAdapter(getActivity(), this);
		RecyclerView recyclerView = view.findViewById(R.id.rv_widgets);
		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onWidgetSelected(int position) {
		if (position == 7) { // Entry for another app: open it if installed, otherwise its store page
			if (AppUtils.isInstalled("com.bsoftstudio.airforce", requireActivity())) {
				// The package can be installed yet have no launchable activity. In that case the
				// launch intent is null and nothing happens.
				Intent launchIntent = requireActivity().getPackageManager()
						.getLaunchIntentForPackage("com.bsoftstudio.airforce");
				if (launchIntent != null) {
					startActivity(launchIntent);
				}
			} else {
				AppUtils.openStorePage(requireActivity(), "com.bsoftstudio.airforce");
			}
		} else {
			// Both checks are needed: the pin API exists only from API 26, and even there the
			// launcher may not support pinning.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					&& AppWidgetManager.getInstance(getContext()).isRequestPinAppWidgetSupported()) {
				ComponentName componentName = new ComponentName(requireActivity(),
						widgetClasses[position]);

				// The empty Bundle adds no extras, and the null callback means no PendingIntent is
				// sent when pinning succeeds.
				AppWidgetManager.getInstance(getContext()).requestPinAppWidget(
						componentName, new Bundle(), null);
			} else {
				// Adds the guide over layout_main and records it on the back stack, so the
				// popBackStack in WidgetGuideFragment.closeFragment removes it again.
				requireActivity().getSupportFragmentManager().beginTransaction()
						.add(R.id.layout_main, new WidgetGuideFragment())
						.addToBackStack(null)
						.commit();
			}
		}
	}
}
