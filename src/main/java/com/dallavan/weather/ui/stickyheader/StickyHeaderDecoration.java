package com.dallavan.weather.ui.stickyheader;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Draws one header over the list, always at the top edge, which the adapter rebinds to the first
 * visible item; it is pushed up when the next item that has a header reaches it.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

  private StickyHeaderAdapter adapter;
  private TextView headerView;

  public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onDrawOver(Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    super.onDrawOver(c, parent, state);
    // 1. Get top active view
    View topView = parent.getChildAt(0);
    if (topView == null) {
      return;
    }
    int position = parent.getChildAdapterPosition(topView);
    if (position == RecyclerView.NO_POSITION) {
      return;
    }

    // 2. Create header view and measure it
    updateHeader(position, parent);

    // Uses the header's laid-out bottom, so the header must already be measured and laid out,
    // which updateHeader does on first use.
    View childInContact = findChildBelow(parent, headerView.getBottom());
    // Only a child below the top one that starts a new header pushes this one; other children
    // under the header leave it fixed.
    if (childInContact != null && childInContact != topView
        && adapter.hasHeader(parent.getChildAdapterPosition(childInContact))) {

      // 3. If we have something in contact with our Header
      //  => Move pinned Header whit the pushed item
      drawPinnedHeader(c, headerView, childInContact);
      return;

    }
    // . Fixed Header
    drawHeader(c, headerView);
  }

  // Update header vỉew based on item position
  private void updateHeader(int position, RecyclerView parent) {
    // 1. Get header ID
    int headerId = adapter.getHeaderId(position);

    // 2. Get header layout
    if (headerView == null) {
      // The view is inflated once from the first header id seen, so every later header id reuses
      // that layout.
      int headerLayoutId = adapter.getHeaderLayoutId(headerId);
      // The cast requires the header layout's root to be a TextView, or this throws
      // ClassCastException.
      headerView = (TextView) LayoutInflater.from(parent.getContext())
          .inflate(headerLayoutId, parent, false);

      // 3. Measure view to enable drawing
      measureHeader(parent, headerView);
    }

    // Update header text
    adapter.bindHeader(headerView, headerId);
  }

  // Draw header
  private void drawHeader(Canvas c,View headerView) {
    c.save();
    // A zero translate keeps the header pinned at the top of the list.
    c.translate(0, 0);
    headerView.draw(c);
    c.restore();
  }

  // Translate view move up
  private void drawPinnedHeader(Canvas c, View headerView, View childInContact) {
    c.save();
    // Moves the header up so its bottom meets the pushing child's top, e.g. a child top of 30 with
    // a header height of 50 draws the header at -20.
    c.translate(0, childInContact.getTop() - headerView.getHeight());
    headerView.draw(c);
    c.restore();
  }

  /**
   * Returns the first child whose bottom is below y, or null when there are no children or none
   * reach below y.
   */
  private View findChildBelow(RecyclerView parent, int y) {
    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      // first child whose bottom lies below y
      if (child.getBottom() > y) {
        return child;
      }
    }
    return null;
  }

  private void measureHeader(ViewGroup parent, View headerView) {
    // Measure header
    int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
    // UNSPECIFIED lets the header take its own height, while EXACTLY makes it as wide as the list.
    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
    // The layout params come from inflating with the parent, so they are not null here.
    ViewGroup.LayoutParams params = headerView.getLayoutParams();
    int width = ViewGroup.getChildMeasureSpec(widthSpec,
        parent.getPaddingLeft() + parent.getPaddingRight(), params.width);
    int height = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
        parent.getPaddingTop() + parent.getPaddingBottom(), params.height);

    headerView.measure(width, height);
    // Without this layout the view has zero size and draw() paints nothing.
    headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
  }
}
