/*
 * Shows one day's forecast in a dialog with no title bar, drawn over the wallpaper chosen in
 * preferences. newInstance places the forecast and the zone id in the arguments; onCreateView
 * binds the views, reads both values back and calls populateViews. populateViews converts
 * temperatures, speed and precipitation through UnitFormatter and formats the date and sun times
 * through WeatherRepository. onDestroyView clears the wallpaper image.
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
import com.bstech.weatherlib.models.DailyForecast;
import com.weather.nabilbnh.R;

/**
 * Dialog for one DailyForecast. The forecast and zone travel in the arguments Bundle, so they are
 * still there when the system recreates the dialog.
 */
public class DialogDailyDetail extends DialogFragment {
    @BindView(R.id.icon_weather)
    ImageView iconWeather;
    @BindView(R.id.text_date)
    TextView textDate;
    @BindView(R.id.text_temperature)
    TextView textTemperature;
    @BindView(R.id.text_weather)
    TextView textWeather;
    @BindView(R.id.text_precipitation)
    TextView textPrecipitation;
    @BindView(R.id.text_wind)
    TextView textWind;
    @BindView(R.id.text_cloud_cover)
    TextView textCloudCover;
    @BindView(R.id.text_sun_rise)
    TextView textSunRise;
    @BindView(R.id.text_sun_set)
    TextView textSunSet;
    @BindView(R.id.text_moon_phase)
    TextView textMoonPhase;
    @BindView(R.id.text_thunderstorm)
    TextView textThunderstorm;
    @BindView(R.id.text_rain_probability)
    TextView textRainProbability;
    @BindView(R.id.text_snow_probability)
    TextView textSnowProbability;
    @BindView(R.id.iv_wallpaper)
    ImageView ivWallpaper;

    /**
     * Fourteen drawables indexed by the "wallpaper_number" preference, so the stored number must
     * be between 0 and 13 to select one.
     */
    private int[] wallpaperResIds =
            {R.drawable.wallpaper0, R.drawable.wallpaper1, R.drawable.wallpaper2, R.drawable.wallpaper3,
                    R.drawable.wallpaper4, R.drawable.wallpaper5, R.drawable.wallpaper6, R.drawable.wallpaper7,
                    R.drawable.wallpaper8, R.drawable.wallpaper9, R.drawable.wallpaper10, R.drawable.wallpaper11,
                    R.drawable.wallpaper12, R.drawable.wallpaper13};

    /**
     * Restored from the arguments on every onCreateView, so it is set again after the dialog is
     * recreated.
     */
    private DailyForecast dailyForecast;
    private String timeZoneId;

    /**
     * Stores the forecast and zone in the arguments. populateViews dereferences dailyForecast, so
     * it must not be null.
     */
    public static DialogDailyDetail newInstance(DailyForecast dailyForecast, String timeZoneId) {
        DialogDailyDetail instance = new DialogDailyDetail();
        Bundle args = new Bundle();
        args.putSerializable("daily_forecast", dailyForecast);
        args.putString("time_zone_id", timeZoneId);
        instance.setArguments(args);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_daily_detail, container, false);
        ButterKnife.bind(this, rootView);
        // Works only for instances built by newInstance; otherwise getArguments returns null and
        // this line throws.
        dailyForecast = (DailyForecast) getArguments().getSerializable("daily_forecast");
        timeZoneId = getArguments().getString("time_zone_id");
        populateViews();
        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Title removal must be requested before the window gets its content; DialogFragment sets
        // the content after onCreateDialog returns, so this is the point where it still takes
        // effect.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @SuppressLint("SetTextI18n")
    private void populateViews() {
        // Apply wallpaper
        applyWallpaper();

        // Read once and passed to both sun-time calls in the slot where the date call passes a
        // pattern.
        String currentTimeZoneId = WeatherUtils.getCurrentTimeZoneId();

        // Show weather icon
        iconWeather.setImageResource(WeatherRepository.getWeatherIcon(getContext(), dailyForecast.iconCode, false));

        // Show temperature range and date
        textTemperature.setText(UnitFormatter.toUserTemperature(dailyForecast.tempMin) + "°~ "
                + UnitFormatter.toUserTemperature(dailyForecast.tempMax) + "°");
        // Formats the forecast time in the location's zone; the pattern gives weekday, month and
        // two-digit day.
        textDate.setText(WeatherRepository.formatTime(timeZoneId, dailyForecast.time, "EEE, MMM dd"));

        // Show weather description
        textWeather.setText(dailyForecast.description);

        // Show precipitation
        textPrecipitation.setText(UnitFormatter.formatPrecipitation(dailyForecast.precipitation));

        // Show thunderstorm probability
        textThunderstorm.setText(dailyForecast.thunderstormProbability + "%");

        // Show cloud cover
        textCloudCover.setText(dailyForecast.cloudCover + "%");

        // Show moon phase
        textMoonPhase.setText(dailyForecast.moonPhase);

        // Show wind
        textWind.setText(dailyForecast.windDirection + ", " + UnitFormatter.formatSpeed(dailyForecast.windSpeed));

        // Show sun rise
        textSunRise.setText(WeatherRepository.formatTime(timeZoneId, dailyForecast.sunrise, currentTimeZoneId));

        // Show sun set
        textSunSet.setText(WeatherRepository.formatTime(timeZoneId, dailyForecast.sunset, currentTimeZoneId));

        // Show rain probability
        textRainProbability.setText(dailyForecast.rainProbability + "%");

        // Show snow probability
        textSnowProbability.setText(dailyForecast.snowProbability + "%");
    }

    public void applyWallpaper() {
        // Defaults to 0, the first drawable, when the preference was never set.
        int wallpaperNumber = AppPrefs.getInstance().getInt("wallpaper_number", 0);
        if (wallpaperNumber < 0) {
            // Only -1 loads the custom image; any other negative value leaves the wallpaper view
            // as inflated. A null bitmap also leaves it unchanged.
            if (wallpaperNumber == -1) {
                Bitmap bitmap = WeatherUtils.loadCustomWallpaper(getContext());
                if (bitmap != null) {
                    ivWallpaper.setImageBitmap(bitmap);
                }
            }
        } else {
            // A stored number of 14 or more is outside the array and throws here.
            ivWallpaper.setImageResource(wallpaperResIds[wallpaperNumber]);
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping the image before the view is destroyed releases the reference to a possibly
        // large bitmap, such as the custom one.
        ivWallpaper.setImageBitmap(null);

        super.onDestroyView();
    }
}
