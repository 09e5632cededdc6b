/*
 * Binds eight fixed items, each a preview image and a name read from two arrays at the same index.
 * The tapped position goes to the listener, which decides what each position opens.
 */
package com.dallavan.weather.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.nabilbnh.R;

/**
 * The widget styles in WidgetListFragment's order (positions 0 to 6), then the other app at
 * position 7.
 */
public class WidgetListAdapter extends RecyclerView.Adapter<WidgetListAdapter.ViewHolder> {
    /**
     * Parallel to NAMES: entry i of each array describes the same item, so adding or reordering
     * items must change both arrays alike.
     */
    private static final int[] PREVIEWS = {
            R.drawable.preview_widget_4x1,
            R.drawable.preview_widget_4x2,
            R.drawable.preview_widget_hourly,
            R.drawable.preview_widget_daily,
            R.drawable.preview_widget_4x4,
            R.drawable.preview_widget_bg2,
            R.drawable.preview_widget_bg1,
            R.drawable.preview_other_app
    };
    /**
     * Must be at least as long as PREVIEWS, since getItemCount counts PREVIEWS and binding indexes
     * both arrays.
     */
    private static final int[] NAMES = {
            R.string.own_widget_4x1,
            R.string.own_widget_4x2,
            R.string.own_widget_hourly,
            R.string.own_widget_daily,
            R.string.own_widget_4x4,
            R.string.own_widget_bg2,
            R.string.own_widget_bg1,
            R.string.own_other_app
    };

    private Context context;
    /**
     * Called without a null check, so it must be supplied.
     */
    private OnWidgetListClickListener listener;

    public WidgetListAdapter(Context context, OnWidgetListClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the adapter's context rather than the parent's.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_widget, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.ivPreview.setImageResource(PREVIEWS[position]);
        holder.textName.setText(NAMES[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time; a row being removed reports NO_POSITION and
                // is ignored.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onWidgetSelected(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Eight items, the length of PREVIEWS.
        return PREVIEWS.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPreview;
        TextView textName;

        ViewHolder(View view) {
            super(view);
            // The item_widget layout must contain both ids, or the fields stay null and binding
            // fails.
            ivPreview = view.findViewById(R.id.iv_widget_preview);
            textName = view.findViewById(R.id.text_widget_name);
        }
    }

    public interface OnWidgetListClickListener {
        /**
         * Receives 0 to 7, the same index used for PREVIEWS and NAMES.
         */
        void onWidgetSelected(int position);
    }
}
