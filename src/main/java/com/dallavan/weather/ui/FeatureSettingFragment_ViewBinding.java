/*
 * Connects FeatureSettingFragment's annotated fields to views in its layout and routes clicks on
 * the four radio buttons to the fragment's toggle methods. The constructor looks up the toolbar,
 * four radio buttons, four seek bars and four value labels by id and stores each one in the
 * fragment. The radio buttons also get debounced click listeners, and they are kept in fields of
 * this binder. unbind clears the fragment's fields and removes those listeners, and it can run
 * only once.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.nabilbnh.R;

public class FeatureSettingFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound; it is cleared on unbind, so a second call fails at the null check.
     */
    private FeatureSettingFragment target;

    /**
     * Clickable views are kept here so unbind can still detach their listeners after the
     * fragment's own fields have been nulled.
     */
    private View umbrellaView;
    private View coatView;
    private View highTempView;
    private View lowTempView;

    @UiThread
    public FeatureSettingFragment_ViewBinding(final FeatureSettingFragment target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);

        View view;
        // One lookup serves both the field and the click handler, so the error text names both;
        // castView then checks that the view is a RadioButton.
        view = Utils.findRequiredView(source, R.id.enable_umbrella, "field 'radioUmbrella' and method 'enableUmbrella'");
        target.radioUmbrella = Utils.castView(view, R.id.enable_umbrella, "field 'radioUmbrella'", RadioButton.class);
        umbrellaView = view;
        // DebouncingOnClickListener ignores a click that follows another too quickly, so a fast
        // double tap calls enableUmbrella once instead of flipping the stored flag back.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enableUmbrella();
            }
        });
        view = Utils.findRequiredView(source, R.id.enable_coat, "field 'radioCoat' and method 'enableCoat'");
        target.radioCoat = Utils.castView(view, R.id.enable_coat, "field 'radioCoat'", RadioButton.class);
        coatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enableCoat();
            }
        });
        view = Utils.findRequiredView(source, R.id.enable_high_temp, "field 'radioHighTemp' and method 'enableHighTemp'");
        target.radioHighTemp = Utils.castView(view, R.id.enable_high_temp, "field 'radioHighTemp'", RadioButton.class);
        highTempView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enableHighTemp();
            }
        });
        view = Utils.findRequiredView(source, R.id.enable_low_temp, "field 'radioLowTemp' and method 'enableLowTemp'");
        target.radioLowTemp = Utils.castView(view, R.id.enable_low_temp, "field 'radioLowTemp'", RadioButton.class);
        lowTempView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enableLowTemp();
            }
        });

        // Seek bars and labels are plain lookups; their listeners are set by the fragment itself
        // in setupViews.
        target.sbCoat = Utils.findRequiredViewAsType(source, R.id.sb_coat, "field 'sbCoat'", SeekBar.class);
        target.sbUmbrella = Utils.findRequiredViewAsType(source, R.id.sb_umbrella, "field 'sbUmbrella'", SeekBar.class);
        target.sbHighTemp = Utils.findRequiredViewAsType(source, R.id.sb_high_temp, "field 'sbHighTemp'", SeekBar.class);
        target.sbLowTemp = Utils.findRequiredViewAsType(source, R.id.sb_low_temp, "field 'sbLowTemp'", SeekBar.class);

        target.valueUmbrella = Utils.findRequiredViewAsType(source, R.id.value_umbrella, "field 'valueUmbrella'", TextView.class);
        target.valueCoatTemp = Utils.findRequiredViewAsType(source, R.id.value_coat_temp, "field 'valueCoatTemp'", TextView.class);
        target.valueHighTemp = Utils.findRequiredViewAsType(source, R.id.value_high_temp, "field 'valueHighTemp'", TextView.class);
        target.valueLowTemp = Utils.findRequiredViewAsType(source, R.id.value_low_temp, "field 'valueLowTemp'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        FeatureSettingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;

        target.radioUmbrella = null;
        target.radioCoat = null;
        target.radioHighTemp = null;
        target.radioLowTemp = null;
        target.sbCoat = null;
        target.sbUmbrella = null;
        target.sbHighTemp = null;
        target.sbLowTemp = null;
        target.valueUmbrella = null;
        target.valueCoatTemp = null;
        target.valueHighTemp = null;
        target.valueLowTemp = null;

        // Removing the listeners stops the views from calling into a fragment whose fields are now
        // null. Dropping the references lets the views be released.
        umbrellaView.setOnClickListener(null);
        umbrellaView = null;
        coatView.setOnClickListener(null);
        coatView = null;
        highTempView.setOnClickListener(null);
        highTempView = null;
        lowTempView.setOnClickListener(null);
        lowTempView = null;
    }
}
