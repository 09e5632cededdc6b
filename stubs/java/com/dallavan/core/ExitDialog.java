// Stand-in for the maker's core library exit dialog (not served): asks to leave; it has no ad, so showIfLoaded() never shows.
package com.dallavan.core;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

public class ExitDialog {
    private final Activity activity;
    private final OnExitListener listener;
    private final boolean cancelable;
    private AlertDialog dialog;

    private ExitDialog(Builder builder) {
        activity = builder.activity;
        listener = builder.listener;
        cancelable = builder.cancelable;
    }

    /** Asks whether to leave; "Exit" calls the listener, "Cancel" dismisses. */
    public void show() {
        if (activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Exit")
                .setMessage("Do you want to leave the app?")
                .setCancelable(cancelable)
                .setPositiveButton("Exit", (d, which) -> {
                    if (listener != null) {
                        listener.onExit();
                    }
                })
                .setNegativeButton("Cancel", (d, which) -> d.dismiss())
                .show();
    }

    /** Shows the dialog only when its ad was loaded; the stand-in has no ad, so it returns false. */
    public boolean showIfLoaded() {
        return false;
    }

    public static class Builder {
        private final Activity activity;
        private final OnExitListener listener;
        private boolean cancelable = true;

        public Builder(Activity activity, String adUnitId, OnExitListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        /** Premium only hides the ad, which the stand-in does not have. */
        public Builder setPremium(boolean premium) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ExitDialog build() {
            return new ExitDialog(this);
        }
    }
}
