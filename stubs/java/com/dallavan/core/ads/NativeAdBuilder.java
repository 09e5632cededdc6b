// Stand-in for the maker's core library native ad builder (not served): ads are not rebuilt, the given layout is the placeholder.
package com.dallavan.core.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class NativeAdBuilder {
    private final Context context;
    private FrameLayout container;
    private int layoutRes;
    private boolean loaded;

    public NativeAdBuilder(Context context) {
        this.context = context;
    }

    public NativeAdBuilder setAdUnitId(String adUnitId) {
        return this;
    }

    public NativeAdBuilder setAdContainer(FrameLayout container) {
        this.container = container;
        return this;
    }

    public NativeAdBuilder setLayout(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public NativeAdBuilder build() {
        return this;
    }

    /** Inflates the layout into the container, once. */
    public void load() {
        if (loaded || container == null || layoutRes == 0) {
            return;
        }
        loaded = true;
        container.removeAllViews();
        LayoutInflater.from(context).inflate(layoutRes, container, true);
    }
}
