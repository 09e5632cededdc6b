/*
 * Shows four notification style previews, marks the selected one with a check and reports taps to
 * the listener. The check starts from saved preferences. It moves only when the caller passes a
 * new position to setSelectedPosition; a tap alone does not move it.
 */
package com.dallavan.weather.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallavan.weather.util.AppPrefs;
import com.weather.nabilbnh.R;

import java.util.Arrays;
import java.util.List;

/**
 * The four notification styles of "notification_position"; the one in use, if the notification
 * is on, carries a check mark.
 */
public class WidgetPreviewAdapter extends RecyclerView.Adapter<WidgetPreviewAdapter.ViewHolder> {
    /**
     * A fixed-size list from Arrays.asList; getPreviewImages hands out this same list, so index i
     * there matches row i here.
     */
    private final List<Integer> previewImages = Arrays.asList(
            R.drawable.preview_notification_1,
            R.drawable.preview_notification_2,
            R.drawable.preview_notification_3,
            R.drawable.preview_notification_4);

    private Context context;
    private OnPreviewClickListener listener;
    /**
     * -1 matches no row, so no check shows.
     */
    private int selectedPosition;

    public WidgetPreviewAdapter(Context context, OnPreviewClickListener listener) {
        this.context = context;
        this.listener = listener;
        AppPrefs prefs = AppPrefs.getInstance();
        // With notifications on, the saved style index is checked (default 0); with them off the
        // value is -1. For example, notifications on with position 2 checks the third preview.
        selectedPosition = prefs.getBoolean(AppPrefs.ENABLE_NOTIFICATION, false)
                ? prefs.getInt(AppPrefs.NOTIFICATION_POSITION, 0) : -1;
    }

    public List<Integer> getPreviewImages() {
        return previewImages;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every row, so the old check disappears and the new one appears.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notification_style, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.ivPreview.setImageResource(previewImages.get(position));
        // Only the row equal to selectedPosition shows the check; GONE frees that space on the
        // other rows.
        holder.ivCheck.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Reports the index without changing selectedPosition; the listener decides
                    // whether to call setSelectedPosition.
                    listener.onPreviewSelected(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return previewImages.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPreview;
        ImageView ivCheck;

        ViewHolder(View view) {
            super(view);
            ivPreview = view.findViewById(R.id.iv_style_preview);
            ivCheck = view.findViewById(R.id.iv_style_check);
        }
    }

    public interface OnPreviewClickListener {
        void onPreviewSelected(int index);
    }
}
