/*
 * Shows one hour's forecast in a dialog with no title bar, over the wallpaper chosen in
 * preferences. newInstance stores the forecast and zone id in the arguments; onCreateView binds
 * views, reads both back and calls populateViews to fill every field. Unlike the daily dialog, the
 * time line follows the 24-hour preference, and humidity, dew point, visibility and UV index are
 * shown. onDestroyView clears the wallpaper bitmap.
 */
package com.dallavan.weather.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.UnitFormatter;
import com.dallavan.weather.util.WeatherUtils;
import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.HourlyForecast;
import com.weather.nabilbnh.R;

/**
 * Dialog for one HourlyForecast. The forecast and zone travel in the arguments Bundle, so they
 * are kept if the system recreates the dialog.
 */
public class DialogHourlyDetail extends DialogFragment {
    @BindView(R.id.text_date_time)
    TextView textDateTime;
    @BindView(R.id.text_temp)
    TextView textTemperature;
    @BindView(R.id.text_weather)
    TextView textWeather;
    @BindView(R.id.text_precipitation)
    TextView textPrecipitation;
    @BindView(R.id.text_humidity)
    TextView textHumidity;
    @BindView(R.id.text_dew_point)
    TextView textDewPoint;
    @BindView(R.id.text_visibility)
    TextView textVisibility;
    @BindView(R.id.text_wind)
    TextView textWind;
    @BindView(R.id.text_uv_index)
    TextView textUVIndex;
    @BindView(R.id.text_cloud_cover)
    TextView textCloudCover;
    @BindView(R.id.text_rain_probability)
    TextView textRainProbability;
    @BindView(R.id.text_snow_probability)
    TextView textSnowProbability;
    @BindView(R.id.icon_weather)
    ImageView iconWeather;
    @BindView(R.id.iv_wallpaper)
    ImageView ivWallpaper;
    /**
     * Rebuilt from the arguments in each onCreateView, so it survives recreation of the dialog.
     */
    private HourlyForecast hourlyForecast;
    private String timeZoneId;
    /**
     * Fourteen drawables indexed by "wallpaper_number"; valid stored values are 0 to 13.
     */
    private int[] wallpaperResIds =
            {R.drawable.wallpaper0, R.drawable.wallpaper1, R.drawable.wallpaper2, R.drawable.wallpaper3,
                    R.drawable.wallpaper4, R.drawable.wallpaper5, R.drawable.wallpaper6, R.drawable.wallpaper7,
                    R.drawable.wallpaper8, R.drawable.wallpaper9, R.drawable.wallpaper10, R.drawable.wallpaper11,
                    R.drawable.wallpaper12, R.drawable.wallpaper13};

    /**
     * The forecast must not be null, because populateViews dereferences it without a check.
     */
    public static DialogHourlyDetail newInstance(HourlyForecast hourlyForecast, String timeZoneId) {
        DialogHourlyDetail instance = new DialogHourlyDetail();
        Bundle args = new Bundle();
        args.putSerializable("hourly_forecast", hourlyForecast);
        args.putString("time_zone_id", timeZoneId);
        instance.setArguments(args);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_hourly_detail, container, false);
        ButterKnife.bind(this, rootView);
        // Requires an instance built by newInstance; without arguments getArguments is null and
        // this throws.
        hourlyForecast = (HourlyForecast) getArguments().getSerializable("hourly_forecast");
        timeZoneId = getArguments().getString("time_zone_id");
        populateViews();
        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must happen before the window's content is set, which DialogFragment does only after
        // this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @SuppressLint("SetTextI18n")
    private void populateViews() {
        // Apply wallpaper
        applyWallpaper();

        // Show icon
        iconWeather.setImageResource(WeatherRepository.getWeatherIcon(getContext(), hourlyForecast.iconCode, false));

        // Show date time
        String dateTimeFormat = AppPrefs.getInstance().getBoolean("is_24h_format", false)
                ? "HH:'00'" : "hh:'00' a";
        // The quoted '00' is literal text in the pattern, so minutes always print as 00: for
        // example 14:00 with the 24-hour preference, or 02:00 PM without it.
        textDateTime.setText(WeatherRepository.formatTime(timeZoneId, hourlyForecast.time, dateTimeFormat));

        // Show temperature
        textTemperature.setText(UnitFormatter.toUserTemperature(hourlyForecast.temperature) + "°");

        // Show weather description
        textWeather.setText(hourlyForecast.description);

        // Show precipitation
        textPrecipitation.setText(UnitFormatter.formatPrecipitation(hourlyForecast.precipitation));

        // Show humidity
        textHumidity.setText(hourlyForecast.humidity + "%");

        // Show dew point
        textDewPoint.setText(UnitFormatter.toUserTemperature(hourlyForecast.dewPoint) + "°");

        // Show visibility
        textVisibility.setText(UnitFormatter.formatDistance(hourlyForecast.visibility));

        // Show wind
        textWind.setText(hourlyForecast.windDirection + ", " + UnitFormatter.formatSpeed(hourlyForecast.windSpeed));

        // Show uv index
        textUVIndex.setText(hourlyForecast.uvIndex + "");

        // Show cloud cover
        textCloudCover.setText(hourlyForecast.cloudCover + "%");

        // Show rain probability
        textRainProbability.setText(hourlyForecast.rainProbability + "%");

        // Show snow probability
        textSnowProbability.setText(hourlyForecast.snowProbability + "%");
    }

    public void applyWallpaper() {
        // Defaults to 0, the first drawable. Only -1 loads the custom bitmap; other negatives, or
        // a null bitmap, leave the inflated image.
        int wallpaperNumber = AppPrefs.getInstance().getInt("wallpaper_number", 0);
        if (wallpaperNumber < 0) {
            if (wallpaperNumber == -1) {
                Bitmap bitmap = WeatherUtils.loadCustomWallpaper(getContext());
                if (bitmap != null) {
                    ivWallpaper.setImageBitmap(bitmap);
                }
            }
        } else {
            // A number of 14 or more falls outside the array and throws.
            ivWallpaper.setImageResource(wallpaperResIds[wallpaperNumber]);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the reference to the wallpaper bitmap before the view goes away, so the bitmap
        // does not stay tied to the destroyed view.
        ivWallpaper.setImageBitmap(null);

        super.onDestroyView();
    }
}
