/*
 * Connects the four view fields of HourlyAdapter.CurHourViewHolder to views in its layout, and
 * later detaches them. Each lookup fails with the quoted field description if the id is absent or
 * has the wrong type. unbind nulls the holder reference before the fields, so a second call
 * throws.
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

public class HourlyAdapter$CurHourViewHolder_ViewBinding implements Unbinder
{
    /**
     * Cleared by unbind; a null value marks the bindings as already released.
     */
    private HourlyAdapter.CurHourViewHolder target;

    @UiThread
    public HourlyAdapter$CurHourViewHolder_ViewBinding(HourlyAdapter.CurHourViewHolder target,View source)
    {
        this.target=target;

        target.textTemp=Utils.findRequiredViewAsType(source,R.id.text_temp,"field 'textTemp'",TextView.class);
        target.textWeather=Utils.findRequiredViewAsType(source,R.id.text_weather,"field 'textWeather'",TextView.class);
        target.textTime=Utils.findRequiredViewAsType(source,R.id.text_time,"field 'textTime'",TextView.class);
        target.iconWeather=Utils.findRequiredViewAsType(source,R.id.icon_weather,"field 'iconWeather'",ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        HourlyAdapter.CurHourViewHolder target=this.target;
        if(target==null) throw new IllegalStateException("Bindings already cleared.");
        this.target=null;
        target.textTemp=null;
        target.textWeather=null;
        target.textTime=null;
        target.iconWeather=null;
    }

}
