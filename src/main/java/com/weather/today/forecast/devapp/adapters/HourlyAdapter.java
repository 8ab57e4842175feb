/*
 * Builds one RecyclerView row per DataHour, showing the hour's time, weather icon and chance of
 * precipitation. onCreateViewHolder inflates item_hourly through createHourlyViewHolder, and
 * onBindViewHolder passes each row to bindItem. bindItem fills the views and attaches click and
 * touch listeners that report to the listeners given to the constructor. Clock format, unit choice
 * and time offset stay as given at construction.
 */
package com.weather.today.forecast.devapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.helper.DateHelper;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.weather.DataHour;
import com.weather.today.forecast.devapp.weather.listeners.ItemCheckListener;
import com.weather.today.forecast.devapp.weather.listeners.ItemTouchListener;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<DataHour> hours;
    private ItemCheckListener clickListener;
    private ItemTouchListener touchListener;
    private int timeOffset = 0;
    private boolean useFahrenheit;
    private boolean is12Hour;
    protected Context context;
    public int position = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createHourlyViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Casts each holder to HourlyViewHolder; onCreateViewHolder creates only that type.
        bindItem((HourlyViewHolder) holder, position);
    }

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean useFahrenheit, boolean is12Hour, ItemCheckListener clickListener, ItemTouchListener touchListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.is12Hour = is12Hour;
        this.useFahrenheit = useFahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    public HourlyViewHolder createHourlyViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hourly, parent, false);
        return new HourlyViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    public void bindItem(HourlyViewHolder holder, int position) {
        DataHour hour = hours.get(position);
        // The icon comes from the hour's icon code, but any summary containing "humid" in any
        // case, such as "Humid and Overcast", uses the humidity icon instead.
        int icon = WeatherUtils.getIconResource(hour.getIcon());
        if (hour.getSummary().toLowerCase().contains("humid")) icon = R.drawable.humidity_min;
        holder.iconView.setImageResource(icon);
        // If parsing the probability throws, including for null, which makes Float.parseFloat
        // throw, the whole rain-chance layout is hidden instead of showing a value. For "0.5":
        // round(0.5 × 100) = 50, so the row shows "50%".
        try {
            String rainChanceValue = Math.round(Float.parseFloat(hour.getPrecipProbability()) * 100) + "%";
            holder.rainChanceText.setText(rainChanceValue);
            // Only "snow", in any case, gets the snow icon; a null or any other type gets the rain
            // icon.
            if (hour.getPrecipType() != null && hour.getPrecipType().toLowerCase().equals("snow"))
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            else
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);

            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }
        // The time view is 50dp wide for "HH:mm" and 70dp wide for the longer 12-hour text.
        LinearLayout.LayoutParams layoutParamTime = (LinearLayout.LayoutParams) holder.timeText.getLayoutParams();
        if (!is12Hour) {
            layoutParamTime.width = UtilsLib.convertDPtoPixel(context, 50);
            holder.timeText.setText(DateHelper.formatWithOffsetAndPattern(1000L * hour.getTime(), timeOffset, "HH:mm"));
        } else {
            layoutParamTime.width = UtilsLib.convertDPtoPixel(context, 70);
            // The 12-hour text is lowercased and its dots removed, so "09:00 PM" becomes "09:00
            // pm" and "p.m." becomes "pm".
            holder.timeText.setText(DateHelper.formatWithOffsetAndPattern(1000L * hour.getTime(), timeOffset, "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }
        holder.timeText.setLayoutParams(layoutParamTime);
        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (clickListener != null) {
                    // A click reports only the view and false, not the row position.
                    clickListener.onItemChecked(view, false);
                }
            }
        });
        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Reports the position this row was bound with. Returning false leaves the touch
                // unconsumed, so the click listener still fires.
                touchListener.onItemTouch(view, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    public class HourlyViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public ImageView iconView;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        public LinearLayout rainChanceLayout;
        private LinearLayout hourLayout;

        public HourlyViewHolder(View v) {
            super(v);
            // Child views are looked up once here, when the row is created, and reused on every
            // bind.
            timeText = v.findViewById(R.id.tvHourItem);
            iconView = v.findViewById(R.id.ivIconHourly);
            rainChanceText = v.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = v.findViewById(R.id.ivIconRainChance);
            hourLayout = v.findViewById(R.id.ll_hour);
            rainChanceLayout = v.findViewById(R.id.llRainChance);
        }
    }

}
