// Stand-in for Google Mobile Ads' AdSize (not served): ads are not rebuilt, only the banner size constant is named.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Carries no width or height, unlike the library's AdSize.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
