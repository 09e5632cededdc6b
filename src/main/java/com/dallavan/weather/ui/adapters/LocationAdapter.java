/*
 * Lists saved locations, each row showing a name, an icon and an overflow button, and routes user
 * actions to an OnLocationActionListener. The default location is read from AppPrefs as a list
 * position. It is compared with each row's position when binding, to show a home icon, and when
 * opening the overflow menu, to hide the set-default entry. With hideActions true, rows show no
 * home icon and no overflow button, so only row selection remains.
 */
package com.dallavan.weather.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.weather.util.AppPrefs;
import com.bstech.weatherlib.models.LocationModel;
import com.weather.nabilbnh.R;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {
    private Context context;
    private List<LocationModel> locations;
    private OnLocationActionListener listener;
    /**
     * Fixed per adapter. Binding only hides btnMore and never restores it, which stays consistent
     * because this value never changes.
     */
    private boolean hideActions;
    
    
    public LocationAdapter(Context context, List<LocationModel> locations, OnLocationActionListener listener, boolean hideActions) {
        this.context = context;
        this.locations = locations;
        this.listener = listener;
        this.hideActions = hideActions;
    }
    
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.item_location, parent, false);
        return new ViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull LocationAdapter.ViewHolder holder, int position) {
        LocationModel location = locations.get(position);
        // The default is stored as a list position, with -1 meaning none.
        int defaultPosition = AppPrefs.getInstance().getInt("default_location_position", -1);
        
        // With a stored value of 2, only the row at position 2 gets the home icon, and only when
        // actions are shown; with -1, no row matches.
        if (defaultPosition == position && !hideActions) {
            holder.ivLocation.setImageResource(R.drawable.ic_home);
        } else {
            holder.ivLocation.setImageResource(R.drawable.ic_location);
        }
        
        // A null name clears the text, so a recycled row does not keep the last item's name.
        if (location.name != null) {
            holder.textLocation.setText(location.name);
        } else {
            holder.textLocation.setText("");
        }
        
        if (hideActions) {
            holder.btnMore.setVisibility(View.GONE);
        }
        
        holder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken when the button is tapped and then fixed inside the menu,
                // so a list change while the menu is open leaves the menu acting on the old
                // position.
                showMoreMenu(v, holder.getAdapterPosition());
            }
        });
        
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection reports the live adapter position at tap time.
                listener.onLocationSelected(holder.getAdapterPosition());
            }
        });
    }
    
    private void showMoreMenu(View view, int position) {
        // Read again when the menu opens, so a default changed since binding is reflected.
        int defaultPosition = AppPrefs.getInstance().getInt("default_location_position", -1);
        
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.inflate(R.menu.menu_location_more);
        // Hides set-default for the row that is already the default. This check ignores
        // hideActions, but with hideActions the button is gone anyway.
        if (defaultPosition == position) {
            popupMenu.getMenu().findItem(R.id.action_set_default).setVisible(false);
        }
        
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Each action passes the position captured when the menu opened; ids other than
                // the two handled do nothing.
                switch (menuItem.getItemId()) {
                    case R.id.action_delete:
                        listener.onLocationDelete(position);
                        break;
                    case R.id.action_set_default:
                        listener.onSetDefault(position);
                        break;
                }
                
                return false;
            }
        });
        
        popupMenu.show();
    }
    
    @Override
    public int getItemCount() {
        return locations.size();
    }
    
    public class ViewHolder extends RecyclerView.ViewHolder {
        
        @BindView(R.id.iv_location)
        ImageView ivLocation;
        
        @BindView(R.id.text_location)
        TextView textLocation;
        
        @BindView(R.id.btn_more)
        View btnMore;
        
        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
    
    public interface OnLocationActionListener {
        
        void onLocationSelected(int position);
        
        void onLocationDelete(int position);
        
        void onSetDefault(int position);
    }
}
