/*
 * Shows the current conditions for one location tab, a set of "today" warnings, and a native ad
 * that takes their place when no warning is visible. A caller passes a CurrentWeather to
 * bindCondition, which stores it and fills every view; reloadData and updateUi later redraw only
 * the values that go through UnitFormatter. Warnings depend on isToday, on a rain probability
 * supplied separately through setRainProbability, and on thresholds in AppPrefs. updateWarnings
 * and updateUmbrellaWarning each recompute the shared "Today" header and warning layout from the
 * four indicator views. The view fields are bound in onCreateView, so the binding and update
 * methods assume the view exists.
 */
package com.dallavan.weather.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.core.ads.NativeAdBuilder;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.UnitFormatter;
import com.dallavan.weather.util.WeatherUtils;
import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.CurrentWeather;
import com.weather.nabilbnh.R;

public class CurrentConditionFragment extends BaseTabFragment {
    @BindView(R.id.text_temperature)
    TextView textTemp;
    @BindView(R.id.icon_weather)
    ImageView iconWeather;
    @BindView(R.id.text_weather)
    TextView textWeather;
    @BindView(R.id.text_temp_max)
    TextView textTempMax;
    @BindView(R.id.text_temp_min)
    TextView textTempMin;
    @BindView(R.id.text_humidity)
    TextView textHumidity;
    @BindView(R.id.text_cloud_cover)
    TextView textCloudCover;
    @BindView(R.id.text_visibility)
    TextView textVisibility;
    @BindView(R.id.text_dew_point)
    TextView textDewPoint;
    @BindView(R.id.text_pressure)
    TextView textPressure;
    @BindView(R.id.text_uv_index)
    TextView textUVIndex;
    @BindView(R.id.text_wind_speed)
    TextView textWindSpeed;
    @BindView(R.id.text_wind_direction)
    TextView textWindDirection;
    @BindView(R.id.text_sun)
    TextView textSun;
    @BindView(R.id.text_today)
    View textToday;
    @BindView(R.id.ll_warning)
    View layoutWarning;
    @BindView(R.id.need_umbrella)
    View needUmbrella;
    @BindView(R.id.need_coat)
    View needCoat;
    @BindView(R.id.high_temp_warning)
    View warningHighTemp;
    @BindView(R.id.low_temp_warning)
    View warningLowTemp;
    @BindView(R.id.text_rain_probability)
    TextView textRainProbability;
    @BindView(R.id.native_ad_holder)
    FrameLayout flNativeAd;

    /**
     * Null until bindCondition runs. reloadData, updateUi and updateWarnings return early on null;
     * the private update helpers dereference it unchecked, so they are only called after a null
     * check or from bindCondition.
     */
    private CurrentWeather condition;
    /**
     * Set only in bindCondition. updateUmbrellaWarning reads it only when isToday, which
     * bindCondition sets as well.
     */
    private AppPrefs preferences;
    /**
     * True only when bindCondition received index 0, and every warning requires it; for example,
     * index 2 hides all four indicators.
     */
    private boolean isToday = false;
    /**
     * Percentage from setRainProbability. It starts at 0, which stays below the default umbrella
     * threshold of 50 until a value arrives.
     */
    private int rainProbability;

    public static CurrentConditionFragment newInstance() {
        return new CurrentConditionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_current_condition, container, false);
        ButterKnife.bind(this, rootView);

        // Load the native ad unless the app is ad-free
        if (!MyApplication.isPremium) {
            new NativeAdBuilder(requireContext())
                    .setAdUnitId(getString(R.string.ad_native_id))
                    .setAdContainer(flNativeAd)
                    .setLayout(R.layout.layout_ad_native)
                    .build()
                    .load();
        }
        return rootView;
    }

    @SuppressLint("SetTextI18n")
    public void bindCondition(CurrentWeather condition, int index) {
        // Set before anything is drawn because updateWarnings, called further down, reads it.
        isToday = index == 0;
        this.condition = condition;
        // The order of these assignments matters: reloadData and updateWarnings read condition and
        // preferences.
        this.preferences = AppPrefs.getInstance();
        reloadData();
        textWeather.setText(condition.description);
        iconWeather.setImageResource(WeatherRepository.getWeatherIcon(getContext(), condition.iconCode, false));
        textWindDirection.setText(condition.windDirection);
        updateWindSpeed();
        textHumidity.setText(condition.humidity + "%");
        updateVisibility();
        textCloudCover.setText(condition.cloudCover + "%");
        textUVIndex.setText(condition.uvIndex + "");
        updatePressure();
        // Runs after all fields are set, because it reads the stored condition, isToday and
        // preferences.
        updateWarnings();
        stopRefresh();
    }

    @SuppressLint("SetTextI18n")
    public void showSunTimes(long sunset, long sunrise, String timeZoneId) {
        String currentTimeZoneId = WeatherUtils.getCurrentTimeZoneId();

        // Show sunrise and sunset time
        textSun.setText(
                getString(R.string.sun_rise) + " / " + getString(R.string.sun_set) +
                        "    " +
                        WeatherRepository.formatTime(timeZoneId, sunrise, currentTimeZoneId) +
                        " / " +
                        WeatherRepository.formatTime(timeZoneId, sunset, currentTimeZoneId));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void reloadData() {
        if (condition != null) {
            // Each temperature is converted to the user's unit on every call, so calling this
            // again after a unit change redraws the values in the new unit.
            textTemp.setText(UnitFormatter.toUserTemperature(condition.temperature) + "°");
            textTempMax.setText(UnitFormatter.toUserTemperature(condition.tempMax) + "°");
            textTempMin.setText(UnitFormatter.toUserTemperature(condition.tempMin) + "°");
            textDewPoint.setText(UnitFormatter.toUserTemperature(condition.dewPoint) + "°");
        }
    }

    @Override
    public void updateUi() {
        // Redraws only the unit-dependent values; description, icon, humidity, cloud cover and UV
        // keep what bindCondition set.
        if (condition == null) return;
        reloadData();
        updateVisibility();
        updateWindSpeed();
        updatePressure();
    }

    private void updateWindSpeed() {
        textWindSpeed.setText(UnitFormatter.formatSpeed(condition.windSpeed));
    }

    private void updateVisibility() {
        textVisibility.setText(UnitFormatter.formatDistance(condition.visibility));
    }

    private void updatePressure() {
        textPressure.setText(UnitFormatter.formatPressure(condition.pressure));
    }

    public void updateWarnings() {
        // If condition is not loaded, do nothing
        if (condition == null) return;

        // If warning is disabled, hide the warning layout and return
        if (!WeatherUtils.isWarningEnabled()) {
            // Only the header and container are hidden; the indicator views keep their old
            // visibility, and the ad holder is left as it was.
            textToday.setVisibility(View.GONE);
            layoutWarning.setVisibility(View.GONE);
            return;
        }

        // The cast truncates toward zero, so 16.9 becomes 16 and passes the default coat test (≤
        // 16), and -0.5 becomes 0 and passes the default low test (≤ 0). The raw value is compared
        // without UnitFormatter conversion. Default thresholds: coat ≤ 16, low ≤ 0, high ≥ 35; at
        // 0 both coat and low-temperature show.
        int temp = (int) condition.temperature;

        // show warning
        if (isToday && preferences.getBoolean("enable_coat", true) && temp <= preferences.getInt("value_coat_temp", 16)) {
            needCoat.setVisibility(View.VISIBLE);
        } else {
            needCoat.setVisibility(View.GONE);
        }

        if (isToday && preferences.getBoolean("enable_low_temp", true) && temp <= preferences.getInt("value_low_temp", 0)) {
            warningLowTemp.setVisibility(View.VISIBLE);
        } else {
            warningLowTemp.setVisibility(View.GONE);
        }

        if (isToday && preferences.getBoolean("enable_high_temp", true) && temp >= preferences.getInt("value_high_temp", 35)) {
            warningHighTemp.setVisibility(View.VISIBLE);
        } else {
            warningHighTemp.setVisibility(View.GONE);
        }

        // Runs after the three temperature indicators are set, because its own all-hidden check
        // reads them.
        updateUmbrellaWarning();

        // If no warning should be displayed
        if (needUmbrella.getVisibility() == View.GONE &&
                needCoat.getVisibility() == View.GONE &&
                warningHighTemp.getVisibility() == View.GONE &&
                warningLowTemp.getVisibility() == View.GONE) {
            // Hide title "Today" and warning layout
            textToday.setVisibility(View.GONE);
            // With no indicator visible, the ad takes the warning area's place.
            layoutWarning.setVisibility(View.GONE);

            // Show native ad
            showNativeAdIfAllowed();
        } else {
            // Show title "Today" and warning layout
            textToday.setVisibility(View.VISIBLE);
            // Any visible indicator hides the ad, so the ad and warnings never show together.
            layoutWarning.setVisibility(View.VISIBLE);

            // Hide native ad
            flNativeAd.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateUmbrellaWarning() {
        // Repeats the isToday and enabled checks because setRainProbability calls this outside
        // updateWarnings. Example: rainProbability 60 with the default threshold 50 shows the
        // umbrella and the text "<label> 60%".
        if (isToday && WeatherUtils.isWarningEnabled() && preferences.getBoolean("enable_umbrella", true) && rainProbability >= preferences.getInt("value_umbrella", 50)) {
            // Show umbrella warning
            textToday.setVisibility(View.VISIBLE);
            layoutWarning.setVisibility(View.VISIBLE);
            needUmbrella.setVisibility(View.VISIBLE);
            textRainProbability.setText(getString(R.string.rain_probability) + " " + rainProbability + "%");

            // Hide native ad
            flNativeAd.setVisibility(View.GONE);
        } else {
            needUmbrella.setVisibility(View.GONE);
        }

        // Only reached with the umbrella hidden or just hidden, so a probability that drops below
        // the threshold also hides the header and restores the ad.
        if (needUmbrella.getVisibility() == View.GONE &&
                needCoat.getVisibility() == View.GONE &&
                warningHighTemp.getVisibility() == View.GONE &&
                warningLowTemp.getVisibility() == View.GONE) {
            // Hide title "Today" and warning layout
            textToday.setVisibility(View.GONE);
            layoutWarning.setVisibility(View.GONE);

            // Show native ad
            showNativeAdIfAllowed();
        }
    }

    private void showNativeAdIfAllowed() {
        // A non-premium user sees the holder only when the warning methods find nothing to show.
        if (!MyApplication.isPremium) flNativeAd.setVisibility(View.VISIBLE);
    }

    public void setRainProbability(int rainProbability) {
        // Stored before the update because updateUmbrellaWarning reads the field. Before
        // bindCondition, isToday is false and nothing shows; bindCondition's updateWarnings later
        // rechecks the stored value.
        this.rainProbability = rainProbability;
        updateUmbrellaWarning();
    }

    public void hideNativeAd() {
        // Hides the holder only; the next warning update with no visible indicator shows it again
        // for non-premium users.
        flNativeAd.setVisibility(View.GONE);
    }
}
