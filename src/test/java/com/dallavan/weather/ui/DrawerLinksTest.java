/*
 * Opens the main screen through MainScreen's loadMain, clicks each drawer item with click, and
 * checks the intent of the activity that item starts. The last check installs the other app so the
 * more-apps item shows a dialog instead.
 */
package com.dallavan.weather.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;

import com.weather.nabilbnh.R;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DrawerLinksTest extends MainScreen {
    private static final String OTHER_APP = "com.bsoftstudio.airforce";

    @Test
    public void drawerLinksRateShareMailAndMoreApps() {
        loadMain();
        Intent rate = clickFor(R.id.nav_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());

        // Share is wrapped in a chooser, which carries the real intent in EXTRA_INTENT.
        Intent share = clickFor(R.id.nav_share_app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + app.getPackageName()));

        Intent mail = clickFor(R.id.nav_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@weatherapp.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(app.getString(R.string.app_name)));

        assertEquals("market://details?id=" + OTHER_APP, clickFor(R.id.nav_more_app).getDataString());
        PackageInfo other = new PackageInfo(); // installed: its list instead
        other.packageName = OTHER_APP;
        shadowOf(app.getPackageManager()).installPackage(other);
        // No activity starts then: getNextStartedActivity gives null.
        assertNull(clickFor(R.id.nav_more_app));
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("more_apps")).getDialog().isShowing());
    }

    private Intent clickFor(int navItem) {
        click(activity.findViewById(navItem));
        // Takes the intent off the recorded queue, so each click is read once; null when nothing
        // started.
        return shadowOf(app).getNextStartedActivity();
    }
}
