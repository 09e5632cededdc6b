/*
 * Tests the widgets screen, whose grid lists seven widget types and a last entry for another app.
 * When pinning is supported, each of the seven picks must pin one widget of the matching provider.
 * Without pinning, a pick opens a four-page guide that ends back on the widgets tab. The last
 * entry opens the store listing for the other app, or that app itself once it is installed with a
 * launcher activity.
 */
package com.dallavan.weather.ui;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.weather.AppTestBase;
import com.dallavan.weather.widget.WeatherWidget4x1;
import com.dallavan.weather.widget.WeatherWidget4x2;
import com.dallavan.weather.widget.WeatherWidget4x4;
import com.dallavan.weather.widget.WeatherWidgetBg1;
import com.dallavan.weather.widget.WeatherWidgetBg2;
import com.dallavan.weather.widget.WeatherWidgetDaily;
import com.dallavan.weather.widget.WeatherWidgetHourly;
import com.weather.nabilbnh.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen is tall so the whole grid of eight entries is laid out and every view holder that
 * pick asks for exists.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class WidgetListTest extends AppTestBase {
    private static final String OTHER_APP = "com.bsoftstudio.airforce";
    private MainActivity activity;
    private RecyclerView grid;

    private void openWidgetList() {
        pastFirstLaunch();
        activity = launch().get();
        activity.findViewById(R.id.nav_widgets).performClick();
        pump(() -> activity.findViewById(R.id.rv_widgets) != null);
        grid = activity.findViewById(R.id.rv_widgets);
    }

    private void pick(int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        pump(() -> true);
    }

    /**
     * Drains every started activity the shadow has recorded and returns the newest, or null when
     * there is none; calling it only to drain throws the older ones away.
     */
    private Intent lastStartedActivity() {
        Intent last = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    @Test
    public void pickingAWidgetPinsItAndTheLastEntryOpensTheOtherApp() {
        openWidgetList();
        assertEquals(Arrays.asList("Clock 4x1", "Clock 4x2", "Hourly forecast", "Daily forecast", "Weather 4x4",
                "Wallpaper clock 2", "Wallpaper clock 1", "Our other app"), texts(grid));

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        shadowOf(manager).setRequestPinAppWidgetSupported(true);
        // Providers are listed in grid order. pick(i) must pin exactly one widget of providers[i],
        // and the simple name is the message if that fails.
        Class<?>[] providers = {WeatherWidget4x1.class, WeatherWidget4x2.class, WeatherWidgetHourly.class,
                WeatherWidgetDaily.class, WeatherWidget4x4.class, WeatherWidgetBg2.class, WeatherWidgetBg1.class};
        for (int i = 0; i < providers.length; i++) {
            pick(i);
            assertEquals(providers[i].getSimpleName(), 1,
                    manager.getAppWidgetIds(new ComponentName(app, providers[i])).length);
        }

        // The queue is drained first so the check below sees only what pick(7) starts.
        lastStartedActivity();
        pick(7);
        // Without the other app installed, the last entry opens its store listing through a market
        // URI.
        assertEquals("market://details?id=" + OTHER_APP, lastStartedActivity().getDataString());

        // Installs the other app with an activity that answers MAIN/LAUNCHER, so the package
        // manager can resolve a launch intent for it.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = OTHER_APP;
        packages.installPackage(info);
        ComponentName main = new ComponentName(OTHER_APP, OTHER_APP + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        pick(7);
        // With the app present, the same entry now starts that launcher activity instead of the
        // store listing.
        assertEquals(main, lastStartedActivity().getComponent());
    }

    @Test
    public void withoutPinningTheGuideWalksThroughFourSteps() {
        openWidgetList();
        // Pinning support is not turned on in this test, so the pick opens the guide in the main
        // layout.
        pick(0);
        WidgetGuideFragment guide = (WidgetGuideFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.layout_main);
        ViewPager pager = guide.getView().findViewById(R.id.view_pager);
        TextView next = guide.getView().findViewById(R.id.btn_next);
        // The indicator holds one view per guide page, four in all.
        assertEquals(4, ((ViewGroup) guide.getView().findViewById(R.id.indicator)).getChildCount());

        int[] texts = {R.string.widget_step_1, R.string.widget_step_2, R.string.widget_step_3, R.string.widget_step_4};
        int[] pictures = {R.drawable.step_1, R.drawable.step_2, R.drawable.step_3, R.drawable.step_4};
        // Each round checks the current page, its text and picture, and the button label, then
        // clicks the button.
        for (int page = 0; page < 4; page++) {
            assertEquals(page, pager.getCurrentItem());
            // The pager can keep neighbouring pages as children, so the page shown is found by its
            // position rather than by child index.
            View shown = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                // The page's position in the pager (ViewPager.LayoutParams keeps it to itself).
                if ((int) ReflectionHelpers.getField(pager.getChildAt(i).getLayoutParams(), "position") == page) {
                    shown = pager.getChildAt(i);
                }
            }
            assertEquals(app.getString(texts[page]), ((TextView) shown.findViewById(R.id.text_view)).getText().toString());
            ImageView picture = shown.findViewById(R.id.image_view);
            assertEquals(pictures[page], shadowOf(picture.getDrawable()).getCreatedFromResId());
            // Only the last page labels the button "Got it"; clicking it there leaves the guide.
            assertEquals(page == 3 ? "Got it" : "Next", next.getText().toString());
            next.performClick();
        }
        pump(() -> true);
        // After the last click, the guide has been replaced by the widgets tab.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_main) instanceof WidgetsTabFragment);
    }
}
