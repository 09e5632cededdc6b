/*
 * Pull-to-refresh asks the hosting MainActivity for fresh weather, stopRefresh ends the spinner
 * once data arrives, and subclasses supply reloadData and updateUi.
 */
package com.dallavan.weather.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.weather.nabilbnh.R;

/**
 * Base of the three weather tabs: pulling down refreshes the weather, and MainFragment asks each
 * tab to redraw its data or its units.
 */
public abstract class BaseTabFragment extends Fragment {
    public SwipeRefreshLayout swipeRefresh;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        // Layouts without a swipe_refresh view leave the field null, which stopRefresh also
        // checks.
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Only a MainActivity host is asked to refresh; the spinner stays on until
                    // stopRefresh is called.
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).refreshWeather();
                    }
                }
            });
        }
    }

    public void stopRefresh() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    public abstract void reloadData();

    public abstract void updateUi();
}
