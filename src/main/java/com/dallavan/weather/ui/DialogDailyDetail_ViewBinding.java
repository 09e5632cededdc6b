/*
 * Fills each @BindView field of DialogDailyDetail from the inflated dialog root when
 * ButterKnife.bind runs in onCreateView, and nulls them on unbind. Every lookup is required and
 * typed, so a layout that lacks one of these ids, or uses another view class, fails at bind time.
 * The target field records whether the bindings are still live, so unbind can run only once.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.nabilbnh.R;

public class DialogDailyDetail_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses it to reject a second call.
     */
    private DialogDailyDetail target;

    @UiThread
    public DialogDailyDetail_ViewBinding(DialogDailyDetail target, View source) {
        this.target = target;

        // findRequiredViewAsType looks up a required view and casts it. The quoted name identifies the field in
        // the error raised when the lookup fails.
        target.iconWeather = Utils.findRequiredViewAsType(source, R.id.icon_weather, "field 'iconWeather'", ImageView.class);
        target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
        target.textTemperature = Utils.findRequiredViewAsType(source, R.id.text_temperature, "field 'textTemperature'", TextView.class);
        target.textWeather = Utils.findRequiredViewAsType(source, R.id.text_weather, "field 'textWeather'", TextView.class);
        target.textPrecipitation = Utils.findRequiredViewAsType(source, R.id.text_precipitation, "field 'textPrecipitation'", TextView.class);
        target.textWind = Utils.findRequiredViewAsType(source, R.id.text_wind, "field 'textWind'", TextView.class);
        target.textCloudCover = Utils.findRequiredViewAsType(source, R.id.text_cloud_cover, "field 'textCloudCover'", TextView.class);
        target.textSunRise = Utils.findRequiredViewAsType(source, R.id.text_sun_rise, "field 'textSunRise'", TextView.class);
        target.textSunSet = Utils.findRequiredViewAsType(source, R.id.text_sun_set, "field 'textSunSet'", TextView.class);
        target.textMoonPhase = Utils.findRequiredViewAsType(source, R.id.text_moon_phase, "field 'textMoonPhase'", TextView.class);
        target.textThunderstorm = Utils.findRequiredViewAsType(source, R.id.text_thunderstorm, "field 'textThunderstorm'", TextView.class);
        target.textRainProbability = Utils.findRequiredViewAsType(source, R.id.text_rain_probability, "field 'textRainProbability'", TextView.class);
        target.textSnowProbability = Utils.findRequiredViewAsType(source, R.id.text_snow_probability, "field 'textSnowProbability'", TextView.class);
        // Bound like the text views, but it must be an ImageView: applyWallpaper sets resources
        // and bitmaps on it, and onDestroyView clears its bitmap.
        target.ivWallpaper = Utils.findRequiredViewAsType(source, R.id.iv_wallpaper, "field 'ivWallpaper'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DialogDailyDetail target = this.target;
        // A repeated unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so a later call always hits the check above even if this one stops early.
        this.target = null;

        // After these assignments, populateViews or applyWallpaper would meet null fields, so
        // neither may run once bindings are cleared.
        target.iconWeather = null;
        target.textDate = null;
        target.textTemperature = null;
        target.textWeather = null;
        target.textPrecipitation = null;
        target.textWind = null;
        target.textCloudCover = null;
        target.textSunRise = null;
        target.textSunSet = null;
        target.textMoonPhase = null;
        target.textThunderstorm = null;
        target.textRainProbability = null;
        target.textSnowProbability = null;
        target.ivWallpaper = null;
    }
}
