/*
 * Connects a DailyAdapter.ViewHolder's five view fields to the views in its row layout, and later
 * detaches them. The constructor looks up each id under the given source view and stores the typed
 * result on the holder. Each lookup fails with the quoted field description if the id is absent.
 * unbind clears the holder reference before nulling the fields, so a second unbind call throws
 * rather than repeating.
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

public class DailyAdapter$ViewHolder_ViewBinding implements Unbinder
{
    /**
     * The holder being bound; it becomes null once unbind has run, which is how a repeated unbind
     * is detected.
     */
    private DailyAdapter.ViewHolder target;

    @UiThread
    public DailyAdapter$ViewHolder_ViewBinding(DailyAdapter.ViewHolder target,View source)
    {
        this.target=target;

        target.textDate=Utils.findRequiredViewAsType(source,R.id.text_date,"field 'textDate'",TextView.class);
        target.textWeather=Utils.findRequiredViewAsType(source,R.id.text_weather,"field 'textWeather'",TextView.class);
        target.textTempMin=Utils.findRequiredViewAsType(source,R.id.text_temp_min,"field 'textTempMin'",TextView.class);
        target.textTempMax=Utils.findRequiredViewAsType(source,R.id.text_temp_max,"field 'textTempMax'",TextView.class);
        target.iconWeather=Utils.findRequiredViewAsType(source,R.id.icon_weather,"field 'iconWeather'",ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        DailyAdapter.ViewHolder target=this.target;
        if(target==null) throw new IllegalStateException("Bindings already cleared.");
        this.target=null;
        target.textDate=null;
        target.textWeather=null;
        target.textTempMin=null;
        target.textTempMax=null;
        target.iconWeather=null;
    }

}
