/*
 * Shows an hourly forecast as a vertical list. The adapter reads the same list object this
 * fragment holds, so setHours refills that list in place and then notifies the adapter instead of
 * building a new one. setHours also takes a time zone from the first forecast and passes it to the
 * adapter; a click passes it on to the detail dialog. onCreateView must run before setHours,
 * reloadData or updateUi, because they use the list and adapter it creates.
 */
package com.dallavan.weather.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.utils.TimeUtils;
import com.dallavan.weather.ui.adapters.HourlyAdapter;
import com.weather.nabilbnh.R;

import java.util.ArrayList;
import java.util.List;

public class HourlyFragment extends BaseTabFragment
        implements HourlyAdapter.OnHourClickListener {

    private HourlyAdapter adapter;
    /**
     * Shared with the adapter by reference. After setHours it holds one more item than the input,
     * because index 0 is a second copy of the first forecast.
     */
    private List<HourlyForecast> hours;
    private String timeZoneId;

    public static HourlyFragment newInstance() {
        return new HourlyFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hourly, container, false);

        hours = new ArrayList<>();
        adapter = new HourlyAdapter(getActivity(), hours, this);

        RecyclerView recyclerView = view.findViewById(R.id.rv_hourly);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Expects a non-empty list, because hours.get(0) throws on an empty one. For input A, B, C the
     * backing list becomes A, A, B, C, and click positions index that longer list.
     */
    public void setHours(List<HourlyForecast> hours) {
        this.hours.clear();
        this.hours.addAll(hours);

        // The first entry is shown twice: once as the header, once in the list
        HourlyForecast hourlyForecast = hours.get(0);
        this.hours.add(0, hourlyForecast);

        // Set on the adapter before notifyDataSetChanged, so rebound rows already see the zone.
        timeZoneId = TimeUtils.getTimeZoneId(hours.get(0).time);
        adapter.setTimeZoneId(timeZoneId);

        adapter.notifyDataSetChanged();
        stopRefresh();
    }

    @Override
    public void reloadData() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateUi() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHourClick(int position) {
        // The interstitial is requested only when the millisecond clock reads an even value. The
        // detail dialog opens either way.
        if (System.currentTimeMillis() % 2 == 0) {
            ((MainActivity) requireActivity()).showInterstitialAd();
        }

        // Indexes the longer list, so positions 0 and 1 both open the first forecast.
        DialogHourlyDetail.newInstance(hours.get(position), timeZoneId)
                .show(getChildFragmentManager(), "DialogHourlyDetail");
    }

}
