/*
 * Connects six view fields of HourlyAdapter.HourlyViewHolder to views in its layout, and later
 * detaches them. One of these is the clickable itemHour container, which is found as a plain View.
 * The other five are checked against TextView or ImageView. unbind drops the holder reference
 * first and then nulls the fields, so a second call throws.
 */
package com.dallavan.weather.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weather.nabilbnh.R;

public class HourlyAdapter$HourlyViewHolder_ViewBinding implements Unbinder
{
    private HourlyAdapter.HourlyViewHolder target;

    @UiThread
    public HourlyAdapter$HourlyViewHolder_ViewBinding(HourlyAdapter.HourlyViewHolder target,View source)
    {
        this.target=target;

        // This is an untyped lookup, so a view of any class with this id is accepted; the adapter
        // only sets a click listener on it.
        target.itemHour=Utils.findRequiredView(source,R.id.item_hour,"field 'itemHour'");
        target.textTime=Utils.findRequiredViewAsType(source,R.id.text_time,"field 'textTime'",TextView.class);
        target.iconWeather=Utils.findRequiredViewAsType(source,R.id.icon_weather,"field 'iconWeather'",ImageView.class);
        target.textTemp=Utils.findRequiredViewAsType(source,R.id.text_temp,"field 'textTemp'",TextView.class);
        target.textPrecipitation=Utils.findRequiredViewAsType(source,R.id.text_precipitation,"field 'textPrecipitation'",TextView.class);
        target.textVisibility=Utils.findRequiredViewAsType(source,R.id.text_visibility,"field 'textVisibility'",TextView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        HourlyAdapter.HourlyViewHolder target=this.target;
        if(target==null) throw new IllegalStateException("Bindings already cleared.");
        this.target=null;
        target.itemHour=null;
        target.textTime=null;
        target.iconWeather=null;
        target.textTemp=null;
        target.textPrecipitation=null;
        target.textVisibility=null;
    }

}
