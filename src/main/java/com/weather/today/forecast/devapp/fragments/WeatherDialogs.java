/*
 * Builds and shows three full-width, centered weather popups: one for current conditions, one for
 * current conditions plus the first day's sunrise, sunset and moon data, and one for a single
 * forecast day or hour. Each show method inflates its layout on its first call, caches the root
 * view and its child views in instance fields, and reuses them on later calls. Before the cached
 * view goes into a new Dialog, it is detached from the dialog it was in before. Temperatures are
 * shown as received when isFahrenheit is true and pass through toCelsius otherwise. Wind, pressure
 * and precipitation follow unit keys in shared preferences, and times follow is12HourFormat, all
 * read fresh on every call.
 */
package com.weather.today.forecast.devapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.helper.DateHelper;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.models.Precipitation;
import com.weather.today.forecast.devapp.models.Pressure;
import com.weather.today.forecast.devapp.models.WindSpeed;
import com.weather.today.forecast.devapp.models.weather.Currently;
import com.weather.today.forecast.devapp.models.weather.DataDay;
import com.weather.today.forecast.devapp.models.weather.DataHour;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;

import java.text.DecimalFormat;

/**
 * Holds one cached copy of each dialog layout per instance, so every call on the same instance
 * refills and reshows the same view objects. Views are inflated with the Context of the first call
 * that needs them.
 */
public class WeatherDialogs {

    /**
     * Views of the current-conditions layout. They are null until showCurrentlyDialog first runs,
     * then point into currentlyView for the life of this instance.
     */
    private TextView tvDate;
    private TextView tvHour;
    private TextView tvCurrentTemperature;
    private TextView tvCurrentMinTemperature;
    private TextView tvCurrentMaxTemperature;
    private TextView tvCurrentTypeTemperature;
    private TextView tvSummary;
    private TextView tvWind;
    private TextView tvRainProbability;
    private View rlDialogContainer;
    private ImageView ivClose;
    private ImageView ivSummary;
    /**
     * Root of the current-conditions layout, and also the marker for whether it is already
     * inflated: the lookups in showCurrentlyDialog run only while it is null.
     */
    private View currentlyView;
    /**
     * Root of the detail layout; same lazy rule as currentlyView, and the fields from here through
     * ivDetailClose are set only by showWeatherDetailDialog.
     */
    private View weatherDetailView;
    private TextView tvDetailChanceOfRain;
    private TextView tvDetailHumidity;
    private TextView tvDetailPrecipitation;
    private TextView tvWillHome;
    private TextView tvDetailDewPoint;
    private TextView tvDetailCloudCover;
    private TextView tvDetailPressure;
    private TextView tvDetailUvIndex;
    private TextView tvSunrise;
    private TextView tvSunset;
    private TextView tvDetailMoonPhases;
    private ImageView ivWeatherHome;
    private ImageView iv_moon_phases;
    private ImageView ivDetailClose;
    /**
     * Root of the day or hour item layout; the package-private fields below are filled only by
     * showDetailItemDialog on its first call.
     */
    private View itemView;
    TextView tv_summary_item;
    TextView tvTimeHour;
    TextView tvDateHourly;
    TextView tvHumidity;
    TextView tv_chance_of_rain;
    TextView tvPrecipitation;
    TextView tvWidSpeed;
    TextView tvWillChill;
    TextView tvDewPoint;
    TextView tvCloudCover;
    TextView tvPressure;
    TextView tvTemperature;
    TextView tvMinTemperature;
    TextView tvMaxTemperature;
    TextView tvWindDrect;
    TextView tv_ozone;
    TextView tvDay;
    TextView tv_uv_index;
    ImageView ivWeather;
    TextView tv_sunrise;
    TextView tv_sunset;
    TextView tv_moon_phases;
    View iv_close;
    TextView tvTypeTemperature;
    /**
     * Toggled as a pair so the item dialog shows either one temperature (hour) or a min and max
     * pair (day).
     */
    LinearLayout llTemperature;
    LinearLayout llMinMaxTemperature;

    /**
     * Fills the current-conditions dialog: currently supplies time, summary, icon, temperature,
     * wind and precipitation, while dailyData is read only for the min and max temperature. Any
     * exception inside the try is printed and no dialog appears, but views already filled keep
     * their new text.
     */
    public void showCurrentlyDialog(Context context, Currently currently, int offset, DataDay dailyData) {
        if (currentlyView == null) {
            // Inflating with a null parent applies no parent layout params; the dialog window
            // sizes the view after setContentView.
            currentlyView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);
            tvDate = currentlyView.findViewById(R.id.tvDate);
            tvHour = currentlyView.findViewById(R.id.tvHour);
            tvCurrentTemperature = currentlyView.findViewById(R.id.tvTemperature);
            tvCurrentTypeTemperature = currentlyView.findViewById(R.id.tvTypeTemperature);

            tvCurrentMaxTemperature = currentlyView.findViewById(R.id.tvMaxTemperature);
            tvCurrentMinTemperature = currentlyView.findViewById(R.id.tvMinTemperature);
            tvRainProbability = currentlyView.findViewById(R.id.tv_rain_probability);
            tvWind = currentlyView.findViewById(R.id.tvWind);
            tvSummary = currentlyView.findViewById(R.id.tvSummary);
            ivSummary = currentlyView.findViewById(R.id.iv_summary);
            ivClose = currentlyView.findViewById(R.id.iv_close_dialog);
            rlDialogContainer = currentlyView.findViewById(R.id.rl_dialog_container);
        }
        try {
            // A view can have only one parent. The cached view may still sit in a previous
            // dialog's content frame, and adding it again without removing it first throws
            // IllegalStateException.
            if (currentlyView.getParent() != null) {
                ((ViewGroup) currentlyView.getParent()).removeAllViews();
            }
        // The icon comes from the summary icon key, but any summary containing "Humid"
        // (case-sensitive) switches to the humidity drawable. A null summary throws here and ends
        // up in the catch at the bottom.
        int imageRes = WeatherUtils.getIconResource(currently.getIcon());
        if (currently.getSummary().contains("Humid")) {
            imageRes = R.drawable.humidity;
        }
            ivSummary.setImageResource(imageRes);
        // Time is in seconds; multiplying by the long literal 1000L gives milliseconds in long
        // arithmetic. The first pattern yields a short weekday, a dot, then month/day/year; the
        // second yields 24-hour time.
        tvDate.setText(DateHelper.formatWithOffsetAndPattern(currently.getTime() * 1000L, offset, "EEE.MM/dd/yyyy"));
        tvHour.setText(DateHelper.formatWithOffsetAndPattern(currently.getTime() * 1000L, offset, "HH:mm"));
        tvSummary.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
        // Math.round on a double returns a long, so "" + gives whole-number text; for example,
        // 71.6 shows as "72" with the "F" label.
        if (isFahrenheit(context)){
            tvCurrentTemperature.setText("" + Math.round(currently.getTemperature()));
            tvCurrentMinTemperature.setText("" + Math.round(dailyData.getTemperatureMin()));
            tvCurrentMaxTemperature.setText("" + Math.round(dailyData.getTemperatureMax()));
            tvCurrentTypeTemperature.setText("F");
        }else {
            if ((Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10) && (Math.round(WeatherUtils.toCelsius(currently.getTemperature())) >0)){
                tvCurrentTemperature.setText(""+Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
            }else
                tvCurrentTemperature.setText(""+Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
            // In Celsius mode the daily min and max go through the same toCelsius-then-round step
            // as the current temperature.
            tvCurrentMinTemperature.setText(""+Math.round(WeatherUtils.toCelsius(dailyData.getTemperatureMin())));
            tvCurrentMaxTemperature.setText(""+Math.round(WeatherUtils.toCelsius(dailyData.getTemperatureMax())));
            tvCurrentTypeTemperature.setText("C");
        }

        // Builds "(label) NN%". A probability string "0.5" becomes 0.5f * 100f = 50.0, cast to 50,
        // giving "(label) 50%". The cast truncates, so "0.347" gives 34. A null string is treated
        // as "0", and an unparsable one lands in the catch and also shows 0.
        StringBuilder precip = new StringBuilder();

        precip.append("(").append(WeatherUtils.getPrecipTypeLabel(context, currently.getPrecipType())).append(")");

        try {
            precip.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100f));
        } catch (NumberFormatException e) {
            precip.append(" ").append("0");
        }

        precip.append("%");

        tvRainProbability.setText(precip.toString().trim());

        // Wind text starts from the "WIND_SPEED_UNIT" preference, defaulting to Kmh's toString, so
        // a missing key shows km/h. Stored values are compared with the enum toString values, and
        // anything that matches none of them shows the raw rounded speed with the mile label.
        final StringBuilder itemWindSpeed = new StringBuilder();

        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            itemWindSpeed.append(String.valueOf(Math.round(WeatherUtils.toKmh(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_km));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            itemWindSpeed.append(String.valueOf(Math.round(WeatherUtils.toMs(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_ms));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            itemWindSpeed.append(String.valueOf(Math.round(WeatherUtils.toKnots(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_knot));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            itemWindSpeed.append(String.valueOf(Math.round(WeatherUtils.toFts(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_fts));
        } else {
            itemWindSpeed.append(String.valueOf(Math.round(currently.getWindSpeed()))).append(" ").append(context.getString(R.string.distance_mi));
        }

            // getWindDirection turns the bearing into the direction text.
            tvWind.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context));
            tvRainProbability.setText("" + itemWindSpeed.toString());
            // A new Dialog is made per call. requestWindowFeature must come before setContentView,
            // because Android rejects feature requests once content is added.
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();
            // Attributes are copied from the shown window so only width, height and gravity
            // change: full screen width, height of the content, centered.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            // The listener is replaced on every call, so it always captures this call's dialog,
            // and the close icon dismisses the most recently shown one.
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }

                }
            });
        } catch (Exception e) {
            // Any failure while filling or showing is printed here, and the method returns without
            // a visible dialog.
            e.printStackTrace();
        }

    }

    /**
     * Fills the detail dialog from currently, plus sunrise, sunset and moon phase from the first
     * entry of weatherEntity's daily list, with offset shifting every formatted time. An empty
     * daily list, a null field or a bad moon-phase string throws inside the try; it is logged at
     * the end and no dialog is shown.
     */
    public void showWeatherDetailDialog(Context context, WeatherEntity weatherEntity, Currently currently, int offset) {
        if (weatherDetailView == null) {

            weatherDetailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);
            tvDetailHumidity = weatherDetailView.findViewById(R.id.tvHumidity);
            tvDetailChanceOfRain = weatherDetailView.findViewById(R.id.tv_chance_of_rain);
            tvDetailPrecipitation = weatherDetailView.findViewById(R.id.tvPrecipitation);
            tvWillHome = weatherDetailView.findViewById(R.id.tvWillHome);
            tvDetailDewPoint = weatherDetailView.findViewById(R.id.tvDewPoint);
            tvDetailCloudCover = weatherDetailView.findViewById(R.id.tvCloudCover);
            tvDetailUvIndex = weatherDetailView.findViewById(R.id.tv_uv_index);
            tvDetailPressure = weatherDetailView.findViewById(R.id.tvPressure);
            tvSunrise = weatherDetailView.findViewById(R.id.tvSunrise);
            tvSunset = weatherDetailView.findViewById(R.id.tvSunset);
            tvDetailMoonPhases = weatherDetailView.findViewById(R.id.tv_moon_phases);
            ivWeatherHome = weatherDetailView.findViewById(R.id.ivWeatherHome);
            iv_moon_phases = weatherDetailView.findViewById(R.id.iv_moon_phases);
            ivDetailClose = weatherDetailView.findViewById(R.id.iv_close_dialog);
        }


        try {
            // Same detach step as in showCurrentlyDialog, needed because weatherDetailView is
            // reused across dialogs.
            if (weatherDetailView.getParent() != null) {
                ((ViewGroup) weatherDetailView.getParent()).removeAllViews();
            }
        // Same icon rule as the current-conditions dialog: the humidity drawable replaces the
        // mapped icon whenever the summary contains "Humid".
        int imageRes = WeatherUtils.getIconResource(currently.getIcon());
        if (currently.getSummary().contains("Humid")) {
            imageRes = R.drawable.humidity;
        }
            // Cloud cover and humidity are fractions; for example, 0.456 * 100 = 45.6 rounds to 46
            // and shows "46%".
            tvDetailCloudCover.setText(String.valueOf(Math.round(currently.getCloudCover() * 100)) + "%");
            ivWeatherHome.setImageResource(imageRes);
            tvDetailHumidity.setText(String.valueOf(Math.round(currently.getHumidity() * 100)) + "%");
        // tvWillHome shows the apparent temperature. Both it and the dew point follow the same
        // Fahrenheit-or-toCelsius rule as the main temperature.
        if (isFahrenheit(context)) {
            tvDetailDewPoint.setText(String.valueOf(Math.round(currently.getDewPoint())));
            tvWillHome.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
        } else {
            tvDetailDewPoint.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(currently.getDewPoint()))));
            tvWillHome.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature()))));
        }
        // At least one integer digit and up to six decimals, with trailing zeros dropped: 0.1
        // shows "0.1" and 2.0 shows "2". Extra digits are rounded half-even, DecimalFormat's
        // default.
        DecimalFormat mmFormat = new DecimalFormat("#0.######");

        // A missing "PRECIPITATION_UNIT" key counts as mm and goes through toMm; any other stored
        // value shows the raw intensity with the inch label.
        if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
            tvDetailPrecipitation.setText((mmFormat.format(WeatherUtils.toMm(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
        } else {
            tvDetailPrecipitation.setText((mmFormat.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in)));
        }
        // mmHg and inHg are converted; hPa and any other or missing value show the same raw
        // rounded number and differ only in the label. Math.round leaves inHg as a whole number.
        if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
            tvDetailPressure.setText((Math.round(WeatherUtils.toMmHg(currently.getPressure())) + " " + context.getString(R.string.unit_mmHg)));
        } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
            tvDetailPressure.setText((Math.round(WeatherUtils.toInHg(currently.getPressure())) + " " + context.getString(R.string.unit_inHg)));
        } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
            tvDetailPressure.setText((Math.round(currently.getPressure()) + " " + context.getString(R.string.unit_hPa)));
        } else {
            tvDetailPressure.setText((Math.round(currently.getPressure()) + " " + context.getString(R.string.unit_mbar)));
        }
        // The cast truncates, so 6.9 shows as 6, while getUvIndexLabel gets the unrounded 6.9.
        int uvIndex = (int) currently.getUvIndex();
        String uvLabel = WeatherUtils.getUvIndexLabel(context, currently.getUvIndex());

            tvDetailUvIndex.setText((uvIndex + " (" + uvLabel + ")"));

            // The type part is added only when isPrecipTypeEmpty is false. Without it the text
            // starts with a space that trim removes, so "0.2" alone shows "20%".
            StringBuilder precip = new StringBuilder();
            if (!WeatherUtils.isPrecipTypeEmpty(context, currently.getPrecipType())) {
                precip.append("(").append(WeatherUtils.getPrecipTypeLabel(context, currently.getPrecipType())).append(")");
            }
            try {
                precip.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100f));
            } catch (NumberFormatException e) {
                precip.append(" ").append("0");
            }

            precip.append("%");

            tvDetailChanceOfRain.setText(precip.toString().trim());
        // Sunrise and sunset come from the first daily entry: "HH:mm" for 24-hour, "hh:mm a" for
        // 12-hour with an AM/PM marker.
        if (!is12HourFormat(context)) {
            tvSunrise.setText(DateHelper.formatWithOffsetAndPattern(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offset, "HH:mm"));
            tvSunset.setText(DateHelper.formatWithOffsetAndPattern(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offset, "HH:mm"));
        } else {
            tvSunrise.setText(DateHelper.formatWithOffsetAndPattern(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offset, "hh:mm a"));
            tvSunset.setText(DateHelper.formatWithOffsetAndPattern(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offset, "hh:mm a"));
        }
            // The moon phase is a string parsed as a double for both the text and the icon. A null
            // or malformed value throws after the texts above are already set, and the catch below
            // logs it.
            tvDetailMoonPhases.setText(WeatherUtils.getMoonPhase(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            iv_moon_phases.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
            // Window setup and close handling match showCurrentlyDialog; the close listener
            // captures this call's dialog.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(weatherDetailView);
            dialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            ivDetailClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }

            });
        } catch (Exception e) {
            // Failures here go to DebugLog instead of printStackTrace as in showCurrentlyDialog.
            DebugLog.loge(e);
        }
    }



    /**
     * Shows one forecast entry: day wins when both are given, hour is used only when day is null,
     * and when both are null only the fallback icon is set while every text keeps whatever the
     * last call left. timePattern formats the day's date; moonPhase is read only in the hour
     * branch. There is no try here, so any exception reaches the caller.
     */
    public void showDetailItemDialog(Context context, final DataDay day, final DataHour hour, int timeOffset, String timePattern, String moonPhase) {
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item, null);
            tv_summary_item = itemView.findViewById(R.id.tv_summary_item);
            tvTimeHour = itemView.findViewById(R.id.tvTimeHour);
            tvDateHourly = itemView.findViewById(R.id.tvDateHourly);
            tvHumidity = itemView.findViewById(R.id.tvHumidity);
            tv_chance_of_rain = itemView.findViewById(R.id.tv_chance_of_rain);
            tvPrecipitation = itemView.findViewById(R.id.tvPrecipitation);
            tvWidSpeed = itemView.findViewById(R.id.tvWidSpeed);
            tvWillChill = itemView.findViewById(R.id.tvWillChill);
            tvDewPoint = itemView.findViewById(R.id.tvDewPoint);
            tvCloudCover = itemView.findViewById(R.id.tvCloudCover);
            tvPressure = itemView.findViewById(R.id.tvPressure);
            ivWeather = itemView.findViewById(R.id.ivWeather);
            tvTemperature = itemView.findViewById(R.id.tvTemperature);
            tvMinTemperature = itemView.findViewById(R.id.tvMinTemperature);
            tvMaxTemperature = itemView.findViewById(R.id.tvMaxTemperature);
            tvWindDrect = itemView.findViewById(R.id.tvWindDrect);
            tvDay = itemView.findViewById(R.id.tvDay);
            tvTypeTemperature = itemView.findViewById(R.id.tvTypeTemperature);
            llTemperature = itemView.findViewById(R.id.llTemperature);
            llMinMaxTemperature = itemView.findViewById(R.id.llMinMaxTemperature);
            tv_ozone = itemView.findViewById(R.id.tv_ozone);
            tv_uv_index = itemView.findViewById(R.id.tv_uv_index);
            tv_sunrise = itemView.findViewById(R.id.tv_sunrise);
            tv_sunset = itemView.findViewById(R.id.tv_sunset);
            tv_moon_phases = itemView.findViewById(R.id.tv_moon_phases);
            iv_close = itemView.findViewById(R.id.iv_close_dialog);
        }

        // Like the detail dialog's format but with at most five decimals, so 0.123456 shows
        // "0.12346".
        DecimalFormat mmFormat = new DecimalFormat("#0.#####");
        String uvLabel;
        int imageRes;
        // Day layout: sunrise and sunset rows and tvDay are shown, and the single temperature is
        // swapped for the min and max pair.
        if (day != null) {
            // Switch View
            itemView.findViewById(R.id.ll_sunrise).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.ll_sunset).setVisibility(View.VISIBLE);
            tvDay.setVisibility(View.VISIBLE);
            llTemperature.setVisibility(View.GONE);
            llMinMaxTemperature.setVisibility(View.VISIBLE);
            //DailyModel for unit Fahrenheit
            if (isFahrenheit(context)) {
                // For a day, the apparent-temperature field shows the day's maximum apparent
                // temperature.
                tvWillChill.setText(String.valueOf(Math.round(day.getApparentTemperatureMax())));
                tvDewPoint.setText(String.valueOf(Math.round(day.getDewPoint())));
                tvMaxTemperature.setText(String.valueOf(Math.round(day.getTemperatureMax())));
                tvMinTemperature.setText(String.valueOf(Math.round(day.getTemperatureMin())));
            }
            //DailyModel for unit celsius
            else {
                tvWillChill.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(day.getApparentTemperatureMax()))));
                tvDewPoint.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(day.getDewPoint()))));
                tvMaxTemperature.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(day.getTemperatureMax()))));
                tvMinTemperature.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(day.getTemperatureMin()))));
            }

            // set Precipitaion for mm/h or in/h
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                // Same precipitation rule as the detail dialog: mm by default via toMm, otherwise
                // the raw value with the inch label.
                tvPrecipitation.setText((mmFormat.format(WeatherUtils.toMm(day.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                tvPrecipitation.setText((mmFormat.format(day.getPrecipIntensity()) + " " + context.getString(R.string.unit_in)));
            }
            // set Pressure for mmHg or inHg or hPa or mbar
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                // Same pressure mapping as the detail dialog: only mmHg and inHg are converted,
                // and hPa shares the raw value with the mbar fallback.
                tvPressure.setText((Math.round(WeatherUtils.toMmHg(day.getPressure())) + " " + context.getString(R.string.unit_mmHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                tvPressure.setText((Math.round(WeatherUtils.toInHg(day.getPressure())) + " " + context.getString(R.string.unit_inHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                tvPressure.setText((Math.round(day.getPressure()) + " " + context.getString(R.string.unit_hPa)));
            } else {
                tvPressure.setText((Math.round(day.getPressure()) + " " + context.getString(R.string.unit_mbar)));
            }

            //set wind speed for KM/H or M/S or miles
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                // Same wind mapping as the current-conditions dialog, including the raw mile
                // fallback for unknown stored values.
                tvWidSpeed.setText((Math.round(WeatherUtils.toKmh(day.getWindSpeed())) + " " + context.getString(R.string.distance_km)));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                tvWidSpeed.setText((Math.round(WeatherUtils.toMs(day.getWindSpeed())) + " " + context.getString(R.string.distance_ms)));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                tvWidSpeed.setText((Math.round(WeatherUtils.toKnots(day.getWindSpeed())) + " " + context.getString(R.string.distance_knot)));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                tvWidSpeed.setText((Math.round(WeatherUtils.toFts(day.getWindSpeed())) + " " + context.getString(R.string.distance_fts)));
            } else {
                tvWidSpeed.setText((Math.round(day.getWindSpeed()) + " " + context.getString(R.string.distance_mi)));
            }

            //set UV
            int uvIndex = (int) day.getUvIndex();
            // The label uses the unrounded index while the number shown is truncated, as in the
            // detail dialog.
            uvLabel = WeatherUtils.getUvIndexLabel(context, day.getUvIndex());

            tv_uv_index.setText((uvIndex + " (" + uvLabel + ")"));

            // set Cloud cover
            tvCloudCover.setText(Math.round(day.getCloudCover() * 100) + " %");
            // The day's date uses the caller's timePattern, while the time line below uses the
            // pattern from getTimeFormatPattern. Both use seconds converted to milliseconds with
            // timeOffset.
            String date = WeatherUtils.formatDate(day.getTime(), timePattern, context);
            tv_summary_item.setText(WeatherUtils.translateSummary(day.getSummary(), context));
            // tvDay is made visible above but cleared, so it keeps its space in the layout with no
            // text.
            tvDay.setText("");
            tvDateHourly.setText(date);
            tvTimeHour.setText(DateHelper.formatWithOffsetAndPattern(day.getTime() * 1000L, timeOffset, WeatherUtils.getTimeFormatPattern(context)));
            // Percent values here carry a space before the sign, for example "46 %", unlike the
            // detail dialog.
            tvHumidity.setText(String.valueOf(Math.round(day.getHumidity() * 100)) + " %");

            // The hour branch makes this visible again, with llTemperature. It is hidden here
            // because the field belongs to the hourly layout.
            tvTemperature.setVisibility(View.GONE);
            if (!is12HourFormat(context)) {
                // Sunrise and sunset are set only for days; the hour branch hides their rows
                // instead of clearing them.
                tv_sunrise.setText(DateHelper.formatWithOffsetAndPattern(day.getSunriseTime() * 1000L, timeOffset, "HH:mm"));
                tv_sunset.setText(DateHelper.formatWithOffsetAndPattern(day.getSunsetTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                tv_sunrise.setText(DateHelper.formatWithOffsetAndPattern(day.getSunriseTime() * 1000L, timeOffset, "hh:mm a"));
                tv_sunset.setText(DateHelper.formatWithOffsetAndPattern(day.getSunsetTime() * 1000L, timeOffset, "hh:mm a"));
            }
            tvWindDrect.setText(WeatherUtils.getWindDirection(day.getWindBearing(), context));
            // A day reads its own moon-phase string. A null or malformed value throws straight to
            // the caller, since this method has no catch.
            tv_moon_phases.setText(WeatherUtils.getMoonPhase(Double.parseDouble(day.getMoonPhase()), context));

            // Same builder as the detail dialog: "(label)" only when the type is not empty, then
            // the truncated percentage, with trim dropping the leading space.
            StringBuilder precip = new StringBuilder();
            if (!WeatherUtils.isPrecipTypeEmpty(context, day.getPrecipType())) {
                precip.append("(").append(WeatherUtils.getPrecipTypeLabel(context, day.getPrecipType())).append(")");
            }
            try {
                precip.append(" ").append((int) (Float.parseFloat(day.getPrecipProbability() == null ? "0" : day.getPrecipProbability()) * 100f));
            } catch (NumberFormatException e) {
                precip.append(" ").append("0");
            }
            precip.append("%");

            tv_chance_of_rain.setText(precip.toString().trim());
            // Ozone is shown as received, unrounded, followed by the Dobson unit string.
            tv_ozone.setText(day.getOzone() + " " + context.getString(R.string.unit_dobson));
            imageRes = WeatherUtils.getIconResource(day.getIcon());
            if (day.getSummary().contains("Humid")) {
                imageRes = R.drawable.humidity;
            }
        } else if (hour != null) {
            //Switch View
            itemView.findViewById(R.id.ll_sunrise).setVisibility(View.GONE);
            itemView.findViewById(R.id.ll_sunset).setVisibility(View.GONE);
            tvDay.setVisibility(View.GONE);
            llTemperature.setVisibility(View.VISIBLE);
            tvTemperature.setVisibility(View.VISIBLE);
            llMinMaxTemperature.setVisibility(View.GONE);
            // hour Fahrenheit
            if (isFahrenheit(context)) {
                tvDewPoint.setText(String.valueOf(Math.round(hour.getDewPoint())));
                // For an hour, the apparent-temperature field shows that hour's apparent
                // temperature, not a maximum.
                tvWillChill.setText(String.valueOf(Math.round(hour.getApparentTemperature())));
                tvTemperature.setText(String.valueOf(Math.round(hour.getTemperature())));
                // Only the hour branch sets the unit letter; the day branch leaves it as it was.
                tvTypeTemperature.setText("F");
            }
            // hour celsius
            else {
                tvDewPoint.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(hour.getDewPoint()))));
                tvWillChill.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(hour.getApparentTemperature()))));
                tvTemperature.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(hour.getTemperature()))));
                tvTypeTemperature.setText("C");
            }
            // set Pressure for mmHg or inHg or hPa or mbar
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                tvPressure.setText((Math.round(WeatherUtils.toMmHg(hour.getPressure())) + " " + context.getString(R.string.unit_mmHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                tvPressure.setText((Math.round(WeatherUtils.toInHg(hour.getPressure())) + " " + context.getString(R.string.unit_inHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                tvPressure.setText((Math.round(hour.getPressure()) + " " + context.getString(R.string.unit_hPa)));
            } else {
                tvPressure.setText((Math.round(hour.getPressure()) + " " + context.getString(R.string.unit_mbar)));
            }
            // set Precipitaion for mm/h or in/h
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                tvPrecipitation.setText((mmFormat.format(WeatherUtils.toMm(hour.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                tvPrecipitation.setText((mmFormat.format(hour.getPrecipIntensity()) + " " + context.getString(R.string.unit_in)));
            }
            //set wind speed for KM/H or M/S or miles
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                tvWidSpeed.setText((Math.round(WeatherUtils.toKmh(hour.getWindSpeed())) + " " + context.getString(R.string.distance_km)));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                tvWidSpeed.setText((Math.round(WeatherUtils.toMs(hour.getWindSpeed())) + " " + context.getString(R.string.distance_ms)));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                tvWidSpeed.setText((Math.round(WeatherUtils.toKnots(hour.getWindSpeed())) + " " + context.getString(R.string.distance_knot)));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                tvWidSpeed.setText((Math.round(WeatherUtils.toFts(hour.getWindSpeed())) + " " + context.getString(R.string.distance_fts)));
            } else {
                tvWidSpeed.setText((Math.round(hour.getWindSpeed()) + " " + context.getString(R.string.distance_mi)));
            }
            // set UV
            int uvIndex = (int) hour.getUvIndex();
            uvLabel = WeatherUtils.getUvIndexLabel(context, hour.getUvIndex());
            tv_uv_index.setText((uvIndex + " (" + uvLabel + ")"));
            // set Time
            if (!is12HourFormat(context)) {
                // The time line follows the 12-hour setting directly here, unlike the day branch,
                // which uses getTimeFormatPattern.
                tvTimeHour.setText(DateHelper.formatWithOffsetAndPattern(hour.getTime() * 1000L, timeOffset, "HH:mm"));
            } else {
                tvTimeHour.setText(DateHelper.formatWithOffsetAndPattern(hour.getTime() * 1000L, timeOffset, "hh:mm a"));
            }
            // set Summary
            tv_summary_item.setText(WeatherUtils.translateSummary(hour.getSummary(), context));
            // set Date
            tvDateHourly.setText(DateHelper.formatDateWithOffset(context, hour.getTime() * 1000L, timeOffset));
            // set Cloud cover
            tvCloudCover.setText(String.valueOf(Math.round(hour.getCloudCover() * 100)) + " %");
            tvHumidity.setText(String.valueOf(Math.round(hour.getHumidity() * 100)) + " %");
            tvWindDrect.setText(WeatherUtils.getWindDirection(hour.getWindBearing(), context));
            // An hour has no moon phase of its own, so the caller's moonPhase string is parsed;
            // null or malformed input throws to the caller.
            tv_moon_phases.setText(WeatherUtils.getMoonPhase(Double.parseDouble(moonPhase), context));

            StringBuilder precip = new StringBuilder();
            // Unlike the day branch, the parentheses are always added here, even when the type
            // label is empty.
            precip.append("(").append(WeatherUtils.getPrecipTypeLabel(context, hour.getPrecipType())).append(")");
            try {
                precip.append(" ").append((int) (Float.parseFloat(hour.getPrecipProbability() == null ? "0" : hour.getPrecipProbability()) * 100f));
            } catch (NumberFormatException e) {
                precip.append(" ").append("0");
            }
            precip.append("%");

            tv_chance_of_rain.setText(precip.toString().trim());
            tv_ozone.setText(hour.getOzone() + " " + context.getString(R.string.unit_dobson));

            imageRes = WeatherUtils.getIconResource(hour.getIcon());
            if (hour.getSummary().contains("Humid")) {
                imageRes = R.drawable.humidity;
            }
        } else {
            // With neither day nor hour, only this icon changes; the texts from the last call stay
            // on screen.
            imageRes = R.drawable.ic_cloudy_max;
        }
        ivWeather.setImageResource(imageRes);
        // The detach happens after filling the views, just before setContentView needs the view to
        // have no parent.
        if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeAllViews();
        }
        // Same window setup as the other dialogs: no title, full width, content height, centered.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(itemView);
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);


        // The lambda captures this call's dialog, so reusing iv_close across calls always closes
        // the latest dialog.
        iv_close.setOnClickListener(view -> {
            dismissDialog(dialog, view);
        });
    }
    /**
     * Dismisses the dialog, logging any exception so it never escapes the click handler.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Boolean.parseBoolean returns true only for "true", ignoring case; a missing key, null or any
     * other text gives false, so Celsius is the default.
     */
    public boolean isFahrenheit(Context context) {
        String isFahr = PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context);
        return Boolean.parseBoolean(isFahr);
    }

    /**
     * Same parsing as isFahrenheit: only "true", in any case, selects 12-hour times; anything else
     * keeps 24-hour "HH:mm".
     */
    public boolean is12HourFormat(Context context) {
        String is12H = PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context);
        return Boolean.parseBoolean(is12H);
    }
}
