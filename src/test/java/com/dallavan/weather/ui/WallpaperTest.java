/*
 * Checks the wallpaper picker. Choosing a built-in picture must change the background of the main
 * screen, the navigation drawer, the daily detail dialog, the background widget and the foreground
 * notification. Choosing an image from the device must change the main screen and drawer
 * backgrounds, scaled to the display height. The picker is found by its tag under the main
 * fragment. Image checks compare the resource id each drawable was created from, read through
 * Robolectric shadows.
 */
package com.dallavan.weather.ui;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dallavan.weather.widget.WeatherWidgetBg1;
import com.weather.nabilbnh.R;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WallpaperTest extends MainScreen {
    @Test
    public void pickedWallpaperShowsOnScreensDialogsWidgetAndNotification() {
        // Notifications are turned on before launch so that the service posts the foreground
        // notification checked at the end.
        prefs.setBoolean("enable_notification", true);
        int widget = placeWidget(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1);
        loadMain();
        RecyclerView list = openPicker().getView().findViewById(R.id.rv_wallpaper);
        // The list has 14 entries. Clicking position 4 must save 4 and show wallpaper4, so the
        // adapter position, the saved number and the drawable all line up.
        assertEquals(14, list.getAdapter().getItemCount());
        click(list.findViewHolderForAdapterPosition(4).itemView);
        assertEquals(4, prefs.getInt("wallpaper_number", 0));
        assertEquals(R.drawable.wallpaper4, resId(view(main, R.id.iv_wallpaper)));
        assertEquals(R.drawable.wallpaper4, resId(view(main, R.id.iv_nav_wallpaper)));

        Fragment daily = main.getTabFragment(2);
        click(((RecyclerView) view(daily, R.id.rv_daily)).findViewHolderForAdapterPosition(0).itemView);
        Fragment detail = daily.getChildFragmentManager().findFragmentByTag("DialogDailyDetail");
        assertEquals(R.drawable.wallpaper4, resId(view(detail, R.id.iv_wallpaper)));

        // The next refresh redraws the background widget and the notification.
        activity.refreshWeather();
        // The widget and notification are redrawn only after the refresh finishes, so the test
        // polls until both show wallpaper4 in the same pass.
        pump(() -> resId(widgetView(widget).findViewById(R.id.widget_background)) == R.drawable.wallpaper4
                && resId(notificationView().findViewById(R.id.iv_background)) == R.drawable.wallpaper4);
    }

    @Test
    public void ownImageIsCopiedAndShownScaledToTheScreenHeight() throws Exception {
        loadMain();
        Fragment picker = openPicker();
        click(view(picker, R.id.layout_pick_image));
        // Clicking the pick entry starts a GET_CONTENT request; it does not change the wallpaper
        // by itself.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A cancelled result must leave the saved wallpaper number at its default of 0.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(0, prefs.getInt("wallpaper_number", 0));
        click(view(picker, R.id.layout_pick_image));

        File png = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The image is 40x20, twice as wide as it is tall, so after scaling to the screen
            // height its width must be twice that height.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        pump(() -> true);
        // -1 is what is saved after a device image, which sets it apart from the built-in picture
        // numbers such as the 4 above.
        assertEquals(-1, prefs.getInt("wallpaper_number", 0));
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // Both the main and drawer images scale to the display height and keep the 2:1 ratio, e.g.
        // a display 1920 pixels high gives a bitmap 3840 wide and 1920 high.
        for (int id : new int[]{R.id.iv_wallpaper, R.id.iv_nav_wallpaper}) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) view(main, id)).getDrawable()).getBitmap();
            assertEquals(height, shown.getHeight());
            assertEquals(2 * height, shown.getWidth());
        }
    }

    private Fragment openPicker() {
        nav(R.id.nav_change_wallpaper);
        return main.getChildFragmentManager().findFragmentByTag("DialogChangeWallpaper");
    }

    /**
     * Applies the last foreground notification's RemoteViews into a throwaway FrameLayout so its
     * image views can be inspected like normal views.
     */
    private View notificationView() {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /**
     * Returns the resource id the image view's drawable was created from; this is meaningful only
     * for drawables loaded from resources.
     */
    private static int resId(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
