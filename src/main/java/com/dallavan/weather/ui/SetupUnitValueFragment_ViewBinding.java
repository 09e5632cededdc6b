/*
 * Binds the six unit toggles of SetupUnitValueFragment from its layout and routes clicks on the
 * next button to onNext. Each lookup throws when an id is missing or the view has another type.
 * unbind nulls the toggle fields, detaches the button's listener and throws if it is called a
 * second time.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.weather.nabilbnh.R;

public class SetupUnitValueFragment_ViewBinding implements Unbinder {
  private SetupUnitValueFragment target;

  /**
   * Held so that unbind can detach the next button's listener.
   */
  private View viewNext;

  @UiThread
  public SetupUnitValueFragment_ViewBinding(final SetupUnitValueFragment target, View source) {
    this.target = target;

    View view;
    target.switchTemperature = Utils.findRequiredViewAsType(source, R.id.switch_temperature, "field 'switchTemperature'", ToggleSwitch.class);
    target.switchTimeFormat = Utils.findRequiredViewAsType(source, R.id.switch_time_format, "field 'switchTimeFormat'", ToggleSwitch.class);
    target.switchDistance = Utils.findRequiredViewAsType(source, R.id.switch_distance, "field 'switchDistance'", ToggleSwitch.class);
    target.switchSpeed = Utils.findRequiredViewAsType(source, R.id.switch_speed, "field 'switchSpeed'", ToggleSwitch.class);
    target.switchPressure = Utils.findRequiredViewAsType(source, R.id.switch_pressure, "field 'switchPressure'", ToggleSwitch.class);
    target.switchPrecipitation = Utils.findRequiredViewAsType(source, R.id.switch_precipitation, "field 'switchPrecipitation'", ToggleSwitch.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onNext'");
    viewNext = view;
    // DebouncingOnClickListener ignores further clicks until the main thread runs the re-enable
    // step it posts, so a fast double tap calls onNext once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNext();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    SetupUnitValueFragment target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchTemperature = null;
    target.switchTimeFormat = null;
    target.switchDistance = null;
    target.switchSpeed = null;
    target.switchPressure = null;
    target.switchPrecipitation = null;

    // Removing the listener drops its reference to the fragment.
    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
