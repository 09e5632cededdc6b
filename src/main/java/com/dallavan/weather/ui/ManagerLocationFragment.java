/*
 * Runs a screen listing the saved locations, where the user can pick one to view, add one through
 * a search screen, delete one, or make one the default, including the auto-detected current
 * location. The list is read through WeatherUtils.loadLocations when the view is created, changed
 * in memory together with its adapter, and written back by saveLocationList as a JSON array in
 * location_list.json under the app's files directory. The default is stored in preferences as a
 * row index under default_location_position, with -1 meaning the current location, plus a JSON
 * copy of the model under default_location_model. Most actions clear the home_* weather cache
 * files when the default changes, report through Callback, and then pop the back stack.
 */
package com.dallavan.weather.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.core.AdBannerLoader;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.adapters.LocationAdapter;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.WeatherUtils;
import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.LocationModel;
import com.weather.nabilbnh.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves two listeners: onLocationSelected(LocationModel) receives a location chosen in the search
 * screen, while onLocationSelected(int), onLocationDelete and onSetDefault act on rows already in
 * the list.
 */
public class ManagerLocationFragment extends WallpaperFragment
        implements SearchLocationFragment.OnLocationSelectedListener, LocationAdapter.OnLocationActionListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_location)
    RecyclerView rvLocation;
    @BindView(R.id.text_cur_location)
    TextView textCurLocation;
    @BindView(R.id.iv_location)
    ImageView ivLocation;

    /**
     * The adapter is given the same list object as locations, so each change to the list here is
     * followed by the matching notify call.
     */
    private LocationAdapter locationAdapter;
    private List<LocationModel> locations;
    /**
     * Set only by newInstance; otherwise it stays null, which is why every handler checks it
     * before use.
     */
    private Callback callback;

    /**
     * A null LocationModel passed to onLocationSelected or onDefaultLocationChanged stands for the
     * current location rather than a saved one.
     */
    interface Callback {
        void onLocationSelected(LocationModel locationModel);

        void onLocationRemoved(LocationModel locationModel);

        void onDefaultLocationChanged(LocationModel locationModel);

        void onCloseRequested();
    }

    public static ManagerLocationFragment newInstance(Callback callback) {
        ManagerLocationFragment fragment = new ManagerLocationFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View mContentView = inflater.inflate(R.layout.fragment_manager_location, container, false);
        // Binding has to happen before setupViews, because setupViews uses the bound toolbar,
        // ivLocation and rvLocation fields.
        ButterKnife.bind(this, mContentView);
        preferences = AppPrefs.getInstance();
        wallpaperView = mContentView.findViewById(R.id.iv_wallpaper);
        applyWallpaper();
        setupViews(mContentView);
        return mContentView;
    }

    private void setupViews(View rootView) {
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        // The row icon shows home when auto-detect is on and the location icon otherwise;
        // onLocationDelete switches it back to home when the default is deleted.
        if (WeatherUtils.isAutoDetectLocation()) {
            ivLocation.setImageResource(R.drawable.ic_home);
        } else {
            ivLocation.setImageResource(R.drawable.ic_location);
        }

        // The banner is loaded only for users who are not premium; premium users get no
        // AdBannerLoader at all.
        if (!MyApplication.isPremium) {
            FrameLayout fl = rootView.findViewById(R.id.fl_ad_banner);
            AdBannerLoader adBannerLoader = new AdBannerLoader(getContext(), fl);
            adBannerLoader.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER)
                    .setAdUnitId(getString(R.string.admob_banner_id))
                    .load();
        }
        // The list loaded here is the one that later edits and saveLocationList work on.
        locations = WeatherUtils.loadLocations(getContext());
        locationAdapter = new LocationAdapter(getContext(), locations, this, false);
        rvLocation.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLocation.setAdapter(locationAdapter);
    }

    @OnClick(R.id.text_cur_location)
    public void onCurrentLocationClick() {
        // The cached home weather belongs to another location, so drop it
        if (!WeatherUtils.isAutoDetectLocation()) {
            deleteCacheFile("home_current.json");
            deleteCacheFile("home_hourly.json");
            deleteCacheFile("home_daily.json");
        }

        MainActivity.pendingRestore = WeatherUtils.isAutoDetectLocation();

        if (callback != null) {
            // Passing null tells the host to show the current location instead of a saved one.
            callback.onLocationSelected(null);
        }

        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @OnClick(R.id.ll_add_location)
    public void onAddLocation() {
        // The search screen is added on top of layout_main and pushed on the back stack, so going
        // back returns here; passing this lets it report the chosen location to
        // onLocationSelected(LocationModel).
        requireActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.layout_main, SearchLocationFragment.newInstance(this))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onLocationSelected(int position) {
        // pendingRestore is true only when the tapped row is the stored default; for example, with
        // default 2, tapping row 2 gives true and tapping row 0 gives false.
        MainActivity.pendingRestore = preferences.getInt(
                "default_location_position",
                -1) == position;
        if (callback != null) {
            callback.onLocationSelected(locations.get(position));
        }

        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @OnClick(R.id.btn_more)
    public void onCurLocationMoreClick(View v) {
        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        popupMenu.inflate(R.menu.menu_location_more);
        // Delete is hidden in this menu, so set-default is the only action it offers for the
        // current location.
        popupMenu.getMenu().findItem(R.id.action_delete).setVisible(false);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_set_default) {
                    if (!WeatherUtils.isAutoDetectLocation()) {
                        deleteCacheFile("home_current.json");
                        deleteCacheFile("home_hourly.json");
                        deleteCacheFile("home_daily.json");
                    }
                    // -1 marks the current location as the default, and the saved model is cleared
                    // to match.
                    preferences.setInt("default_location_position", -1);
                    preferences.setString("default_location_model", null);
                    if (callback != null) {
                        callback.onDefaultLocationChanged(null);
                    }

                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onLocationDelete(final int position) {
        // Nothing changes until the positive button is pressed; cancelling just closes the dialog.
        new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialog)
                .setTitle(R.string.delete_location)
                .setMessage(R.string.msg_delete_location)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed from the list and the adapter at the same index, and
                        // its three cache files, named by the location key, are deleted. For
                        // example, with the default at index 4, deleting row 1 stores 3, deleting
                        // row 4 resets it to -1, and deleting row 5 leaves it at 4.
                        LocationModel model = locations.remove(position);
                        locationAdapter.notifyItemRemoved(position);
                        deleteCacheFile(model.getKey() + "_current.json");
                        deleteCacheFile(model.getKey() + "_hourly.json");
                        deleteCacheFile(model.getKey() + "_daily.json");
                        // The list is saved before the default is checked; the default index is
                        // only adjusted, and the host only told, when a callback is set.
                        saveLocationList();
                        if (callback != null) {
                            // The removed location was the default one: fall back to the current location
                            if (preferences.getInt("default_location_position",
                                    -1) == position) {

                                deleteCacheFile("home_current.json");
                                deleteCacheFile("home_hourly.json");
                                deleteCacheFile("home_daily.json");
                                preferences.setInt("default_location_position", -1);
                                preferences.setString("default_location_model", null);
                                ivLocation.setImageResource(R.drawable.ic_home);
                                MainActivity.pendingRestore = false;

                                // Asks WeatherService to reload its notification after the default
                                // has fallen back to the current location.
                                Intent intent = new Intent(requireContext(), WeatherService.class);
                                intent.setAction("action_reload_notification");
                                requireContext().startService(intent);
                            } else if (preferences.getInt("default_location_position", -1) > position) {
                                // A default further down the list moves up one row with it
                                preferences.setInt("default_location_position",
                                        preferences.getInt("default_location_position", -1) - 1);
                            }
                            callback.onLocationRemoved(model);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onSetDefault(int position) {
        if (callback != null) {
            deleteCacheFile("home_current.json");
            deleteCacheFile("home_hourly.json");
            deleteCacheFile("home_daily.json");

            // The chosen model gets order 0 and goes to the host before the preferences are
            // updated.
            LocationModel temp = locations.get(position);
            temp.setOrder(0);
            callback.onDefaultLocationChanged(temp);
            String curCity = temp.name;
            // The saved city name is the address up to its first comma, or all of it without one.
            // For example, "Hanoi, Vietnam" is saved as "Hanoi".
            preferences.setString("cur_city_name", curCity.split(",")[0]);
            // The row index is stored as the new default; if the model fails to convert to JSON,
            // the previously saved default model string is left unchanged.
            preferences.setInt("default_location_position", position);
            try {
                String json = WeatherUtils.toJson(temp);
                preferences.setString("default_location_model", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The screen is closed even when no callback is set, in which case nothing is saved.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Writes each location as an object with location_key, location_address and
     * location_listener_key. An entry that throws JSONException is skipped, and FileWriter
     * overwrites the old file, so an empty list is saved as an empty array; write errors are only
     * printed.
     */
    public void saveLocationList() {
        JSONArray jsonArray = new JSONArray();
        for (LocationModel loc : locations) {
            try {
                JSONObject object = new JSONObject();
                object.put("location_key", loc.getKey());
                object.put("location_address", loc.name);
                object.put("location_listener_key", loc.getLocationKey());
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        File file = new File(requireContext().getFilesDir(), "location_list.json");
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file))) {
            bufferedWriter.write(jsonArray.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the file does not exist in the repository's cache directory.
     */
    private void deleteCacheFile(String fileName) {
        File file = new File(WeatherRepository.getCacheDir(requireContext()), fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * This is called by SearchLocationFragment. A location whose weather key is already listed is
     * ignored without saving. With 3 locations, a new one gets order 4 and is inserted at index 3.
     */
    @Override
    public void onLocationSelected(LocationModel locationModel) {
        // Without a callback nothing is added, but the unchanged list is still written; a model
        // whose location key is null never matches an entry, so it is always added.
        if (callback != null) {
            for (LocationModel temp : locations) {
                if (locationModel.getLocationKey() != null
                        && locationModel.getLocationKey().equals(temp.getLocationKey())) {
                    return;
                }
            }
            locationModel.setOrder(locations.size() + 1);
            locations.add(locationModel);
            locationAdapter.notifyItemInserted(locations.size() - 1);
        }
        saveLocationList();
    }

    /**
     * The host is notified before the parent class closes the fragment.
     */
    @Override
    public void closeFragment() {
        if (callback != null) {
            callback.onCloseRequested();
        }
        super.closeFragment();
    }
}
