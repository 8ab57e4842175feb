/*
 * Binds DataDay entries into item_day rows showing the day name, a summary icon, the maximum and
 * minimum temperatures and a chance of precipitation. The temperature unit and the time zone are
 * fixed when the adapter is built. After the backing list is changed, refresh must be called, and
 * it rebinds every row. When an ItemClickListener is supplied, the day name is drawn underlined
 * and taps on it are reported with the bound position. Without a listener the name is plain text
 * and no tap handler is set.
 */
package com.weather.today.forecast.devapp.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.weather.DataDay;
import com.weather.today.forecast.devapp.weather.listeners.ItemCheckListener;
import com.weather.today.forecast.devapp.weather.listeners.ItemClickListener;

import java.util.ArrayList;

public class DayForecastAdapter extends RecyclerView.Adapter<DayForecastAdapter.DayViewHolder> {


    protected Context context;
    private ArrayList<DataDay> days;
    private String timeZone;
    private ItemCheckListener forecastListener;
    private ItemClickListener clickListener;
    /**
     * No setter exists, so a change of unit needs a new adapter.
     */
    private boolean useFahrenheit;

    public DayForecastAdapter(Context context, ArrayList<DataDay> days, String timeZone, boolean useFahrenheit, ItemCheckListener forecastListener, ItemClickListener clickListener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.useFahrenheit = useFahrenheit;
        this.forecastListener = forecastListener;
        this.clickListener = clickListener;

    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent with attachToRoot false lets the item's layout parameters
        // come from the parent while the RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_day, parent, false);
        return new DayViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DayViewHolder holder, final int position) {
        final DataDay day = days.get(position);

        // The raw time value goes to getDayName here, without the multiply by 1000 that
        // DailyForecastAdapter applies before formatTime.
        String dayOfWeek = WeatherUtils.getDayName(day.getTime(), timeZone, context);
        // The underline appears only when there is a listener to receive taps on the name.
        if (clickListener != null) {
            // Html.fromHtml with a flags argument exists from API 24 (N) onward; older releases
            // only offer the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                holder.dayName.setText(Html.fromHtml("<u>" + dayOfWeek + "</u>", Html.FROM_HTML_MODE_LEGACY));
            else
                holder.dayName.setText(Html.fromHtml("<u>" + dayOfWeek + "</u>"));
        } else
            holder.dayName.setText(dayOfWeek);


        // The icon is chosen from both the summary text and the icon code.
        int iconRes = WeatherUtils.getWeatherIcon(day.getSummary(), day.getIcon());
        holder.summaryIcon.setImageResource(iconRes);
        // These rounded copies are used only for the 0 to 9 range tests below; the text itself is
        // rounded again from the raw values.
        long tmax = Math.round(day.getTemperatureMax());
        long tmin = Math.round(day.getTemperatureMin());
        long tmaxCelsius = Math.round(WeatherUtils.toCelsius(day.getTemperatureMax()));
        long tminCelsius = Math.round(WeatherUtils.toCelsius(day.getTemperatureMin()));

        // Fahrenheit shows temperatures as received. Otherwise they pass through toCelsius
        // before rounding.
        if (useFahrenheit) {
            if ((tmax < 10) && (tmax >= 0))
                holder.minTempText.setText("" + Math.round(day.getTemperatureMin()));
            else
                holder.minTempText.setText("" + Math.round(day.getTemperatureMin()));
            if ((tmin < 10) && (tmin >= 0))
                holder.maxTempText.setText("" + Math.round(day.getTemperatureMax()));
            else
                holder.maxTempText.setText("" + Math.round(day.getTemperatureMax()));

        } else {
            if ((tmaxCelsius < 10) && (tmaxCelsius >= 0))
                holder.maxTempText.setText("" + Math.round(WeatherUtils.toCelsius(day.getTemperatureMax())));
            else
                holder.maxTempText.setText("" + Math.round(WeatherUtils.toCelsius(day.getTemperatureMax())));
            if ((tminCelsius < 10) && (tminCelsius >= 0))
                holder.minTempText.setText("" + Math.round(WeatherUtils.toCelsius(day.getTemperatureMin())));
            else
                holder.minTempText.setText("" + Math.round(WeatherUtils.toCelsius(day.getTemperatureMin())));

        }


        // The precipitation icon is set from the type even when the probability text falls back to
        // 0.
        holder.rainChanceIcon.setImageResource(WeatherUtils.getPrecipIcon(day.getPrecipType()));

        StringBuilder sb = new StringBuilder();
        try {
            // The cast truncates instead of rounding, so "0.289" gives 28.9 and then 28, showing
            // "28%"; the daily adapter would round that to 29.
            sb.append((int) (100 * Float.parseFloat(day.getPrecipProbability() != null ? day.getPrecipProbability() : "0")));
        } catch (NumberFormatException ex) {
            // Only a NumberFormatException is caught, so an unparsable value shows "0%" and the
            // row stays visible.
            sb.append("0");
        }

        sb.append("%");
        holder.rainChanceText.setText(sb.toString());

        if (clickListener != null) {
            // The lambda keeps the position from this bind and passes it to notifyClick.
            holder.dayName.setOnClickListener(v -> {
                notifyClick(position, v);
            });
        }

    }

    /**
     * Forwards the tap with false as the third argument; the null check lets it be called safely
     * from any handler.
     */
    private void notifyClick(int position, View v) {
        if (clickListener != null)
            clickListener.onItemClick(v, position, false);
    }

    /**
     * Rebinds every row, which is needed after the shared list has been changed in place.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /**
     * Holds the row's views so each bind does not repeat the findViewById lookups.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder {

        public TextView dayName;
        public TextView minTempText;
        public TextView maxTempText;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        public ImageView summaryIcon;
        public RelativeLayout dayRow;

        public DayViewHolder(View view) {
            super(view);
            dayName = view.findViewById(R.id.tvDayItem);
            minTempText = view.findViewById(R.id.tvMinTemperature);
            maxTempText = view.findViewById(R.id.tvMaxTemperature);
            rainChanceText = view.findViewById(R.id.tv_rain_probability);
            rainChanceIcon = view.findViewById(R.id.iv_rain_probability);
            summaryIcon = view.findViewById(R.id.ivIconDay);
            dayRow = view.findViewById(R.id.rl_day);


        }
    }
}
