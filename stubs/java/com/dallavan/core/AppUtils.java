// Stand-in for the maker's core library app helpers (not served): hands on to CoreUtils.
package com.dallavan.core;

import android.content.Context;

public class AppUtils {

    public static boolean isInstalled(String packageName, Context context) {
        return CoreUtils.isAppInstalled(packageName, context);
    }

    public static void openStorePage(Context context, String packageName) {
        CoreUtils.openStore(context, packageName);
    }
}
