/*
 * Builds its toggles as children of getToggleSwitchesContainer, which is the view itself unless a
 * subclass overrides it; every method reaches the toggles through that container by index. A click
 * on toggle i calls the subclass's onPositionSelected(i). Subclasses then use uncheckAll,
 * checkToggle and notifyCheckedChanged to paint the state and tell the listener. Checked toggles
 * are blue with white text; unchecked ones are grey with dark text.
 */
package com.dallavan.weather.ui.views.toggleswitch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of toggles, one per label. Each toggle is a horizontal LinearLayout holding the label and
 * a 1dp separator; the labels come from android:entries or setLabels. Subclasses decide which
 * toggles are checked.
 */
public abstract class BaseToggleSwitch extends LinearLayout {
    private static final int CHECKED_BACKGROUND = Color.parseColor("#1E88E5");
    private static final int CHECKED_TEXT = Color.WHITE;
    private static final int UNCHECKED_BACKGROUND = Color.parseColor("#E0E0E0");
    private static final int UNCHECKED_TEXT = Color.parseColor("#333333");
    private static final int SEPARATOR = Color.parseColor("#9E9E9E");

    private OnToggleSwitchChangeListener listener;
    /**
     * The default of 12 by 6 dp is converted with the display density when the view is built.
     */
    private int[] togglePadding = {dp(12), dp(6), dp(12), dp(6)};

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (attrs != null) {
            // Only android:entries is requested, so index 0 of the returned array is that
            // attribute; recycle frees the TypedArray right after.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
            CharSequence[] entries = a.getTextArray(0);
            a.recycle();
            if (entries != null) {
                ArrayList<String> labels = new ArrayList<>();
                for (CharSequence entry : entries) {
                    labels.add(entry.toString());
                }
                setLabels(labels);
            }
        }
    }

    public void setLabels(ArrayList<String> labels) {
        LinearLayout container = getToggleSwitchesContainer();
        // Replacing the labels drops the old toggles together with their checked colours.
        container.removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            LinearLayout toggle = new LinearLayout(getContext());
            toggle.setOrientation(HORIZONTAL);

            TextView label = new TextView(getContext());
            label.setText(labels.get(i));
            label.setGravity(Gravity.CENTER);
            label.setPadding(togglePadding[0], togglePadding[1], togglePadding[2], togglePadding[3]);
            toggle.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            View separator = new View(getContext());
            separator.setBackgroundColor(SEPARATOR);
            // The last toggle's separator is hidden so no line trails the row.
            separator.setVisibility(i == labels.size() - 1 ? GONE : VISIBLE);
            toggle.addView(separator, new LayoutParams(dp(1), LayoutParams.MATCH_PARENT));

            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            toggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPositionSelected(position);
                }
            });
            container.addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // New toggles start unchecked, then resetPosition lets a subclass reset its own selection.
        uncheckAll();
        resetPosition();
    }

    /**
     * Padding of every label, in dp.
     */
    public void setTogglePadding(int left, int top, int right, int bottom) {
        // Stored so labels added later by setLabels get the same padding.
        togglePadding = new int[]{dp(left), dp(top), dp(right), dp(bottom)};
        LinearLayout container = getToggleSwitchesContainer();
        for (int i = 0; i < container.getChildCount(); i++) {
            getLabel(i).setPadding(togglePadding[0], togglePadding[1], togglePadding[2], togglePadding[3]);
        }
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    protected LinearLayout getToggleSwitchesContainer() {
        return this;
    }

    protected void uncheckAll() {
        for (int i = 0; i < getToggleSwitchesContainer().getChildCount(); i++) {
            setToggleColors(i, UNCHECKED_BACKGROUND, UNCHECKED_TEXT);
        }
    }

    protected void checkToggle(int position) {
        // Out-of-range positions, including -1, are ignored.
        if (position >= 0 && position < getToggleSwitchesContainer().getChildCount()) {
            setToggleColors(position, CHECKED_BACKGROUND, CHECKED_TEXT);
        }
    }

    protected void notifyCheckedChanged(int position) {
        if (listener != null) {
            // The checked flag comes from the subclass, so it must already hold the new state when
            // this is called.
            listener.onToggleSwitchChanged(position, isPositionChecked(position));
        }
    }

    /**
     * An empty hook, run after setLabels rebuilds the toggles.
     */
    protected void resetPosition() {
    }

    protected abstract void onPositionSelected(int position);

    protected abstract boolean isPositionChecked(int position);

    private void setToggleColors(int position, int background, int text) {
        getToggleSwitchesContainer().getChildAt(position).setBackgroundColor(background);
        getLabel(position).setTextColor(text);
    }

    private TextView getLabel(int position) {
        // Relies on each toggle's first child being its label TextView, as setLabels builds it.
        return (TextView) ((LinearLayout) getToggleSwitchesContainer().getChildAt(position)).getChildAt(0);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 1 dp at density 1.5 gives 1.5 + 0.5 = 2 px, while 6 dp
        // gives 9.5, truncated to 9.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChanged(int position, boolean isChecked);
    }
}
