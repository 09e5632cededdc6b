package com.dallavan.weather.ui.stickyheader;

import android.widget.TextView;

/**
 * Supplies header ids, layouts and text to StickyHeaderDecoration.
 */
public interface StickyHeaderAdapter {

  // return the header id for the item at this position
  int getHeaderId(int position);

  // bind the header data (indicated by headerId) to the header view
  void bindHeader(TextView textView, int headerId);

  // layout resource inflated as the header view for headerId
  int getHeaderLayoutId(int headerId);

  /**
   * True when the item at this adapter position starts a new header group.
   */
  boolean hasHeader(int itemPosition);
}
