/*
 * An onboarding step that lets the user choose display units before moving on. setupViews gives
 * the speed and pressure toggles their labels, restores every toggle from AppPrefs, and then
 * attaches listeners that write each new position straight back, so each change is saved
 * immediately. The next button marks the step as done in AppPrefs and then notifies the listener
 * passed to newInstance.
 */
package com.dallavan.weather.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.weather.ui.views.toggleswitch.BaseToggleSwitch;
import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.dallavan.weather.util.AppPrefs;
import com.weather.nabilbnh.R;

import java.util.ArrayList;

public class SetupUnitValueFragment extends Fragment {

    @BindView(R.id.switch_temperature)
    ToggleSwitch switchTemperature;
    @BindView(R.id.switch_time_format)
    ToggleSwitch switchTimeFormat;
    @BindView(R.id.switch_distance)
    ToggleSwitch switchDistance;
    @BindView(R.id.switch_speed)
    ToggleSwitch switchSpeed;
    @BindView(R.id.switch_pressure)
    ToggleSwitch switchPressure;
    @BindView(R.id.switch_precipitation)
    ToggleSwitch switchPrecipitation;

    private OnNextListener listener;
    private AppPrefs preferences;

    public static SetupUnitValueFragment newInstance(OnNextListener listener) {
        SetupUnitValueFragment fragment = new SetupUnitValueFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_unit_value, container, false);
        ButterKnife.bind(this, view);
        preferences = AppPrefs.getInstance();
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        // Speed and pressure store the chosen position as an int, so the label order defines the
        // stored values. Speed 2 means "km/h" and pressure 0 means "mBar", which are also the
        // defaults read below.
        ArrayList<String> speedLabel = new ArrayList<>();
        speedLabel.add("kph");
        speedLabel.add("mph");
        speedLabel.add("km/h");
        speedLabel.add("m/s");
        speedLabel.add("knots");
        speedLabel.add("ft/s");
        switchSpeed.setLabels(speedLabel);

        ArrayList<String> pressureLabel = new ArrayList<>();
        pressureLabel.add("mBar");
        pressureLabel.add("inHg");
        pressureLabel.add("psi");
        pressureLabel.add("bar");
        pressureLabel.add("mmHg");
        switchPressure.setLabels(pressureLabel);

        // Boolean units map to two positions: Celsius, km and mm are position 0, and 24-hour time
        // is position 1. A stored false therefore selects position 1 for temperature, distance and
        // precipitation, and position 0 for time format.
        switchTemperature.setCheckedTogglePosition(preferences.getBoolean("is_celsius_unit", false) ? 0 : 1);
        switchTimeFormat.setCheckedTogglePosition(preferences.getBoolean("is_24h_format", false) ? 1 : 0);
        switchDistance.setCheckedTogglePosition(preferences.getBoolean("is_km_unit", false) ? 0 : 1);
        switchSpeed.setCheckedTogglePosition(preferences.getInt("speed_unit", 2));
        switchPressure.setCheckedTogglePosition(preferences.getInt("pressure_unit", 0));
        switchPrecipitation.setCheckedTogglePosition(preferences.getBoolean("is_mm_unit", false) ? 0 : 1);

        // Listeners are attached only after the positions are restored, so restoring cannot
        // trigger them. Each listener writes the same mapping used above; for example, picking
        // position 0 on temperature stores is_celsius_unit as true.
        switchTemperature.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                preferences.setBoolean("is_celsius_unit", position == 0);
            }
        });
        switchTimeFormat.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                preferences.setBoolean("is_24h_format", position == 1);
            }
        });
        switchDistance.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                preferences.setBoolean("is_km_unit", position == 0);
            }
        });
        switchSpeed.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                // Writes the raw position, which setupViews reads back as the toggle position.
                preferences.setInt("speed_unit", position);
            }
        });
        switchPressure.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                preferences.setInt("pressure_unit", position);
            }
        });
        switchPrecipitation.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                preferences.setBoolean("is_mm_unit", position == 0);
            }
        });
    }

    @OnClick(R.id.btn_next)
    public void onNext() {
        // The flag is cleared whether or not a listener was given.
        preferences.setBoolean("setup_unit_value", false);
        if (listener != null) {
            listener.onNext();
        }
    }

    public interface OnNextListener {

        void onNext();
    }
}
