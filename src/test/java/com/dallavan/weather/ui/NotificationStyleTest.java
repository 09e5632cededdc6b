/*
 * Picks the fourth notification style on the widgets screen and follows it from preview to
 * foreground notification. The preview's centre pixel must match the style's drawable. Applying
 * closes the sheet and turns the notification on with position 3. The service then posts a
 * notification whose expanded view uses the matching layout with filled hourly rows.
 */
package com.dallavan.weather.ui;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dallavan.weather.AppTestBase;
import com.weather.nabilbnh.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.dallavan.weather.services.WeatherNotificationTest.draw;
import static com.dallavan.weather.services.WeatherNotificationTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes drawing into a Bitmap produce real pixels, which the preview
 * comparison needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationStyleTest extends AppTestBase {
    @Test
    public void applyingTheHourlyStyleStoresItAndShowsItsExpandedRows() {
        MainActivity activity = launchOnIpLocation();
        activity.findViewById(R.id.nav_widgets).performClick();
        pump(() -> true);
        Fragment widgets = activity.getSupportFragmentManager().findFragmentById(R.id.layout_main);
        ((TabLayout) widgets.getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        pump(() -> true);
        // The style list is found by fragment type among the widgets screen's children rather than
        // by tab position.
        RecyclerView styles = widgets.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WidgetNotificationFragment).findFirst().get()
                .getView().findViewById(R.id.rv_widgets);
        // Position 3 is the fourth style, stored as notification_position 3 and matched by
        // preview_notification_4 and weather_notification_4_expanded.
        styles.findViewHolderForAdapterPosition(3).itemView.performClick();

        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        ImageView preview = sheet.findViewById(R.id.image_view);
        pump(() -> preview.getDrawable() != null);
        Bitmap shown = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(shown));
        Bitmap style = BitmapFactory.decodeResource(activity.getResources(), R.drawable.preview_notification_4);
        // Centre pixels are taken at half the width and height of each bitmap separately, so the
        // preview and the resource may differ in size.
        assertEquals(style.getPixel(style.getWidth() / 2, style.getHeight() / 2),
                shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        sheet.findViewById(R.id.btn_apply).performClick();
        // Waits for the service to exist and post its foreground notification before the sheet and
        // prefs are checked.
        pump(() -> service != null && shadowOf(service.get()).getLastForegroundNotification() != null);

        assertFalse(sheet.isShowing());
        assertTrue(prefs.getBoolean("enable_notification", false));
        assertEquals(3, prefs.getInt("notification_position", 0));
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(R.layout.weather_notification_4_expanded, notification.bigContentView.getLayoutId());
        View expanded = draw(app, notification.bigContentView);
        assertFalse(textOf(expanded, R.id.text_hourly_5).isEmpty());
        assertEquals(View.VISIBLE, styles.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.iv_style_check).getVisibility());
    }
}
