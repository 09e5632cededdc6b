/*
 * Shows daily forecasts as RecyclerView rows, one row per DailyForecast in the list passed in.
 * Each row gets the date formatted in the adapter's time zone, an icon, a description, and max and
 * min temperatures. The temperatures are converted through UnitFormatter with a degree sign
 * appended. A tap on a row reports the holder's current adapter position to the
 * OnDayClickListener.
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
import com.bstech.weatherlib.data.WeatherRepository;
import com.bstech.weatherlib.models.DailyForecast;
import com.weather.nabilbnh.R;

import java.util.List;
import java.util.TimeZone;

public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.ViewHolder> {

  private Context context;
  /**
   * The list is kept by reference, and item count and binding read it directly, so callers that
   * change it must notify the adapter themselves.
   */
  private List<DailyForecast> dailyList;
  private String timeZoneId;
  private DailyAdapter.OnDayClickListener listener;

  public DailyAdapter(Context context,
      List<DailyForecast> dailyList,
      OnDayClickListener listener) {
    this.context = context;
    this.dailyList = dailyList;
    this.listener = listener;
    // Starts as the device's default zone until setTimeZoneId replaces it; the new zone shows only
    // in rows bound afterwards, since the setter does not notify the adapter.
    this.timeZoneId = TimeZone.getDefault().getID();
  }

  public void setTimeZoneId(String timeZoneId) {
    this.timeZoneId = timeZoneId;
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_daily, parent, false);
    return new ViewHolder(view);
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    DailyForecast forecast = dailyList.get(position);

    // The date text is the forecast time rendered in timeZoneId with a weekday, month and day
    // pattern.
    holder.textDate.setText(WeatherRepository.formatTime(timeZoneId, forecast.time, "EEEE, MMM dd"));

    holder.iconWeather.setImageResource(WeatherRepository.getWeatherIcon(context, forecast.iconCode, false));
    holder.textWeather.setText(forecast.description);

    holder.textTempMax.setText(UnitFormatter.toUserTemperature(forecast.tempMax) + "°");
    holder.textTempMin.setText(UnitFormatter.toUserTemperature(forecast.tempMin) + "°");

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The position is read when the tap happens rather than at bind time, so it follows item
        // moves. It can be RecyclerView.NO_POSITION while a layout update is pending.
        listener.onDayClick(holder.getAdapterPosition());
      }
    });
  }

  @Override
  public int getItemCount() {
    return dailyList.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.text_date)
    TextView textDate;

    @BindView(R.id.text_weather)
    TextView textWeather;

    @BindView(R.id.text_temp_min)
    TextView textTempMin;

    @BindView(R.id.text_temp_max)
    TextView textTempMax;

    @BindView(R.id.icon_weather)
    ImageView iconWeather;

    public ViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }

    public void reset() {
    }
  }

  public interface OnDayClickListener {

    void onDayClick(int position);
  }
}
