/*
 * Forwards debug and info messages unchanged to Log.d and Log.i under the caller's tag.
 */
package com.dallavan.weather.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class AppLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
