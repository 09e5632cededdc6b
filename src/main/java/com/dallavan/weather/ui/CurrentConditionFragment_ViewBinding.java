/*
 * Fills each @BindView field of CurrentConditionFragment from the inflated root when
 * ButterKnife.bind(this, rootView) runs in onCreateView, and nulls them all again on unbind. Every
 * lookup is required, so a layout missing any id or holding the wrong view type fails at bind time
 * instead of on a later access. The target reference doubles as the bound/unbound flag, so unbind
 * works exactly once.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.nabilbnh.R;

public class CurrentConditionFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind reads it to detect a repeated call.
     */
    private CurrentConditionFragment target;

    @UiThread
    public CurrentConditionFragment_ViewBinding(CurrentConditionFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType finds a required view and casts it. A missing id or wrong type throws, and the
        // quoted field name appears in the error.
        target.textTemp = Utils.findRequiredViewAsType(source, R.id.text_temperature, "field 'textTemp'", TextView.class);
        target.iconWeather = Utils.findRequiredViewAsType(source, R.id.icon_weather, "field 'iconWeather'", ImageView.class);
        target.textWeather = Utils.findRequiredViewAsType(source, R.id.text_weather, "field 'textWeather'", TextView.class);
        target.textTempMax = Utils.findRequiredViewAsType(source, R.id.text_temp_max, "field 'textTempMax'", TextView.class);
        target.textTempMin = Utils.findRequiredViewAsType(source, R.id.text_temp_min, "field 'textTempMin'", TextView.class);
        target.textHumidity = Utils.findRequiredViewAsType(source, R.id.text_humidity, "field 'textHumidity'", TextView.class);
        target.textCloudCover = Utils.findRequiredViewAsType(source, R.id.text_cloud_cover, "field 'textCloudCover'", TextView.class);
        target.textVisibility = Utils.findRequiredViewAsType(source, R.id.text_visibility, "field 'textVisibility'", TextView.class);
        target.textDewPoint = Utils.findRequiredViewAsType(source, R.id.text_dew_point, "field 'textDewPoint'", TextView.class);
        target.textPressure = Utils.findRequiredViewAsType(source, R.id.text_pressure, "field 'textPressure'", TextView.class);
        target.textUVIndex = Utils.findRequiredViewAsType(source, R.id.text_uv_index, "field 'textUVIndex'", TextView.class);
        target.textWindSpeed = Utils.findRequiredViewAsType(source, R.id.text_wind_speed, "field 'textWindSpeed'", TextView.class);
        target.textWindDirection = Utils.findRequiredViewAsType(source, R.id.text_wind_direction, "field 'textWindDirection'", TextView.class);
        target.textSun = Utils.findRequiredViewAsType(source, R.id.text_sun, "field 'textSun'", TextView.class);
        // These five fields are declared as plain View, so they are looked up without a cast; the
        // fragment only changes their visibility.
        target.textToday = Utils.findRequiredView(source, R.id.text_today, "field 'textToday'");
        target.layoutWarning = Utils.findRequiredView(source, R.id.ll_warning, "field 'layoutWarning'");
        target.needUmbrella = Utils.findRequiredView(source, R.id.need_umbrella, "field 'needUmbrella'");
        target.needCoat = Utils.findRequiredView(source, R.id.need_coat, "field 'needCoat'");
        target.warningHighTemp = Utils.findRequiredView(source, R.id.high_temp_warning, "field 'warningHighTemp'");
        target.warningLowTemp = Utils.findRequiredView(source, R.id.low_temp_warning, "field 'warningLowTemp'");
        target.textRainProbability = Utils.findRequiredViewAsType(source, R.id.text_rain_probability, "field 'textRainProbability'", TextView.class);
        // The ad holder must be a FrameLayout because the fragment passes it to NativeAdBuilder as
        // the ad container.
        target.flNativeAd = Utils.findRequiredViewAsType(source, R.id.native_ad_holder, "field 'flNativeAd'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CurrentConditionFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so even if a later step fails, a repeated unbind still
        // throws.
        this.target = null;

        // After this point, fragment methods that touch views, such as updateWarnings or
        // setRainProbability, must not run, because each field they read is now null.
        target.textTemp = null;
        target.iconWeather = null;
        target.textWeather = null;
        target.textTempMax = null;
        target.textTempMin = null;
        target.textHumidity = null;
        target.textCloudCover = null;
        target.textVisibility = null;
        target.textDewPoint = null;
        target.textPressure = null;
        target.textUVIndex = null;
        target.textWindSpeed = null;
        target.textWindDirection = null;
        target.textSun = null;
        target.textToday = null;
        target.layoutWarning = null;
        target.needUmbrella = null;
        target.needCoat = null;
        target.warningHighTemp = null;
        target.warningLowTemp = null;
        target.textRainProbability = null;
        target.flNativeAd = null;
    }
}
