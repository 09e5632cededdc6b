package com.dallavan.weather.ui;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.WeatherUtils;
import com.weather.nabilbnh.R;

/**
 * Base of the screens pushed over MainFragment: they show the chosen wallpaper behind their
 * content and close by popping the back stack (MainActivity calls closeFragment on back).
 */
public class WallpaperFragment extends Fragment {
    protected AppPrefs preferences;
    protected ImageView wallpaperView;

    /** The built-in wallpapers, by "wallpaper_number"; ChangeWallpaperDialog offers them. */
    static final int[] WALLPAPER_RES_IDS =
            {R.drawable.wallpaper0, R.drawable.wallpaper1, R.drawable.wallpaper2, R.drawable.wallpaper3,
                    R.drawable.wallpaper4, R.drawable.wallpaper5, R.drawable.wallpaper6, R.drawable.wallpaper7,
                    R.drawable.wallpaper8, R.drawable.wallpaper9, R.drawable.wallpaper10, R.drawable.wallpaper11,
                    R.drawable.wallpaper12, R.drawable.wallpaper13};

    /**
     * Shows "wallpaper_number" in wallpaperView: -1 is the picked image, 0..13 the built-in ones.
     */
    public void applyWallpaper() {
        if (wallpaperView == null) {
            return;
        }
        // The default of 0 shows the first built-in wallpaper when none was chosen.
        int wallpaperNumber = AppPrefs.getInstance().getInt("wallpaper_number", 0);
        if (wallpaperNumber < 0) {
            // Negative values other than -1 leave the view as it is, as does a missing picked
            // image.
            if (wallpaperNumber == -1) {
                Bitmap bitmap = WeatherUtils.loadCustomWallpaper(getContext());
                if (bitmap != null) {
                    wallpaperView.setImageBitmap(bitmap);
                }
            }
        } else {
            // Stored values must stay within 0..13; ChangeWallpaperDialog only saves positions
            // from this array.
            wallpaperView.setImageResource(WALLPAPER_RES_IDS[wallpaperNumber]);
        }
    }

    public void closeFragment() {
        // Does nothing once detached; the pop itself is asynchronous.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
