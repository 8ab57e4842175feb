/*
 * Binds a list of DataDay entries into item_daily rows, each showing a short weekday name, a
 * summary icon and a chance of precipitation. onCreateViewHolder inflates a row and
 * DailyViewHolder looks up its views once. onBindViewHolder then fills those views from the day at
 * that position and forwards row taps to the optional ItemClickListener. The list is held by
 * reference, so getItemCount reports whatever it holds when the RecyclerView asks.
 */
package com.weather.today.forecast.devapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.weather.DataDay;
import com.weather.today.forecast.devapp.weather.listeners.ItemClickListener;

import java.util.ArrayList;

public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.DailyViewHolder> {

    private Context context;
    private ArrayList<DataDay> days;
    /**
     * Time zone string handed to WeatherUtils.formatTime whenever a weekday label is built.
     */
    private String timeZone;
    private ItemClickListener clickListener;

    public DailyForecastAdapter(Context context, ArrayList<DataDay> days, String timeZone, ItemClickListener clickListener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.clickListener = clickListener;
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DailyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_daily, parent, false));
    }

    @Override
    public void onBindViewHolder(final DailyViewHolder holder, final int position) {
        final DataDay day = days.get(position);
        // Day time is in seconds, held as a long, so the millisecond value cannot overflow int.
        String dayOfWeek = WeatherUtils.formatTime(day.getTime() * 1000, timeZone, "EEE");
        holder.dayName.setText(dayOfWeek);
        holder.summaryIcon.setImageResource(WeatherUtils.getIconResource(day.getIcon()));

        try {
            // The probability string is a fraction that is scaled and rounded, so "0.37" becomes
            // 37 and shows "37%"; a null probability is read as "0" and shows "0%".
            holder.rainChanceText.setText("" + Math.round(100 * Float.parseFloat(day.getPrecipProbability() != null ? day.getPrecipProbability() : "0")) + "%");
            // Only a type equal to "snow", ignoring case, gets the snow icon; a null or any other
            // type gets the rain icon.
            if (day.getPrecipType() != null && day.getPrecipType().toLowerCase().equals("snow"))
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            else
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // Any exception in the block above, such as an unparsable probability, hides the whole
            // rain-chance group rather than leaving a partly filled one.
            holder.rainChanceLayout.setVisibility(View.GONE);
        }

        holder.dayRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; when present it gets the position captured at bind
                // time and false as its third argument.
                if (clickListener != null)
                    clickListener.onItemClick(v, position, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /**
     * Holds the row's views so each bind does not repeat the findViewById lookups.
     */
    public class DailyViewHolder extends RecyclerView.ViewHolder {
        public TextView dayName;
        public ImageView summaryIcon;
        public RelativeLayout dayRow;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        public LinearLayout rainChanceLayout;

        public DailyViewHolder(View view) {
            super(view);
            dayName = view.findViewById(R.id.tv_day_of_week);
            summaryIcon = view.findViewById(R.id.iv_summary);
            dayRow = view.findViewById(R.id.rl_day_of_week);
            rainChanceText = view.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = view.findViewById(R.id.ivIconRainChance);
            rainChanceLayout = view.findViewById(R.id.llRainChance);

        }
    }

}
