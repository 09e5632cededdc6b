// Stand-in for the maker's core library interstitial ad loader (not served): ads are not rebuilt, nothing is ever shown.
package com.dallavan.core;

import android.content.Context;

public class InterstitialLoader {

    public InterstitialLoader(Context context) {
    }

    public InterstitialLoader setAdUnitId(String adUnitId) {
        return this;
    }

    public InterstitialLoader setAutoShow(boolean autoShow) {
        return this;
    }

    public void load() {
    }

    /** Shows nothing: an interstitial stand-in never blocks a screen. */
    public void show() {
    }
}
