/*
 * Connects NotificationSettingFragment to its inflated layout. The constructor looks up each
 * required view by id and stores it in the fragment's fields, then wires the two clickable rows to
 * the fragment's time and repeat handlers. unbind reverses this by nulling the fields and removing
 * the click listeners, and it may run only once.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.nabilbnh.R;

public class NotificationSettingFragment_ViewBinding implements Unbinder {
  private NotificationSettingFragment target;

  /**
   * The two click targets are kept so that unbind can remove their listeners.
   */
  private View viewSelectTimeNotification;

  private View viewSelectTimeRepeat;

  @UiThread
  public NotificationSettingFragment_ViewBinding(final NotificationSettingFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field when the id is absent from the
    // source view or the view has another type. Every id listed here must therefore exist in the
    // layout the fragment inflates.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.switchNotification = Utils.findRequiredViewAsType(source, R.id.switch_notification, "field 'switchNotification'", SwitchCompat.class);
    target.switchWarning = Utils.findRequiredViewAsType(source, R.id.switch_warning, "field 'switchWarning'", SwitchCompat.class);
    target.switchVibrate = Utils.findRequiredViewAsType(source, R.id.switch_vibrate, "field 'switchVibrate'", SwitchCompat.class);
    target.switchSound = Utils.findRequiredViewAsType(source, R.id.switch_sound, "field 'switchSound'", SwitchCompat.class);
    target.timeNotification = Utils.findRequiredViewAsType(source, R.id.time_notification, "field 'timeNotification'", TextView.class);
    target.textTimeRepeat = Utils.findRequiredViewAsType(source, R.id.time_repeat, "field 'textTimeRepeat'", TextView.class);
    view = Utils.findRequiredView(source, R.id.select_time_notification, "method 'onSelectTimeNotification'");
    viewSelectTimeNotification = view;
    // DebouncingOnClickListener ignores further clicks until the main thread runs the re-enable
    // step it posts, so a fast double tap does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectTimeNotification();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_time_repeat, "method 'onSelectTimeRepeat'");
    viewSelectTimeRepeat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectTimeRepeat();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    NotificationSettingFragment target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.switchNotification = null;
    target.switchWarning = null;
    target.switchVibrate = null;
    target.switchSound = null;
    target.timeNotification = null;
    target.textTimeRepeat = null;

    // Removing the listeners drops their references to the fragment.
    viewSelectTimeNotification.setOnClickListener(null);
    viewSelectTimeNotification = null;
    viewSelectTimeRepeat.setOnClickListener(null);
    viewSelectTimeRepeat = null;
  }
}
