/*
 * Fills the rows of an Android list with weather details from either hourly or daily forecast
 * data, chosen by the type string given to the constructor. The constructor caches the unit labels
 * once. getCount and getItem use the days list for the daily type and the hours list for any other
 * type. getView inflates or reuses a row and fills its text and icons from one DataHour or
 * DataDay. Fahrenheit and 12-hour choices are fixed at construction, while the precipitation and
 * pressure units are read from shared preferences on every bind. Tapping a row's detail view opens
 * one lazily created WeatherDialogs with that row's item.
 */
package com.weather.today.forecast.devapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.SharedPreference;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.fragments.WeatherDialogs;
import com.weather.today.forecast.devapp.helper.DateHelper;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.Precipitation;
import com.weather.today.forecast.devapp.models.Pressure;
import com.weather.today.forecast.devapp.models.weather.DataDay;
import com.weather.today.forecast.devapp.models.weather.DataHour;
import com.weather.today.forecast.devapp.weather.ActivityObservers;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DetailsAdapter extends BaseAdapter {
    private Context context;
    /**
     * getView casts hours entries to DataHour and days entries to DataDay, so each list must hold
     * only its own model type.
     */
    private ArrayList<Object> hours, days;
    /**
     * timeOffset is passed to DateHelper to shift epoch times. timeZone goes to
     * WeatherUtils.formatDate and to the detail dialog.
     */
    private int timeOffset = 0;
    /**
     * currentTemp starts as "0" and is passed to the dialog. The hourly bind also parses it with
     * Double.parseDouble, so it must stay numeric text or that bind throws NumberFormatException.
     */
    private String currentTemp = "0", timeZone = "";
    private String type, cloudCoverLabel = "", precipitationLabel = "",
            windChillLabel = "",
            moonPhaseLabel = "", windSpeedLabel = "",
            humidityLabel = "", dewPointLabel = "", pressureLabel = "",
            uvIndexLabel = "", windDirectionLabel = "";
    private boolean useFahrenheit, is12Hour;
    /**
     * Created on the first tap of any row and then reused for every later tap.
     */
    private WeatherDialogs detailDialog;

    public DetailsAdapter(Context context, ArrayList<Object> hours, ArrayList<Object> days, String timeZone, int timeOffset, String type, boolean useFahrenheit, boolean is12Hour) {
        this.context = context;
        this.hours = hours;
        this.days = days;
        this.timeOffset = timeOffset;
        this.timeZone = timeZone;
        this.type = type;
        this.useFahrenheit = useFahrenheit;
        this.is12Hour = is12Hour;

        // Each colon becomes a space, so a label such as "Humidity:" turns into "Humidity " and
        // the value can be appended straight after it.
        cloudCoverLabel = context.getString(R.string.lbl_cloud_cover).replace(":", " ");
        precipitationLabel = context.getString(R.string.details_weather_precipitation).replace(":", " ");
        windChillLabel = context.getString(R.string.details_weather_wind_chill).replace(":", " ");
        moonPhaseLabel = context.getString(R.string.lbl_moon_phases).replace(":", " ");
        windSpeedLabel = context.getString(R.string.details_weather_wind_speed).replace(":", " ");
        humidityLabel = context.getString(R.string.details_weather_humidity).replace(":", " ");
        dewPointLabel = context.getString(R.string.details_weather_dew_point).replace(":", " ");
        pressureLabel = context.getString(R.string.details_weather_pressure).replace(":", " ");
        uvIndexLabel = context.getString(R.string.uv_index_str).replace(":", " ");
        windDirectionLabel = context.getString(R.string.details_weather_wind_direct).replace(":", " ");
    }

    /**
     * Does not redraw any rows. The new value is used by rows bound afterwards and by dialog taps,
     * which read the field at tap time.
     */
    public void setCurrentTemp(String currentTemp) {
        this.currentTemp = currentTemp;
    }

    @Override
    public int getCount() {
        // Any type other than TYPE_DAILY, including unknown strings, counts the hours list.
        if (type.equals(ActivityObservers.TYPE_DAILY)) {
            return days.size();
        } else {
            return hours.size();
        }

    }

    @Override
    public Object getItem(int position) {
        if (type.equals(ActivityObservers.TYPE_DAILY)) {
            return days.get(position);
        } else {
            return hours.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item if the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports type 0, so getView always takes the inflating branch below.
        return 0;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(int position, View v, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            DetailsViewHolder holder = null;
            if (v == null) {
                holder = new DetailsViewHolder();
            } else {
                holder = (DetailsViewHolder) v.getTag();
            }
            holder.backgroundView.setBackgroundDrawable(null);
        } else {
            final DetailsViewHolder holder;
            // On a new row, all child views are looked up once and stored in a holder set as the
            // view's tag, so a reused row skips findViewById.
            if (v == null) {
                holder = new DetailsViewHolder();
                LayoutInflater inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.item_list_details_wethear, parent, false);
                holder.timeText = v.findViewById(R.id.tvTimeHour);
                holder.dateText = v.findViewById(R.id.tvDateHourly);
                holder.humidityText = v.findViewById(R.id.tvHumidity);
                holder.rainChanceText = v.findViewById(R.id.tvRainChanceValueDetail);
                holder.rainChanceIcon = v.findViewById(R.id.ivIconRainChanceDetail);
                holder.precipitationText = v.findViewById(R.id.tvPrecipitation);
                holder.windSpeedText = v.findViewById(R.id.tvWidSpeed);
                holder.windChillText = v.findViewById(R.id.tvWillChill);
                holder.dewPointText = v.findViewById(R.id.tvDewPoint);
                holder.cloudCoverText = v.findViewById(R.id.tvCloudCover);
                holder.ozoneText = v.findViewById(R.id.tv_ozone);
                holder.pressureText = v.findViewById(R.id.tvPressure);
                holder.weatherIcon = v.findViewById(R.id.ivWeather);
                holder.weatherDayIcon = v.findViewById(R.id.ivWeatherDay);
                holder.temperatureText = v.findViewById(R.id.tvTemperature);
                holder.minTemperatureText = v.findViewById(R.id.tvMinTemperature);
                holder.maxTemperatureText = v.findViewById(R.id.tvMaxTemperature);
                holder.windDirectionText = v.findViewById(R.id.tvWindDrect);
                holder.dayText = v.findViewById(R.id.tvDay);
                holder.summaryText = v.findViewById(R.id.tv_summary_item);
                holder.temperatureTypeText = v.findViewById(R.id.tvTypeTemperature);
                holder.temperatureLayout = v.findViewById(R.id.llTemperature);
                holder.minMaxTemperatureLayout = v.findViewById(R.id.llMinMaxTemperature);
                holder.uvIndexText = v.findViewById(R.id.tv_uv_index);
                holder.moonPhaseText = v.findViewById(R.id.tv_moon_phases);

                holder.backgroundImage = v.findViewById(R.id.img_background);
                holder.blurView = v.findViewById(R.id.img_blur);
                holder.detailContainer = v.findViewById(R.id.ll_detail_weather_item);
                holder.detailItemView = v.findViewById(R.id.tv_detail_weather_item);

                v.setTag(holder);
            } else {
                holder = (DetailsViewHolder) v.getTag();
            }
            // Reset on every bind because a reused row keeps whatever visibility it was last
            // given.
            holder.blurView.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.VISIBLE);


            // Shows up to three decimals with at least one integer digit: 0.12345 becomes "0.123"
            // and 2.0 becomes "2".
            final DecimalFormat decimalFormat = new DecimalFormat("#0.###");
            // The listener is attached again on each bind so it captures this position. It reads
            // type and the lists when the tap happens, not when the row is bound.
            holder.detailItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (detailDialog == null) {
                        detailDialog = new WeatherDialogs();
                    }
                    DataHour currently = null;
                    DataDay daily = null;
                    // Only the item matching the current type is set; the other argument to the
                    // dialog stays null.
                    if (type.equals(ActivityObservers.TYPE_HOURLY))
                        currently = (DataHour) hours.get(position);
                    else if (type.equals(ActivityObservers.TYPE_DAILY)) {
                        daily = (DataDay) days.get(position);
                    }
                    detailDialog.showDetailItemDialog(context, daily, currently, timeOffset, timeZone, currentTemp);
                }
            });
            // Starts with the label; the branch below appends the direction, and the result is
            // trimmed at the end. moonPhaseValue is built the same way, and its label is added
            // only when the text is set.
            final StringBuilder windDirection = new StringBuilder();
            windDirection.append(windDirectionLabel);
            final StringBuilder rainChance = new StringBuilder();
            final StringBuilder moonPhaseValue = new StringBuilder();
            // Hourly rows show the single-temperature layout and hide the day text and the min/max
            // layout.
            if (type.equals(ActivityObservers.TYPE_HOURLY)) {
                DataHour currently = (DataHour) hours.get(position);
                holder.dayText.setVisibility(View.GONE);
                holder.temperatureLayout.setVisibility(View.VISIBLE);
                holder.minMaxTemperatureLayout.setVisibility(View.GONE);
                // Any precipitation type that isRain rejects gets the snow icon.
                if (!WeatherUtils.isRain(context, currently.getPrecipType())) {
                    holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
                } else {
                    holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
                }

                try {
                    // The probability string is a fraction. For "0.5", 0.5 × 100 = 50.0, truncated
                    // to 50, and the row shows "50%". A null string counts as "0" and shows "0%".
                    rainChance.append((int) (Float.parseFloat(null == currently.getPrecipProbability() ? "0" : currently.getPrecipProbability()) *
                            100));
                } catch (NumberFormatException e) {
                    // Nothing has been appended yet when parsing fails, so the row shows " 0%",
                    // which becomes "0%" after the trim below.
                    rainChance.append(" 0");
                }
                rainChance.append("%");
                holder.summaryText.setMaxLines(2);
                holder.summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
                // In Fahrenheit mode the values are only rounded and labelled F; otherwise each is
                // passed through toCelsius first and labelled C.
                if (useFahrenheit) {
                    holder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(currently.getDewPoint())));
                    holder.temperatureText.setText(String.valueOf(Math.round(currently.getTemperature())));
                    holder.temperatureTypeText.setText("F");
                    holder.windChillText.setText(windChillLabel + String.valueOf(Math.round(currently.getApparentTemperature())));
                } else {
                    holder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(WeatherUtils.toCelsius(currently.getDewPoint()))));
                    holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(currently.getTemperature()))));
                    holder.temperatureTypeText.setText("C");
                    holder.windChillText.setText(windChillLabel + String.valueOf(Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature()))));
                }
                // Only the stored value mm, which is also the default, converts the intensity with
                // toMm. Any other stored value shows the raw intensity with the inch unit.
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    holder.precipitationText.setText(precipitationLabel + String.valueOf(decimalFormat.format(WeatherUtils.toMm(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
                } else {
                    holder.precipitationText.setText(precipitationLabel + decimalFormat.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
                }

                // formatWindSpeed returns the finished text, so only the label is added here.
                String windSpeed = WeatherUtils.formatWindSpeed(context, currently.getWindSpeed());
                holder.windSpeedText.setText(windSpeedLabel + windSpeed);

                // The stored unit is checked against mmHg, then inHg, then hPa, and any other
                // value, including the default, falls through to mbar. The preference is read up
                // to three times per row.
                if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(WeatherUtils.toMmHg(currently.getPressure())) + " " + context.getString(R.string.unit_mmHg)));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(WeatherUtils.toInHg(currently.getPressure())) + " " + context.getString(R.string.unit_inHg)));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(currently.getPressure()) + " " + context.getString(R.string.unit_hPa)));
                } else {
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));
                }

                // The cast truncates, so a UV index of 5.9 shows as 5.
                int uv = (int) currently.getUvIndex();
                holder.uvIndexText.setText(uvIndexLabel + "" + uv);
                // getTime is in seconds; 1000L turns it into milliseconds using long arithmetic.
                // 24-hour mode uses "HH:mm", 12-hour mode uses "hh:mm a".
                if (!is12Hour) {
                    holder.timeText.setText(DateHelper.formatWithOffsetAndPattern(1000L * currently.getTime(), timeOffset, "HH:mm"));
                } else {
                    holder.timeText.setText(DateHelper.formatWithOffsetAndPattern(1000L * currently.getTime(), timeOffset, "hh:mm a"));
                }
                holder.dateText.setText(DateHelper.formatDateLocalized(1000L * currently.getTime(), timeOffset, context));
                // Cloud cover and humidity are fractions: 0.456 × 100 = 45.6, which rounds to 46
                // and shows as "46%".
                holder.cloudCoverText.setText(cloudCoverLabel + String.valueOf(Math.round(currently.getCloudCover() * 100.0D) + "%"));
                holder.humidityText.setText(humidityLabel + String.valueOf(Math.round(currently.getHumidity() * 100.0D) + "%"));
                holder.ozoneText.setText(currently.getOzone() + " " + context.getString(R.string.unit_dobson));
                int icon = WeatherUtils.getWeatherIcon(currently.getSummary(), currently.getIcon());
                windDirection.append(WeatherUtils.getWindDirection(currently.getWindBearing(), context));
                // The hourly moon phase is computed from the parsed currentTemp string.
                moonPhaseValue.append(WeatherUtils.getMoonPhase(Double.parseDouble(currentTemp), context));
                holder.weatherIcon.setImageResource(icon);
                // Hourly rows use weatherIcon for the condition and hide the day icon.
                holder.weatherDayIcon.setVisibility(View.GONE);
            }
            // A separate check rather than an else, so a type matching neither constant fills none
            // of the per-item fields.
            if (type.equals(ActivityObservers.TYPE_DAILY)) {
                DataDay daily = (DataDay) days.get(position);
                holder.dayText.setVisibility(View.VISIBLE);
                holder.temperatureLayout.setVisibility(View.GONE);
                holder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);
                if (!WeatherUtils.isRain(context, daily.getPrecipType())) {
                    holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
                } else {
                    holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
                }

                try {
                    // Same fraction-to-percent rule as the hourly branch: "0.5" shows "50%", and
                    // null shows "0%".
                    rainChance.append((int) (Float.parseFloat(null == daily.getPrecipProbability() ? "0" : daily.getPrecipProbability()) * 100));
                } catch (NumberFormatException e) {
                    rainChance.append(" 0");
                }
                rainChance.append("%");
                holder.summaryText.setText(WeatherUtils.translateSummary(daily.getSummary(), context));

                // Wind chill comes from the day's apparent maximum, and the high and low fill the
                // min/max layout. The same Fahrenheit and Celsius rule applies as for hourly rows.
                if (useFahrenheit) {
                    holder.windChillText.setText(windChillLabel + String.valueOf(Math.round(daily.getApparentTemperatureMax())));
                    holder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(daily.getDewPoint())));
                    holder.maxTemperatureText.setText(String.valueOf(Math.round(daily.getTemperatureMax())));
                    holder.minTemperatureText.setText(String.valueOf(Math.round(daily.getTemperatureMin())));
                } else {
                    holder.windChillText.setText(windChillLabel + String.valueOf(Math.round(WeatherUtils.toCelsius(daily.getApparentTemperatureMax()))));
                    holder.dewPointText.setText(dewPointLabel + String.valueOf(Math.round(WeatherUtils.toCelsius(daily.getDewPoint()))));
                    holder.maxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(daily.getTemperatureMax()))));
                    holder.minTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(daily.getTemperatureMin()))));
                }
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    holder.precipitationText.setText(precipitationLabel + String.valueOf(decimalFormat.format(WeatherUtils.toMm(daily.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
                } else {
                    holder.precipitationText.setText(precipitationLabel + decimalFormat.format(daily.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
                }
                String windSpeed = WeatherUtils.formatWindSpeed(context, daily.getWindSpeed());
                holder.windSpeedText.setText(windSpeedLabel + windSpeed);

                if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(WeatherUtils.toMmHg(daily.getPressure())) + " " + context.getString(R.string.unit_mmHg)));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(WeatherUtils.toInHg(daily.getPressure())) + " " + context.getString(R.string.unit_inHg)));
                } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(daily.getPressure()) + " " + context.getString(R.string.unit_hPa)));
                } else {
                    holder.pressureText.setText(pressureLabel + String.valueOf(Math.round(daily.getPressure())) + " " + context.getString(R.string.unit_mbar));
                }
                int uv = (int) daily.getUvIndex();
                holder.uvIndexText.setText(uvIndexLabel + "" + uv);
                holder.cloudCoverText.setText(cloudCoverLabel + String.valueOf(Math.round(daily.getCloudCover() * 100.0D) + "%"));
                // The date line uses the zone id through WeatherUtils.formatDate, while the time
                // line gets a localized date built from the offset.
                String dateValue = WeatherUtils.formatDate(daily.getTime(), timeZone, context);
                holder.dayText.setText("");
                holder.dayText.setVisibility(View.GONE);
                holder.dateText.setText(dateValue);
                holder.timeText.setText(DateHelper.formatDateLocalized(1000L * daily.getTime(), timeOffset, context));
                holder.humidityText.setText(humidityLabel + String.valueOf(Math.round(daily.getHumidity() * 100.0D) + "%"));
                holder.temperatureText.setVisibility(View.GONE);
                holder.ozoneText.setText(daily.getOzone() + " " + context.getString(R.string.unit_dobson));
                int icon = WeatherUtils.getWeatherIcon(daily.getSummary(), daily.getIcon());
                windDirection.append(WeatherUtils.getWindDirection(daily.getWindBearing(), context));
                // The day's moon phase string is parsed as a double, so non-numeric text throws
                // NumberFormatException.
                moonPhaseValue.append(WeatherUtils.getMoonPhase(Double.parseDouble(daily.getMoonPhase()), context));
                holder.weatherDayIcon.setImageResource(icon);
                // Daily rows show the condition in weatherDayIcon and hide weatherIcon.
                holder.weatherIcon.setVisibility(View.GONE);
            }
            // Trimming drops the trailing space left by the label when the direction or moon text
            // is empty, and the leading space of " 0".
            holder.windDirectionText.setText(windDirection.toString().trim());
            holder.rainChanceText.setText(rainChance.toString().trim());
            holder.moonPhaseText.setText(moonPhaseLabel + moonPhaseValue.toString().trim());
        }
        // Returns either the newly inflated row or the reused one passed in.
        return v;
    }

    /**
     * Holds one row's child views so each bind can reach them without searching the layout again.
     */
    public class DetailsViewHolder {
        TextView timeText;
        TextView dateText;
        TextView humidityText;
        TextView rainChanceText;
        TextView precipitationText;
        TextView windSpeedText;
        TextView windChillText;
        TextView dewPointText;
        TextView cloudCoverText;
        TextView ozoneText;
        TextView pressureText;
        TextView temperatureText;
        TextView minTemperatureText;
        TextView maxTemperatureText;
        TextView windDirectionText;
        TextView dayText;
        TextView summaryText;
        TextView moonPhaseText;
        TextView uvIndexText;
        TextView temperatureTypeText;
        LinearLayout temperatureLayout;
        LinearLayout minMaxTemperatureLayout;
        ImageView weatherIcon;
        ImageView weatherDayIcon;
        ImageView backgroundImage;
        ViewGroup backgroundView;
        ImageView rainChanceIcon;
        View blurView;
        View detailContainer, detailItemView;
    }
}
