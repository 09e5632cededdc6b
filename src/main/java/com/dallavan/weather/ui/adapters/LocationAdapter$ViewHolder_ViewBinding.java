/*
 * Connects LocationAdapter.ViewHolder's name text, overflow button and icon fields to views in its
 * layout, and later detaches them. btnMore is taken as a plain View, while the others are checked
 * against their declared types. unbind nulls the holder reference first, so a repeated call throws
 * instead of running twice.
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

public class LocationAdapter$ViewHolder_ViewBinding implements Unbinder
{
    /**
     * Null once unbind has run.
     */
    private LocationAdapter.ViewHolder target;

    @UiThread
    public LocationAdapter$ViewHolder_ViewBinding(LocationAdapter.ViewHolder target,View source)
    {
        this.target=target;

        target.textLocation=Utils.findRequiredViewAsType(source,R.id.text_location,"field 'textLocation'",TextView.class);
        target.btnMore=Utils.findRequiredView(source,R.id.btn_more,"field 'btnMore'");
        target.ivLocation=Utils.findRequiredViewAsType(source,R.id.iv_location,"field 'ivLocation'",ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        LocationAdapter.ViewHolder target=this.target;
        if(target==null) throw new IllegalStateException("Bindings already cleared.");
        this.target=null;
        target.textLocation=null;
        target.btnMore=null;
        target.ivLocation=null;
    }

}
