/*
 * Settings screen for four weather alerts, each with an on/off radio button and a seek bar for its
 * threshold. onCreateView binds the views and takes the shared AppPrefs. setupViews then fills the
 * controls from stored values, wires the toolbar and seek bars, and loads a banner ad for
 * non-premium users. Each seek bar maps progress to a stored value through a fixed offset per
 * alert; its label follows the bar while it moves, and the preference is written only when the
 * finger lifts. Radio clicks arrive through the binding class and flip the stored flag.
 */
package com.dallavan.weather.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.core.AdBannerLoader;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.UnitFormatter;
import com.weather.nabilbnh.R;

public class FeatureSettingFragment extends WallpaperFragment {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.enable_umbrella)
    RadioButton radioUmbrella;
    @BindView(R.id.enable_coat)
    RadioButton radioCoat;
    @BindView(R.id.enable_high_temp)
    RadioButton radioHighTemp;
    @BindView(R.id.enable_low_temp)
    RadioButton radioLowTemp;

    @BindView(R.id.sb_coat)
    SeekBar sbCoat;
    @BindView(R.id.sb_umbrella)
    SeekBar sbUmbrella;
    @BindView(R.id.sb_high_temp)
    SeekBar sbHighTemp;
    @BindView(R.id.sb_low_temp)
    SeekBar sbLowTemp;

    @BindView(R.id.value_umbrella)
    TextView valueUmbrella;
    @BindView(R.id.value_coat_temp)
    TextView valueCoatTemp;
    @BindView(R.id.value_high_temp)
    TextView valueHighTemp;
    @BindView(R.id.value_low_temp)
    TextView valueLowTemp;

    /**
     * Preference store taken in onCreateView; every read and write of the alert settings goes
     * through it.
     */
    private AppPrefs settings;
    /**
     * Set only by newInstance; it may be null, in which case closing skips the callback.
     */
    private BackListener backListener;

    public static FeatureSettingFragment newInstance(BackListener backListener) {
        FeatureSettingFragment fragment = new FeatureSettingFragment();
        fragment.backListener = backListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding must come before setupViews, which uses every bound field, and settings must be
        // set before setupViews reads the stored values.
        View rootView = inflater.inflate(R.layout.fragment_feature_setting, container, false);
        ButterKnife.bind(this, rootView);
        settings = AppPrefs.getInstance();
        setupViews(rootView);
        return rootView;
    }

    @SuppressLint("SetTextI18n")
    private void setupViews(View rootView) {
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
        toolbar.inflateMenu(R.menu.menu_feature_setting);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The notification screen is added over layout_main rather than replacing it. The
                // back stack entry lets Back pop it with the reverse slide animation.
                if (item.getItemId() == R.id.action_notification) {
                    FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit, R.anim.slide_left_enter, R.anim.slide_left_exit);
                    ft.add(R.id.layout_main, NotificationSettingFragment.newInstance())
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
                return false;
            }
        });

        // The banner is loaded only when the app is not marked premium; otherwise fl_ad_banner
        // stays as inflated.
        if (!MyApplication.isPremium) {
            FrameLayout adLayout = rootView.findViewById(R.id.fl_ad_banner);
            new AdBannerLoader(getContext(), adLayout)
                    .setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER)
                    .setAdUnitId(getString(R.string.admob_banner_id))
                    .load();
        }

        radioUmbrella.setChecked(settings.getBoolean("enable_umbrella", true));
        radioCoat.setChecked(settings.getBoolean("enable_coat", true));
        radioHighTemp.setChecked(settings.getBoolean("enable_high_temp", true));
        radioLowTemp.setChecked(settings.getBoolean("enable_low_temp", true));

        // Progress holds the stored value plus an offset: coat adds 1, high subtracts 30, low adds
        // 20, and umbrella uses none. For example, the default low of 0 gives progress 20, and the
        // default coat of 16 gives progress 17.
        sbUmbrella.setProgress(settings.getInt("value_umbrella", 50));
        sbCoat.setProgress(settings.getInt("value_coat_temp", 16) + 1);
        sbHighTemp.setProgress(settings.getInt("value_high_temp", 35) - 30);
        sbLowTemp.setProgress(settings.getInt("value_low_temp", 0) + 20);

        // The listeners are attached only further down, so the setProgress calls above do not
        // update the labels, and they are set here by hand, undoing each offset.
        valueUmbrella.setText(sbUmbrella.getProgress() + "%");
        valueCoatTemp.setText(UnitFormatter.toUserTemperature(sbCoat.getProgress() - 1) + "°");
        valueHighTemp.setText(UnitFormatter.toUserTemperature(sbHighTemp.getProgress() + 30) + "°");
        valueLowTemp.setText(UnitFormatter.toUserTemperature(sbLowTemp.getProgress() - 20) + "°");

        ((TextView) rootView.findViewById(R.id.min_coat_temp)).setText(UnitFormatter.toUserTemperature(-1.0) + "°");
        ((TextView) rootView.findViewById(R.id.max_coat_temp)).setText(UnitFormatter.toUserTemperature(32.0) + "°");
        ((TextView) rootView.findViewById(R.id.min_high_temp)).setText(UnitFormatter.toUserTemperature(30.0) + "°");
        ((TextView) rootView.findViewById(R.id.max_high_temp)).setText(UnitFormatter.toUserTemperature(50.0) + "°");
        ((TextView) rootView.findViewById(R.id.min_low_temp)).setText(UnitFormatter.toUserTemperature(-20.0) + "°");
        ((TextView) rootView.findViewById(R.id.max_low_temp)).setText(UnitFormatter.toUserTemperature(20.0) + "°");

        // The label tracks the bar while it is dragged, but the preference is written only once,
        // when the touch ends.
        sbUmbrella.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueUmbrella.setText(progress + "%");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                settings.setInt("value_umbrella", seekBar.getProgress());
            }
        });
        sbCoat.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueCoatTemp.setText(UnitFormatter.toUserTemperature(progress - 1) + "°");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Subtracting 1 undoes the +1 applied when loading, so a bar at 17 stores 16.
                settings.setInt("value_coat_temp", seekBar.getProgress() - 1);
            }
        });
        sbHighTemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueHighTemp.setText(UnitFormatter.toUserTemperature(progress + 30) + "°");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Adding 30 undoes the -30 applied when loading: progress 5 stores 35.
                settings.setInt("value_high_temp", seekBar.getProgress() + 30);
            }
        });
        sbLowTemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueLowTemp.setText(UnitFormatter.toUserTemperature(progress - 20) + "°");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Subtracting 20 undoes the +20 applied when loading: progress 20 stores 0.
                settings.setInt("value_low_temp", seekBar.getProgress() - 20);
            }
        });
    }

    @OnClick(R.id.enable_umbrella)
    public void enableUmbrella() {
        // The new state comes from the stored flag rather than from the button, so each click
        // flips it. setChecked then replaces whatever checked state the RadioButton gave itself,
        // which lets a checked button be unchecked.
        boolean enable = !settings.getBoolean("enable_umbrella", true);
        settings.setBoolean("enable_umbrella", enable);
        radioUmbrella.setChecked(enable);
    }

    @OnClick(R.id.enable_coat)
    public void enableCoat() {
        boolean enable = !settings.getBoolean("enable_coat", true);
        settings.setBoolean("enable_coat", enable);
        radioCoat.setChecked(enable);
    }

    @OnClick(R.id.enable_high_temp)
    public void enableHighTemp() {
        boolean enable = !settings.getBoolean("enable_high_temp", true);
        settings.setBoolean("enable_high_temp", enable);
        radioHighTemp.setChecked(enable);
    }

    @OnClick(R.id.enable_low_temp)
    public void enableLowTemp() {
        boolean enable = !settings.getBoolean("enable_low_temp", true);
        settings.setBoolean("enable_low_temp", enable);
        radioLowTemp.setChecked(enable);
    }

    @Override
    public void closeFragment() {
        // The listener runs before the base class closes the fragment.
        if (backListener != null) {
            backListener.onBack();
        }
        super.closeFragment();
    }

    /**
     * Callback supplied through newInstance and invoked from closeFragment.
     */
    interface BackListener {
        void onBack();
    }
}
