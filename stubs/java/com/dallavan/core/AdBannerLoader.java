// Stand-in for the maker's core library banner loader (not served): ads are not rebuilt, a plain "Ad" placeholder is shown.
package com.dallavan.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

public class AdBannerLoader {
    private final Context context;
    private final FrameLayout container;
    private boolean loaded;

    public AdBannerLoader(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
    }

    public AdBannerLoader setAdSize(AdSize adSize) {
        return this;
    }

    public AdBannerLoader setAdUnitId(String adUnitId) {
        return this;
    }

    /** Puts a small placeholder into the container, once. */
    public void load() {
        if (loaded || container == null) {
            return;
        }
        loaded = true;
        TextView placeholder = new TextView(context != null ? context : container.getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(0xFF757575);
        placeholder.setBackgroundColor(0xFFE0E0E0);
        placeholder.setPadding(8, 8, 8, 8);
        container.addView(placeholder, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
