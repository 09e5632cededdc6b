package com.dallavan.weather.billing;

import java.util.Arrays;
import java.util.List;

/**
 * The in-app products: the remove-ads purchase and its full ("def") price shown struck through.
 */
public class BillingProducts {

    /**
     * The product that is sold comes first, then its full-price counterpart.
     */
    public static List<String> getSkuList() {
        return Arrays.asList("com.top.weather.remove_ads", "com.top.weather.remove_ads.def");
    }
}
