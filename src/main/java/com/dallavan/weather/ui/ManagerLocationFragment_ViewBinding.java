/*
 * Binds a ManagerLocationFragment to its layout: four view fields are filled from the source view,
 * and three clickable views pass their clicks to onCurrentLocationClick, onAddLocation and
 * onCurLocationMoreClick. The clickable views are kept here so unbind can remove their listeners,
 * and unbind may run once only.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.nabilbnh.R;

public class ManagerLocationFragment_ViewBinding implements Unbinder {
  private ManagerLocationFragment target;

  private View viewCurLocation;

  private View viewAddLocation;

  private View viewMore;

  @UiThread
  public ManagerLocationFragment_ViewBinding(final ManagerLocationFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rvLocation = Utils.findRequiredViewAsType(source, R.id.rv_location, "field 'rvLocation'", RecyclerView.class);
    View view;
    // The view is looked up once; castView checks that it is a TextView before storing it in the
    // field, while the uncast reference gets the listener.
    view = Utils.findRequiredView(source, R.id.text_cur_location, "field 'textCurLocation' and method 'onCurrentLocationClick'");
    target.textCurLocation = Utils.castView(view, R.id.text_cur_location, "field 'textCurLocation'", TextView.class);
    viewCurLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCurrentLocationClick();
      }
    });
    target.ivLocation = Utils.findRequiredViewAsType(source, R.id.iv_location, "field 'ivLocation'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_add_location, "method 'onAddLocation'");
    viewAddLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more, "method 'onCurLocationMoreClick'");
    viewMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed on because the popup menu uses it as its anchor.
        target.onCurLocationMoreClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ManagerLocationFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.rvLocation = null;
    target.textCurLocation = null;
    target.ivLocation = null;

    // Removing the listeners drops the captured fragment from the views before the references are
    // released.
    viewCurLocation.setOnClickListener(null);
    viewCurLocation = null;
    viewAddLocation.setOnClickListener(null);
    viewAddLocation = null;
    viewMore.setOnClickListener(null);
    viewMore = null;
  }
}
