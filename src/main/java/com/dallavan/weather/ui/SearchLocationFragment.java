/*
 * Searches locations as the user types and hands the chosen one back to the caller. Each text
 * change is trimmed. An empty query clears the list; any other query starts the indicator and,
 * when a network is available, a LocationSearchApi search. Its results arrive in
 * onLocationsLoaded, because this fragment registers with CallbackManager in onCreateView. Stale
 * results are dropped, and accepted ones replace the locations list before a Handler message
 * redraws it. Selecting a row stamps a time-based key, closes the fragment and notifies the
 * listener.
 */
package com.dallavan.weather.ui;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.weather.ui.adapters.LocationAdapter;
import com.dallavan.weather.ui.views.AVLoadingIndicatorView;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.WeatherUtils;
import com.bstech.weatherlib.models.LocationModel;
import com.weather.nabilbnh.R;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationFragment extends WallpaperFragment implements
        LocationAdapter.OnLocationActionListener,
        com.bstech.weatherlib.api.LocationSearchApi.Callback {

    /**
     * Only messages with this code refresh the list; every message is still passed on to the base
     * class.
     */
    private static final int REFRESH_LIST_WHAT = 21;
    @BindView(R.id.search_view)
    SearchView searchView;
    @BindView(R.id.loading_indicator_view)
    AVLoadingIndicatorView loadingIndicatorView;
    @BindView(R.id.rv_location)
    RecyclerView rvLocation;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * The adapter reads this list directly, so clearing or refilling it changes what is shown
     * after the next notifyDataSetChanged.
     */
    private List<LocationModel> locations = new ArrayList<>();
    private LocationAdapter adapter;
    private OnLocationSelectedListener listener;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_LIST_WHAT) {
                loadingIndicatorView.hide();
                rvLocation.scrollToPosition(0);
                adapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };

    public static SearchLocationFragment newInstance(OnLocationSelectedListener listener) {
        SearchLocationFragment fragment = new SearchLocationFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_location, container, false);
        ButterKnife.bind(this, view);
        com.bstech.weatherlib.callback.CallbackManager.getInstance().register(this);

        preferences = AppPrefs.getInstance();

        wallpaperView = view.findViewById(R.id.iv_wallpaper);
        applyWallpaper();

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        loadingIndicatorView.hide();
        // The search field opens already expanded, and its SearchableInfo comes from the host
        // activity's component.
        searchView.onActionViewExpanded();
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so SearchView takes no default
                // action. Searching happens on each text change instead.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Because of the trim, a query of spaces behaves like an empty query, and "Paris "
                // is sent as "Paris", matching the trimmed text checked in onLocationsLoaded.
                searchLocations(newText.trim());
                return true;
            }
        });

        adapter = new LocationAdapter(getContext(), locations, this, true);
        rvLocation.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLocation.setAdapter(adapter);
        return view;
    }

    private void searchLocations(String query) {
        // An empty query hides the indicator and empties the list without calling the API.
        if (query.isEmpty()) {
            loadingIndicatorView.hide();
            locations.clear();
            adapter.notifyDataSetChanged();
        } else {
            loadingIndicatorView.show();
            if (WeatherUtils.isNetworkAvailable(getContext())) {
                com.bstech.weatherlib.api.LocationSearchApi.search(getContext(), query);
            } else {
                // With no network no result arrives, so the indicator started above is stopped here.
                loadingIndicatorView.hide();
                Toast.makeText(getContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onLocationsLoaded(List<LocationModel> locations, String query, boolean fromNetwork) {
        // Stale results are ignored. If results for "Par" arrive after the user has typed "Paris",
        // the query no longer matches the trimmed search text and nothing changes.
        if (query.equals(searchView.getQuery().toString().trim())) {
            // Network results are accepted even when empty. An empty result that did not come from
            // the network calls searchFallback for the same query instead of showing an empty
            // list.
            if (fromNetwork || !locations.isEmpty()) {
                this.locations.clear();
                this.locations.addAll(locations);
                // handler is null after onDestroy, so results that arrive later only update the
                // list field and post nothing.
                if (handler != null) {
                    handler.sendEmptyMessage(REFRESH_LIST_WHAT);
                }
            } else {
                com.bstech.weatherlib.api.LocationSearchApi.searchFallback(getContext(), query);
            }
        }
    }

    @Override
    public void onLocationSelected(int position) {
        // The location is read before closeFragment pops this fragment.
        LocationModel location = locations.get(position);
        closeFragment();
        if (listener != null) {
            // The key is the current time in milliseconds as a string, and it is set only when a
            // listener exists.
            location.setKey(String.valueOf(System.currentTimeMillis()));
            listener.onLocationSelected(location);
        }
    }

    @Override
    public void onLocationDelete(int position) {
        // No-op.
    }

    @Override
    public void onSetDefault(int position) {
        // No-op.
    }

    @Override
    public void onDestroy() {
        // Clears CallbackManager, which this fragment registered with in onCreateView. Nulling the
        // handler then stops late results from posting a refresh.
        com.bstech.weatherlib.callback.CallbackManager.getInstance().clear();
        handler = null;
        super.onDestroy();
    }

    @Override
    public void closeFragment() {
        // The search view is collapsed before the back stack is popped.
        searchView.onActionViewCollapsed();
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public interface OnLocationSelectedListener {

        void onLocationSelected(LocationModel location);
    }
}
