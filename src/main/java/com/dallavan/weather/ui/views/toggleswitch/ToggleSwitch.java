/*
 * Keeps one toggle checked among the children of the container supplied by BaseToggleSwitch and
 * hides the separators next to it. A tap reaches onPositionSelected, which goes through
 * setCheckedTogglePosition into selectPosition. That method does all the work and records the
 * position in checkedTogglePosition, the state isPositionChecked reads.
 */
package com.dallavan.weather.ui.views.toggleswitch;

import android.content.Context;
import android.util.AttributeSet;

public class ToggleSwitch extends BaseToggleSwitch {
    private int checkedTogglePosition;

    public ToggleSwitch(Context context) {
        this(context, null);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCheckedTogglePosition() {
        return checkedTogglePosition;
    }
    @Override
    protected void onPositionSelected(int position) {
        setCheckedTogglePosition(position);
    }
    public void setCheckedTogglePosition(int position){
        selectPosition(position,true);
    }
    /**
     * Everything is unchecked before the new toggle is checked. The field is written before the
     * listener fires, so a listener calling getCheckedTogglePosition sees the new value.
     */
    public void selectPosition(int position, boolean callListener){
        uncheckAll();
        checkToggle(position);
        setSeparatorVisibility(position);
        checkedTogglePosition = position;
        if (callListener)
            notifyCheckedChanged(position);
    }

    private void setSeparatorVisibility(int checkedTogglePosition){
        // Separators on both sides of the checked toggle are hidden
        for (int i = 0; i < getToggleSwitchesContainer().getChildCount() - 1; i ++){
            ToggleSeparator toggleSeparator = new ToggleSeparator(getToggleSwitchesContainer().getChildAt(i));
            // With position 2, children 1 and 2 get hidden separators and all others show theirs;
            // the last child is never visited.
            if (i == checkedTogglePosition || i == checkedTogglePosition - 1)
                toggleSeparator.hideSeparator();
            else
                toggleSeparator.showSeparator();
        }
    }

    @Override
    protected void resetPosition() {
        super.resetPosition();
        setCheckedTogglePosition(0);
    }

    @Override
    protected boolean isPositionChecked(int position) {
        return checkedTogglePosition == position;
    }
}
