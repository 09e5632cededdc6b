/*
 * Fills the view fields of a DialogHourlyDetail from its inflated layout and empties them again on
 * unbind. The constructor looks up fourteen views by resource id, casts each one to ImageView or
 * TextView, and keeps the target so unbind can reach it. unbind may run only once per binding,
 * because it drops that reference before it clears the fields.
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

public class DialogHourlyDetail_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and set back to null by unbind; a null value marks the bindings as
     * already cleared.
     */
    private DialogHourlyDetail target;

    @UiThread
    public DialogHourlyDetail_ViewBinding(DialogHourlyDetail target, View source) {
        this.target = target;

        // Each lookup is required: if the id is absent from source or the view has another type,
        // ButterKnife throws, and the quoted text names the field in that error.
        target.iconWeather = Utils.findRequiredViewAsType(source, R.id.icon_weather, "field 'iconWeather'", ImageView.class);
        target.textDateTime = Utils.findRequiredViewAsType(source, R.id.text_date_time, "field 'textDateTime'", TextView.class);
        target.textTemperature = Utils.findRequiredViewAsType(source, R.id.text_temp, "field 'textTemperature'", TextView.class);
        target.textWeather = Utils.findRequiredViewAsType(source, R.id.text_weather, "field 'textWeather'", TextView.class);
        target.textPrecipitation = Utils.findRequiredViewAsType(source, R.id.text_precipitation, "field 'textPrecipitation'", TextView.class);
        target.textHumidity = Utils.findRequiredViewAsType(source, R.id.text_humidity, "field 'textHumidity'", TextView.class);
        target.textDewPoint = Utils.findRequiredViewAsType(source, R.id.text_dew_point, "field 'textDewPoint'", TextView.class);
        target.textVisibility = Utils.findRequiredViewAsType(source, R.id.text_visibility, "field 'textVisibility'", TextView.class);
        target.textWind = Utils.findRequiredViewAsType(source, R.id.text_wind, "field 'textWind'", TextView.class);
        target.textUVIndex = Utils.findRequiredViewAsType(source, R.id.text_uv_index, "field 'textUVIndex'", TextView.class);
        target.textCloudCover = Utils.findRequiredViewAsType(source, R.id.text_cloud_cover, "field 'textCloudCover'", TextView.class);
        target.textRainProbability = Utils.findRequiredViewAsType(source, R.id.text_rain_probability, "field 'textRainProbability'", TextView.class);
        target.textSnowProbability = Utils.findRequiredViewAsType(source, R.id.text_snow_probability, "field 'textSnowProbability'", TextView.class);
        target.ivWallpaper = Utils.findRequiredViewAsType(source, R.id.iv_wallpaper, "field 'ivWallpaper'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DialogHourlyDetail target = this.target;
        // A second unbind on the same binding reaches this check with null and fails, rather than
        // touching the dialog's fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the dialog's hold on its views, so they can be collected once
        // nothing else refers to them.
        target.iconWeather = null;
        target.textDateTime = null;
        target.textTemperature = null;
        target.textWeather = null;
        target.textPrecipitation = null;
        target.textHumidity = null;
        target.textDewPoint = null;
        target.textVisibility = null;
        target.textWind = null;
        target.textUVIndex = null;
        target.textCloudCover = null;
        target.textRainProbability = null;
        target.textSnowProbability = null;
        target.ivWallpaper = null;
    }
}
