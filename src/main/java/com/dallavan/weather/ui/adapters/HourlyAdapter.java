/*
 * Shows hourly forecasts in a RecyclerView using three row layouts, chosen by position and data.
 * The first item is a current-hour card, items flagged isNewDay are hour rows with a date header,
 * and all others are plain hour rows. getItemViewType picks the type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills the holder after checking its class. Times are
 * rendered in timeZoneId with the pattern from WeatherUtils, and taps on hour rows report the live
 * adapter position to the listener.
 */
package com.dallavan.weather.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.weather.util.UnitFormatter;
import com.dallavan.weather.util.WeatherUtils;
import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.HourlyForecast;
import com.weather.nabilbnh.R;

import java.util.List;
import java.util.TimeZone;

public class HourlyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids; their values only need to be distinct from one another.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    private static final int VIEW_TYPE_CURRENT = 3;
    
    private Context context;
    private List<HourlyForecast> hourlyList;
    private String timeZoneId;
    private HourlyAdapter.OnHourClickListener listener;
    
    public HourlyAdapter(Context context, List<HourlyForecast> hourlyList, HourlyAdapter.OnHourClickListener listener) {
        this.context = context;
        this.hourlyList = hourlyList;
        this.timeZoneId = TimeZone.getDefault().getID();
        this.listener = listener;
    }
    
    /**
     * Does not notify the adapter, so visible rows keep their old times until they are rebound.
     */
    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.item_hourly_header, parent, false);
            // Header rows reuse HourlyViewHolder; the extra flag makes it also look up the header
            // TextView, which plain rows lack.
            return new HourlyAdapter.HourlyViewHolder(view, true);
        } else if (viewType == VIEW_TYPE_CURRENT) {
            View view = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.item_current_hour, parent, false);
            return new HourlyAdapter.CurHourViewHolder(view);
        }
        
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.item_hourly, parent, false);
        return new HourlyAdapter.HourlyViewHolder(view);
    }
    
    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the current-hour card, even when its item is marked isNewDay, so
        // that item never gets a date header.
        if (position == 0) {
            return VIEW_TYPE_CURRENT;
        }
        if (hourlyList.get(position).isNewDay) {
            return VIEW_TYPE_HEADER;
        }
        return VIEW_TYPE_ITEM;
    }
    
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HourlyForecast hourly = hourlyList.get(position);
        // Fetched on every bind and shared by both holder kinds, so the current card and the hour
        // rows show the same time style.
        String timeFormat = WeatherUtils.getTimeFormatPattern();
        
        if (holder instanceof HourlyAdapter.HourlyViewHolder) {
            HourlyAdapter.HourlyViewHolder hourlyHolder = (HourlyAdapter.HourlyViewHolder) holder;
            // Only header holders have headerText set. isNewDay here matches the header view type
            // because position 0, the only exception, never reaches this branch.
            if (hourly.isNewDay) {
                String date = WeatherRepository.formatTime(timeZoneId, hourly.time, "EEEE, MMMM dd");
                hourlyHolder.headerText.setText(date);
            }
            
            String time = WeatherRepository.formatTime(timeZoneId, hourly.time, timeFormat);
            hourlyHolder.textTime.setText(time);
            hourlyHolder.iconWeather.setImageResource(WeatherRepository.getWeatherIcon(context, hourly.iconCode, false));
            hourlyHolder.textTemp.setText(UnitFormatter.toUserTemperature(hourly.temperature) + "°");
            hourlyHolder.textPrecipitation.setText(UnitFormatter.formatPrecipitation(hourly.precipitation));
            hourlyHolder.textVisibility.setText(UnitFormatter.formatDistance(hourly.visibility));
            hourlyHolder.itemHour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at tap time so it stays correct if items shift; it may be
                    // NO_POSITION while an update is pending.
                    listener.onHourClick(holder.getAdapterPosition());
                }
            });
            
        } else if (holder instanceof HourlyAdapter.CurHourViewHolder) {
            HourlyAdapter.CurHourViewHolder curHolder = (HourlyAdapter.CurHourViewHolder) holder;
            curHolder.iconWeather.setImageResource(WeatherRepository.getWeatherIcon(context, hourly.iconCode, false));
            curHolder.textTemp.setText(UnitFormatter.toUserTemperature(hourly.temperature) + "°");
            curHolder.textWeather.setText(hourly.description);
            
            // The current card appends a day, month and four-digit year to the hour pattern, so it
            // shows the time followed by the full date.
            String date = WeatherRepository.formatTime(timeZoneId, hourly.time, timeFormat + " dd/MM/yyyy");
            curHolder.textTime.setText(date);
        }
    }
    
    @Override
    public int getItemCount() {
        // Counts every list item, including the first one, which is shown as the current card.
        return hourlyList.size();
    }
    
    public class HourlyViewHolder extends RecyclerView.ViewHolder {
        
        @BindView(R.id.item_hour)
        View itemHour;
        
        @BindView(R.id.text_time)
        TextView textTime;
        
        @BindView(R.id.icon_weather)
        ImageView iconWeather;
        
        @BindView(R.id.text_temp)
        TextView textTemp;
        
        @BindView(R.id.text_precipitation)
        TextView textPrecipitation;
        
        @BindView(R.id.text_visibility)
        TextView textVisibility;
        
        /**
         * Not bound by annotation; only the two-argument constructor sets it, for header rows, and
         * it stays null otherwise.
         */
        TextView headerText;
        
        public HourlyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
        
        /**
         * With header true, this also finds text_header after the annotated fields are bound.
         */
        public HourlyViewHolder(View view, boolean header) {
            this(view);
            if (header) {
                headerText = view.findViewById(R.id.text_header);
            }
        }
    }
    
    public class CurHourViewHolder extends RecyclerView.ViewHolder {
        
        @BindView(R.id.text_temp)
        TextView textTemp;
        
        @BindView(R.id.text_weather)
        TextView textWeather;
        
        @BindView(R.id.text_time)
        TextView textTime;
        
        @BindView(R.id.icon_weather)
        ImageView iconWeather;
        
        public CurHourViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
    
    public interface OnHourClickListener {
        
        void onHourClick(int position);
    }
}
