/*
 * Drives one full launch with AppTestBase's helpers and reports what the user would see. The unit
 * setup is passed with its defaults when it is due, and the location permission is refused. The
 * looper is pumped until the Today values and the Daily list exist, then the location, each tab's
 * texts and a screenshot are written out.
 */
package com.dallavan.weather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dallavan.weather.ui.MainActivity;
import com.weather.nabilbnh.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches MainActivity against the weather server stand-in, lets it
 * load, prints what the main screen shows and writes target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        MainActivity activity = launch().get();
        // The flag stays true while the unit setup screen is due; pastFirstLaunch is what clears
        // it.
        if (prefs.getBoolean("setup_unit_value", false)) {
            System.out.println("First launch, unit setup: " + texts(activity.findViewById(R.id.layout_main)));
            activity.findViewById(R.id.btn_next).performClick();
            pump(() -> true);
        }
        answerPermission(false);
        pump(() -> text(activity, R.id.text_temperature).length() > 0
                && activity.findViewById(R.id.rv_daily) != null);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        String[] tabs = {"Today", "Hourly", "Daily"};
        System.out.println("Location: " + text(activity, R.id.text_location));
        // Pages are taken by child position, so the labels hold only while the pager's children
        // sit in tab order.
        for (int i = 0; i < tabs.length; i++) {
            View page = pager.getChildAt(i);
            System.out.println(tabs[i] + ": " + texts(page));
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes draw() paint real pixels; at xhdpi (2 px per dp) the 360×720
        // dp screen gives a bitmap of about 720×1440.
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
