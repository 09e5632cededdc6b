/*
 * Base for main-screen tests. loadMain launches on the IP location, keeps activity and main, and
 * waits until the hourly and daily tabs have rows, so every other helper needs it called first.
 * The action helpers click or press back and then pump, letting the app's queued work settle
 * before a test reads views or prefs.
 */
package com.dallavan.weather.ui;

import android.appwidget.AppWidgetManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.weather.AppTestBase;
import com.dallavan.weather.widget.BaseWidget;
import com.weather.nabilbnh.R;

import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

/** The main screen loaded from the weather server stand-in, and the user's taps. */
public abstract class MainScreen extends AppTestBase {
    protected MainActivity activity;
    protected MainFragment main;

    protected void loadMain() {
        activity = launchOnIpLocation();
        main = (MainFragment) top();
        // Tab 2 is checked for null first because the tabs can be absent while the screen is still
        // building. rows() reads adapter item counts, not laid-out children.
        pump(() -> main.getTabFragment(2) != null
                && rows(main.getTabFragment(1), R.id.rv_hourly) > 0 && rows(main.getTabFragment(2), R.id.rv_daily) > 0);
        // Activities started during launch are dropped, so a later getNextStartedActivity check
        // sees only what the test's own taps start.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Robolectric hands an explicit broadcast to every receiver of its action; unregistering the
     * other providers makes the app's explicit widget updates reach only this one, as on a device.
     */
    protected int placeWidget(Class<? extends BaseWidget> provider, int layout) {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof BaseWidget && wrapper.getBroadcastReceiver().getClass() != provider) {
                app.unregisterReceiver(wrapper.getBroadcastReceiver());
            }
        }
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout);
    }

    protected View widgetView(int widget) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
    }

    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    protected void click(View view) {
        view.performClick();
        pump(() -> true);
    }

    protected void nav(int item) {
        click(activity.findViewById(item));
    }

    protected void back() {
        activity.onBackPressed();
        pump(() -> true);
    }

    /**
     * position indexes the children of the switch group, and that child is clicked as a tap would.
     */
    protected void toggle(Fragment fragment, int switchId, int position) {
        click(((ViewGroup) view(fragment, switchId)).getChildAt(position));
    }

    protected static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    protected static String text(Fragment fragment, int id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    private static int rows(Fragment fragment, int id) {
        return ((RecyclerView) view(fragment, id)).getAdapter().getItemCount();
    }
}
