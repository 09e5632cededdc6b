/*
 * Shows the built-in wallpapers in a three-column grid, plus a button that opens the system image
 * picker. Tapping a tile, or successfully copying a picked image, goes through selectWallpaper.
 * selectWallpaper saves the number the wallpaper screens read, tells the listener and closes the
 * dialog.
 */
package com.dallavan.weather.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.WeatherUtils;
import com.weather.nabilbnh.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick one of the 14 wallpapers, or an image of their own (stored as -1), saved as
 * "wallpaper_number".
 */
public class ChangeWallpaperDialog extends DialogFragment {
    /**
     * Ties the picker's result back to onActivityResult here.
     */
    private static final int REQUEST_PICK_IMAGE = 31;

    /**
     * Held only in this instance, not in the fragment arguments, so a dialog recreated by the
     * system has none; selectWallpaper checks for null.
     */
    private OnWallpaperSelectedListener listener;

    public static ChangeWallpaperDialog newInstance(OnWallpaperSelectedListener listener) {
        ChangeWallpaperDialog dialog = new ChangeWallpaperDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_change_wallpaper, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.rv_wallpaper);
        // A grid position equals the wallpaper number, so position 4 shows and selects
        // WALLPAPER_RES_IDS[4].
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper, parent, false);
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                ((ImageView) holder.itemView).setImageResource(WallpaperFragment.WALLPAPER_RES_IDS[position]);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, since the bound one may be stale;
                        // NO_POSITION means the item is leaving the list.
                        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            selectWallpaper(holder.getAdapterPosition());
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return WallpaperFragment.WALLPAPER_RES_IDS.length;
            }
        });

        view.findViewById(R.id.layout_pick_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the content view is set, which DialogFragment
        // does after onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void selectWallpaper(int wallpaperNumber) {
        // Saved before the listener call, so a listener that reads the preference already sees the
        // new number.
        AppPrefs.getInstance().setInt("wallpaper_number", wallpaperNumber);
        if (listener != null) {
            listener.onWallpaperSelected(wallpaperNumber);
        }
        dismiss();
    }

    /**
     * Copies the picked image into the app's files, where WeatherUtils.loadCustomWallpaper reads it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled picker or an empty result leave the current wallpaper
        // unchanged.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        // Always the same file, so each new pick overwrites the previous image.
        File file = new File(requireContext().getFilesDir(), WeatherUtils.CUSTOM_WALLPAPER_FILE);
        // Try-with-resources closes both streams; openInputStream can return null, which the
        // NullPointerException catch covers.
        try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            // A failed copy returns without selecting -1, so the saved wallpaper number stays as
            // it was.
            return;
        }
        selectWallpaper(-1);
    }

    public interface OnWallpaperSelectedListener {
        void onWallpaperSelected(int wallpaperNumber);
    }
}

