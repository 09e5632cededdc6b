/*
 * Shows the unit toggles as a child SetupUnitValueFragment over the wallpaper. The screen is left
 * either by the toolbar back arrow or by the child's next step. Both paths run closeFragment,
 * which notifies the listener and then pops this screen.
 */
package com.dallavan.weather.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weather.nabilbnh.R;

/**
 * Unit settings opened from the drawer: the setup screen's toggles (SetupUnitValueFragment) under
 * a toolbar; the listener is told when the screen closes, so the units are redrawn.
 */
public class UnitSettingFragment extends WallpaperFragment {

    /**
     * Set only by newInstance; when it is null, closing still works but nobody is told.
     */
    private OnUnitChangedListener listener;

    public static UnitSettingFragment newInstance(OnUnitChangedListener listener) {
        UnitSettingFragment fragment = new UnitSettingFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unit_setting, container, false);
        // Must be set before applyWallpaper, which returns early while the view is null.
        wallpaperView = view.findViewById(R.id.iv_wallpaper);
        applyWallpaper();

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        // After recreation the fragment manager restores the child itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.layout_unit_container, SetupUnitValueFragment.newInstance(new SetupUnitValueFragment.OnNextListener() {
                        @Override
                        public void onNext() {
                            closeFragment();
                        }
                    }))
                    .commit();
        }
        return view;
    }

    @Override
    public void closeFragment() {
        // Told before the pop, while this fragment is still attached.
        if (listener != null) {
            listener.onUnitsChanged();
        }
        // The base class pops the activity's back stack, which removes this screen.
        super.closeFragment();
    }

    public interface OnUnitChangedListener {
        void onUnitsChanged();
    }
}
