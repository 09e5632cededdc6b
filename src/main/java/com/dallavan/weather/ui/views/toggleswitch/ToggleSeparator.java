package com.dallavan.weather.ui.views.toggleswitch;

import android.view.View;
import android.view.ViewGroup;

/**
 * The 1dp separator that follows a toggle's label inside the toggle.
 */
public class ToggleSeparator {
    private final View separator;

    public ToggleSeparator(View toggle) {
        // Relies on BaseToggleSwitch's toggle layout, where the separator is child 1, after the
        // label.
        separator = ((ViewGroup) toggle).getChildAt(1);
    }

    public void hideSeparator() {
        // INVISIBLE keeps the 1dp width, so the labels do not shift.
        separator.setVisibility(View.INVISIBLE);
    }

    public void showSeparator() {
        separator.setVisibility(View.VISIBLE);
    }
}
