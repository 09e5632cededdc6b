/*
 * Connects a MainFragment to its inflated layout. The constructor looks up each required view by
 * id, stores most of them in the fragment's own fields, and attaches click listeners that call a
 * matching no-argument handler on the fragment. The eleven clickable views are also kept in fields
 * of this object, so unbind can later detach their listeners without asking the fragment for them.
 * Construct it on the UI thread once the layout exists, and call unbind exactly once, because a
 * second call throws.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.weather.nabilbnh.R;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;

public class MainFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind runs; null means the bindings are already cleared, which is
   * what unbind's guard checks.
   */
  private MainFragment target;

  /**
   * This and the following View fields exist only so unbind can reach each clickable view and
   * clear its listener.
   */
  private View viewNavProVersion;

  private View viewNavManagerLocation;

  private View viewNavNotification;

  private View viewNavPrepare;

  private View viewNavUnitSetting;

  private View viewNavWidgets;

  private View viewNavRate;

  private View viewNavMoreApp;

  private View viewNavShareApp;

  private View viewNavFeedback;

  private View viewNavChangeWallpaper;

  @UiThread
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted text names the field in that error message.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DuoDrawerLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textLocation = Utils.findRequiredViewAsType(source, R.id.text_location, "field 'textLocation'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.switchTemperature = Utils.findRequiredViewAsType(source, R.id.switch_temperature, "field 'switchTemperature'", ToggleSwitch.class);
    // One local is reused for every clickable lookup, and each result is copied into its own field
    // before the next lookup replaces it.
    View view;
    // This view is both a fragment field and a click target, so its lookup description names both.
    view = Utils.findRequiredView(source, R.id.nav_pro_version, "field 'proVersion' and method 'onNavProVersion'");
    target.proVersion = view;
    viewNavProVersion = view;
    // DebouncingOnClickListener drops rapid repeat clicks and calls doClick only for the ones it
    // lets through; the clicked view argument is not used here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavProVersion();
      }
    });
    target.flAdBanner = Utils.findRequiredViewAsType(source, R.id.fl_ad_banner, "field 'flAdBanner'", FrameLayout.class);
    target.ivWallpaper = Utils.findRequiredViewAsType(source, R.id.iv_wallpaper, "field 'ivWallpaper'", ImageView.class);
    target.ivNavWallpaper = Utils.findRequiredViewAsType(source, R.id.iv_nav_wallpaper, "field 'ivNavWallpaper'", ImageView.class);
    // These two are stored as plain View with no type check; textNewWarning is looked up by the id
    // text_new_prepare, so the field name and the id differ.
    target.textNewWidgets = Utils.findRequiredView(source, R.id.text_new_widgets, "field 'textNewWidgets'");
    target.textNewWarning = Utils.findRequiredView(source, R.id.text_new_prepare, "field 'textNewWarning'");
    // From here on each view is bound only for its click handler, so nothing is written to the
    // fragment and this object holds the only reference.
    view = Utils.findRequiredView(source, R.id.nav_manager_location, "method 'onNavManagerLocation'");
    viewNavManagerLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavManagerLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_notification, "method 'onNavNotificationClick'");
    viewNavNotification = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavNotificationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_prepare, "method 'onNavPrepareClick'");
    viewNavPrepare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavPrepareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_unit_setting, "method 'onNavUnitSettingClick'");
    viewNavUnitSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavUnitSettingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_widgets, "method 'onNavWidgetsClick'");
    viewNavWidgets = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavWidgetsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_rate, "method 'onNavRateClick'");
    viewNavRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavRateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_more_app, "method 'onNavMoreAppClick'");
    viewNavMoreApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavMoreAppClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_share_app, "method 'onNavShareAppClick'");
    viewNavShareApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavShareAppClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_feedback, "method 'onNavFeedback'");
    viewNavFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_change_wallpaper, "method 'onNavChangeWallpaper'");
    viewNavChangeWallpaper = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNavChangeWallpaper();
      }
    });
  }

  /**
   * Copies target to a local, then nulls the field before clearing anything, so a repeated call
   * hits the IllegalStateException instead of clearing twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields means the fragment no longer keeps the view hierarchy reachable after
    // unbinding.
    target.drawerLayout = null;
    target.toolbar = null;
    target.textLocation = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.switchTemperature = null;
    target.proVersion = null;
    target.flAdBanner = null;
    target.ivWallpaper = null;
    target.ivNavWallpaper = null;
    target.textNewWidgets = null;
    target.textNewWarning = null;

    // Each anonymous listener captures the fragment, so removing it stops the views from keeping
    // the fragment reachable; the view reference is then dropped as well.
    viewNavProVersion.setOnClickListener(null);
    viewNavProVersion = null;
    viewNavManagerLocation.setOnClickListener(null);
    viewNavManagerLocation = null;
    viewNavNotification.setOnClickListener(null);
    viewNavNotification = null;
    viewNavPrepare.setOnClickListener(null);
    viewNavPrepare = null;
    viewNavUnitSetting.setOnClickListener(null);
    viewNavUnitSetting = null;
    viewNavWidgets.setOnClickListener(null);
    viewNavWidgets = null;
    viewNavRate.setOnClickListener(null);
    viewNavRate = null;
    viewNavMoreApp.setOnClickListener(null);
    viewNavMoreApp = null;
    viewNavShareApp.setOnClickListener(null);
    viewNavShareApp = null;
    viewNavFeedback.setOnClickListener(null);
    viewNavFeedback = null;
    viewNavChangeWallpaper.setOnClickListener(null);
    viewNavChangeWallpaper = null;
  }
}
