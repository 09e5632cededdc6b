/*
 * Lists the daily forecast. showForecast fills the list shared with DailyAdapter, takes the time
 * zone from the first day and stops the pull spinner. A tap opens a detail dialog for that day,
 * using the same zone.
 */
package com.dallavan.weather.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.utils.TimeUtils;
import com.dallavan.weather.ui.adapters.DailyAdapter;
import com.weather.nabilbnh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily forecast tab; a tap on a day opens its details.
 */
public class DailyFragment extends BaseTabFragment implements DailyAdapter.OnDayClickListener {

    /**
     * The same list object the adapter holds, so it is changed in place rather than replaced.
     */
    private List<DailyForecast> days = new ArrayList<>();
    private DailyAdapter adapter;
    /**
     * Null until a non-empty forecast arrives.
     */
    private String timeZoneId;

    public static DailyFragment newInstance() {
        return new DailyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily, container, false);
        adapter = new DailyAdapter(getActivity(), days, this);
        RecyclerView recyclerView = view.findViewById(R.id.rv_daily);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Needs onCreateView to have run, since the adapter is created there. An empty list clears the
     * rows but keeps the previous time zone.
     */
    public void showForecast(List<DailyForecast> forecasts) {
        days.clear();
        days.addAll(forecasts);
        if (!days.isEmpty()) {
            timeZoneId = TimeUtils.getTimeZoneId(days.get(0).time);
            adapter.setTimeZoneId(timeZoneId);
        }
        adapter.notifyDataSetChanged();
        stopRefresh();
    }

    @Override
    public void reloadData() {
        // Both hooks only rebind the current rows from the same list; no new forecast is fetched.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateUi() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDayClick(int position) {
        // Ignores a click on a row whose position is gone.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        DialogDailyDetail.newInstance(days.get(position), timeZoneId)
                .show(getChildFragmentManager(), "DialogDailyDetail");
    }
}
