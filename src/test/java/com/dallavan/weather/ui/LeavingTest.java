/*
 * Checks the back key on the main screen. At the root, back raises an exit dialog whose positive
 * button finishes the activity and whose negative button closes it and keeps the activity. A
 * pushed screen is simply popped by back, and back with the drawer open raises no dialog.
 */
package com.dallavan.weather.ui;

import android.content.DialogInterface;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;

import com.weather.nabilbnh.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

public class LeavingTest extends MainScreen {
    @Test
    public void backOnTheMainScreenAsksAndExitCloses() {
        loadMain();
        back();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        click(exit.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesAPushedScreenAndNeverLeavesFromTheDrawerOrOnCancel() {
        loadMain();
        nav(R.id.nav_unit_setting);
        back();
        assertSame(main, top());
        // No dialog appears after popping the unit settings, so back there only closed that
        // screen.
        assertNull(ShadowDialog.getLatestDialog());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is already open when back()
        // runs.
        drawer.openDrawer(GravityCompat.START, false);
        back();
        assertNull(ShadowDialog.getLatestDialog());

        drawer.closeDrawer(GravityCompat.START, false);
        back();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        click(exit.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(exit.isShowing() || activity.isFinishing());
    }
}
