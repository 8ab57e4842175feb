/*
 * Binds DataHour entries into item_hour_view cells showing the hour, a summary icon, the
 * temperature in the chosen unit and a chance of precipitation. Times are formatted through
 * DateHelper using a numeric time-zone offset and either a 24-hour or a 12-hour pattern. The unit,
 * the clock format and the offset are all fixed when the adapter is built. After the backing list
 * changes, refresh rebinds every cell.
 */
package com.weather.today.forecast.devapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.helper.DateHelper;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.weather.DataHour;
import com.weather.today.forecast.devapp.weather.listeners.ItemCheckListener;
import com.weather.today.forecast.devapp.weather.listeners.ItemTouchListener;

import java.util.ArrayList;

public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastAdapter.HourlyViewHolder> {

    protected Context context;
    /**
     * Handed to DateHelper.formatWithOffsetAndPattern with each hour's time; the 0 default is
     * always replaced by the constructor.
     */
    private int timeZoneOffset = 0;
    private ArrayList<DataHour> hours;
    private boolean useFahrenheit;
    /**
     * Chooses between the "hh:mm a" and "HH:mm" patterns when the hour label is built.
     */
    private boolean is12Hour;
    private ItemCheckListener checkListener;
    private ItemTouchListener touchListener;

    public HourlyForecastAdapter(Context context, ArrayList<DataHour> hours, int timeZoneOffset, boolean useFahrenheit, boolean is12Hour, ItemCheckListener checkListener, ItemTouchListener touchListener) {
        this.context = context;
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hours;
        this.is12Hour = is12Hour;
        this.useFahrenheit = useFahrenheit;
        this.checkListener = checkListener;
        this.touchListener = touchListener;
    }

    @Override
    public HourlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the parent's layout
        // parameters and leaves attaching to the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hour_view, parent, false);
        return new HourlyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HourlyViewHolder holder, int position) {
        final DataHour hour = hours.get(position);
        // The icon is chosen from both the summary text and the icon code.
        int iconRes = WeatherUtils.getWeatherIcon(hour.getSummary(), hour.getIcon());
        holder.summaryIcon.setImageResource(iconRes);

        // Fahrenheit shows the temperature as received. Otherwise it is converted before rounding.
        if (useFahrenheit)
            holder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
        else
            holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(hour.getTemperature()))));

        // The 1000L literal forces long arithmetic when seconds become milliseconds. HH:mm gives a
        // label such as 14:05, while hh:mm a gives 02:05 followed by the locale's AM/PM marker.
        if(!is12Hour)
            holder.hourText.setText(DateHelper.formatWithOffsetAndPattern(hour.getTime() * 1000L, timeZoneOffset, "HH:mm"));
        else
            holder.hourText.setText(DateHelper.formatWithOffsetAndPattern(hour.getTime() * 1000L, timeZoneOffset, "hh:mm a"));

        StringBuilder sb = new StringBuilder();
        try {
            // The cast truncates, so "0.289" shows "28%"; a null probability is read as "0" and
            // shows "0%".
            sb.append((int) (100 * Float.parseFloat(hour.getPrecipProbability() != null ? hour.getPrecipProbability() : "0")));
        } catch (NumberFormatException ex) {
            // An unparsable probability shows "0%" instead of hiding the value.
            sb.append("0");
        }
        sb.append("%");
        // The precipitation icon is set from the type whatever the probability parse gave.
        holder.rainChanceIcon.setImageResource(WeatherUtils.getPrecipIcon(hour.getPrecipType()));
        holder.rainChanceText.setText(sb.toString());

    }

    /**
     * Rebinds every cell, which is needed after the shared hours list has been changed in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    /**
     * Holds the cell's views so each bind does not repeat the findViewById lookups.
     */
    public class HourlyViewHolder extends RecyclerView.ViewHolder {


        public TextView hourText;
        public TextView temperatureText;
        public ImageView summaryIcon;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        private LinearLayout hourRow;

        public HourlyViewHolder(View view) {
            super(view);
            hourText = view.findViewById(R.id.tvHourItem);
            temperatureText = view.findViewById(R.id.tvTemperature);
            summaryIcon = view.findViewById(R.id.iv_hourly_summary);
            rainChanceText = view.findViewById(R.id.tv_hourly_rain_probability);
            rainChanceIcon = view.findViewById(R.id.iv_hourly_rain_probability);
            hourRow = view.findViewById(R.id.ll_hour);

        }
    }
}
