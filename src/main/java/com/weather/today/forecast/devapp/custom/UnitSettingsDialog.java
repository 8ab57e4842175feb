/*
 * A dialog fragment for choosing the temperature scale, 12-hour time, date format, wind speed,
 * pressure and precipitation units. loadPreferences copies the stored values into working fields
 * and views; it runs from onCreateView and again on every onResume. The toggles and the
 * MaterialDialog single-choice pickers edit only those fields and labels. Nothing is persisted
 * until Done runs saveSettings, which writes each value, refreshes widgets, notifies the
 * ActivityObservers observers, possibly restarts the notification service, and then closes through
 * the activity's back press.
 */
package com.weather.today.forecast.devapp.custom;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.FeatureFlags;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.helper.AdHelper;
import com.weather.today.forecast.devapp.helper.AlarmScheduler;
import com.weather.today.forecast.devapp.helper.CountryCodeList;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.models.Precipitation;
import com.weather.today.forecast.devapp.models.Pressure;
import com.weather.today.forecast.devapp.models.WindSpeed;
import com.weather.today.forecast.devapp.weather.ActivityObservers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UnitSettingsDialog
        extends androidx.fragment.app.DialogFragment
        implements View.OnClickListener {

    private View rootView;
    private View doneButton;

    /**
     * These are working copies of the two toggles, set by the toggle listeners. They are written
     * to preferences as "true" or "false" strings only by saveSettings.
     */
    boolean fahrenheitEnabled = false;
    boolean use12HourTime = false;

    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    private TextView dateFormatText;
    private TextView pressureFormatText;
    private TextView precipitationFormatText;
    private TextView distanceFormatText;
    private View distanceRow;
    private View pressureRow;
    private View precipitationRow;
    private View dateRow;
    private TextView precipitationText;

    /**
     * An empty value or "SYSTEM_DATE_FORMAT" means the device format is followed. Any other value
     * is a pattern taken from CountryCodeList.dateFormats.
     */
    String dateFormat = "";
    /**
     * These hold the toString of a WindSpeed, Pressure or Precipitation constant. loadPreferences
     * turns each back into a constant with valueOf, which accepts only a constant's name, so a
     * stored string that matches no constant makes that call throw.
     */
    String windSpeedUnit = "";
    String pressureUnit = "";
    String precipitationUnit = "";


    private Context context;
    /**
     * Picker labels are built on the first open of each picker and reused by later opens.
     */
    private List<String> windSpeedOptions;
    private List<String> pressureOptions;
    private List<String> precipitationOptions;

    /**
     * <p>
     * To create Unit Settings dialog</p>
     */
    public static UnitSettingsDialog newInstance() {
        // The arguments Bundle is empty; every value comes from preferences instead.
        Bundle bundle = new Bundle();
        UnitSettingsDialog dialog = new UnitSettingsDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // context is the hosting activity. bindViews and loadPreferences need it, and both run
        // later, from onCreateView.
        context = getActivity();
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_unit_settings, container,
                false);
        // bindViews must come before loadPreferences, because loadPreferences writes into the
        // toggles and text views that bindViews looks up.
        bindViews();
        loadPreferences();
        // The title bar is dropped here, while the dialog's content is still being built.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    private void bindViews() {
        temperatureToggle = rootView.findViewById(R.id.tg_temperature);
        timeFormatToggle = rootView.findViewById(R.id.tg_time_format);
        dateFormatText = rootView.findViewById(R.id.tv_date_format);
        pressureFormatText = rootView.findViewById(R.id.tv_pressure_format);
        precipitationFormatText = rootView.findViewById(R.id.tv_precipitation_format);
        precipitationText = rootView.findViewById(R.id.tv_precipitation);
        distanceFormatText = rootView.findViewById(R.id.tv_distance_format);
        distanceRow = rootView.findViewById(R.id.rl_distance_format);
        pressureRow = rootView.findViewById(R.id.rl_pressure_format);
        precipitationRow = rootView.findViewById(R.id.rl_precipitation_format);
        dateRow = rootView.findViewById(R.id.rl_date_format);

        doneButton = rootView.findViewById(R.id.btn_done);

        dateRow.setOnClickListener(this);
        distanceRow.setOnClickListener(this);
        pressureRow.setOnClickListener(this);
        precipitationRow.setOnClickListener(this);

        doneButton.setOnClickListener(this);
        // Each listener only copies the checked state into its field. They also fire when
        // loadPreferences calls setChecked with a value different from the current one.
        temperatureToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onFahrenheitChanged(buttonView, isChecked));
        timeFormatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onTimeFormatChanged(buttonView, isChecked));
        // replaceAll treats ":" as a regex that matches a literal colon, so every colon is removed
        // from the precipitation label.
        precipitationText.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));

        // The banner is attached only when ads are enabled and a shared banner instance already
        // exists.
        if (FeatureFlags.adsEnabled && ActivityObservers.bannerAd != null) {
            LinearLayout bannerLayout = rootView.findViewById(R.id.ll_banner_dialog);
            AdHelper.attachBannerView(bannerLayout, ActivityObservers.bannerAd);
        }
    }

    private void onFahrenheitChanged(CompoundButton buttonView, boolean isChecked) {
        fahrenheitEnabled = isChecked;
    }

    private void onTimeFormatChanged(CompoundButton buttonView, boolean isChecked) {
        use12HourTime = isChecked;
    }

    private void loadPreferences() {
        // Boolean.parseBoolean returns true only for "true", ignoring case. Any other stored text,
        // or none, leaves the option off.
        use12HourTime = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        fahrenheitEnabled = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        dateFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        windSpeedUnit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        pressureUnit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        precipitationUnit = SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString());

        timeFormatToggle.setChecked(use12HourTime);
        temperatureToggle.setChecked(fahrenheitEnabled);
        // A chosen pattern is previewed by rendering the current time with it. An empty value or
        // the system sentinel shows the "System" label instead.
        dateFormatText.setText((!dateFormat.isEmpty()&&!dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) ? UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat) : context.getString(R.string.lbl_system));
        // The stored unit strings are turned back into enum constants here so their display labels
        // can be looked up.
        distanceFormatText.setText(WeatherUtils.getUnitLabel(context, WindSpeed.valueOf(windSpeedUnit)));
        pressureFormatText.setText(WeatherUtils.getUnitLabel(context, Pressure.valueOf(pressureUnit)));
        precipitationFormatText.setText(WeatherUtils.getUnitLabel(context, Precipitation.valueOf(precipitationUnit)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog's current window attributes are copied, then overridden to full width,
        // content height and centered. This is done in onResume, when the dialog window is in
        // place.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
        // This reload replaces any unsaved choices with the stored values each time onResume runs.
        loadPreferences();
    }

    private void saveSettings() {
        // Each setting is written and then its observer is notified, so listeners read the new
        // stored value. The temperature and time-format steps also refresh all widgets after
        // writing.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(fahrenheitEnabled), getActivity());
        WeatherUtils.updateAllWidgets(getContext());
        ActivityObservers.temperatureObserver.onSettingsChanged();

        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(use12HourTime), getActivity());
        WeatherUtils.updateAllWidgets(getContext());
        ActivityObservers.dateTimeObserver.onTimeFormatChanged();

        // The notification service is restarted only when the stored ongoing-notification flag
        // parses as true.
        String isEnable= PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", getActivity());
        if(Boolean.parseBoolean(isEnable))
        {
            AlarmScheduler.startNotificationService(getActivity());
        }
        // The date format is written as it stands. It is still "" if the user never picked one,
        // and loadPreferences treats that the same as the system setting.
        SharedPreference.setString(getActivity(), "DATE_FORMAT", dateFormat);
        ActivityObservers.dateTimeObserver.onSettingsChanged();

        SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", windSpeedUnit);
        ActivityObservers.windSpeedObserver.onSettingsChanged();

        SharedPreference.setString(getActivity(), "PRESSURE_UNIT", pressureUnit);
        ActivityObservers.pressureObserver.onSettingsChanged();

        SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", precipitationUnit);
        ActivityObservers.precipitationObserver.onSettingsChanged();

        // The dialog closes by delegating to the activity's back handling, not by calling
        // dismiss().
        getActivity().onBackPressed();
    }

    private String getSystemDateFormat() {
        // This reads the device's DATE_FORMAT setting. When it is null or empty, the locale's
        // medium date format is used; otherwise the value is used as a SimpleDateFormat pattern.
        String systemDateFormat = Settings.System.getString(getContext().getContentResolver(), Settings.System.DATE_FORMAT);
        java.text.DateFormat dateFormatter = TextUtils.isEmpty(systemDateFormat) ? DateFormat.getMediumDateFormat(getContext().getApplicationContext()) : new SimpleDateFormat(systemDateFormat);
        // java.text.Format.format accepts a Number, so the boxed millisecond value is formatted as
        // a date.
        return dateFormatter.format(Long.valueOf(System.currentTimeMillis())).trim();
    }

    private void showDateFormatDialog() {
        List<String> dateFormatList = new ArrayList<>();
        // Each row shows today's date in a given format with a label in parentheses. The first row
        // is the device format, labelled "System".
        dateFormatList.add(getSystemDateFormat() + " (" + getContext().getString(R.string.lbl_system) + ")");
        for (int i = 0; i < CountryCodeList.dateFormats.length; i++) {
            dateFormatList.add(UtilsLib.getDateTime(System.currentTimeMillis(), CountryCodeList.dateFormats[i]) + " (" + CountryCodeList.dateFormats[i] + ")");
        }
        // Index 0 is the system format, so stored formats are offset by one
        int checkedItem = 0;
        // A stored pattern equal to dateFormats[2] preselects row 3. An empty value or
        // "SYSTEM_DATE_FORMAT" matches nothing, so row 0 stays selected.
        for (int i = 0; i < CountryCodeList.dateFormats.length; i++) {
            if (dateFormat.equals(CountryCodeList.dateFormats[i])) {
                checkedItem = i + 1;
            }
        }
        // The single-choice callback receives the tapped row's position and stores the matching
        // format; Cancel leaves the fields unchanged.
        new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_date_format).items(dateFormatList).itemsCallbackSingleChoice(checkedItem, (dialog, itemView, position, itemString) -> onDateFormatSelected(dialog, itemView, position, itemString)).negativeText(R.string.button_cancel).build().show();
    }

    private boolean onDateFormatSelected(MaterialDialog dialog, View itemView, int position, CharSequence itemString) {
        // Row 0 stores the sentinel that loadPreferences treats as the system format. Row n maps
        // to dateFormats[n - 1], so row 1 means index 0.
        if (position == 0) {
            dateFormat = "SYSTEM_DATE_FORMAT";
            dateFormatText.setText(getContext().getString(R.string.lbl_system));
        } else {
            dateFormat = CountryCodeList.dateFormats[position - 1];
            dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
        }
        // Returning true tells MaterialDialog to accept the selection.
        return true;
    }

    private void showWindSpeedDialog() {
        if (windSpeedOptions == null) {
            windSpeedOptions = WindSpeed.getList(context);
        }
        int index = 0;
        // The preselected row is the index in WindSpeed.values() whose toString equals the stored
        // unit. When nothing matches, row 0 is preselected.
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (windSpeedUnit.equals(WindSpeed.values()[i].toString())) {
                index = i;
            }
        }
        new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_wind_speed_unit).items(windSpeedOptions)
                .itemsCallbackSingleChoice(index, (dialog, itemView, position, itemName) -> onWindSpeedSelected(dialog, itemView, position, itemName))
                .negativeText(R.string.button_cancel).build().show();
    }

    private boolean onWindSpeedSelected(MaterialDialog dialog, View itemView, int position, CharSequence itemName) {
        // Positions map to units through this fixed table: 0 Mph, 1 Kmh, 2 Ms, 3 Knot, 4 Fts. Any
        // other position changes nothing but still returns true.
        if (position == 0) {
            windSpeedUnit = WindSpeed.Mph.toString();
            distanceFormatText.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Mph));
        } else if (position == 1) {
            windSpeedUnit = WindSpeed.Kmh.toString();
            distanceFormatText.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Kmh));
        } else if (position == 2) {
            windSpeedUnit = WindSpeed.Ms.toString();
            distanceFormatText.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Ms));
        } else if (position == 3) {
            windSpeedUnit = WindSpeed.Knot.toString();
            distanceFormatText.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Knot));
        } else if (position == 4) {
            windSpeedUnit = WindSpeed.Fts.toString();
            distanceFormatText.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Fts));
        }
        return true;
    }

    private void showPressureDialog() {
        if (pressureOptions == null) {
            pressureOptions = Pressure.getList(context);
        }
        int index = 0;
        // The preselected row is the index in Pressure.values() whose toString matches the stored
        // unit, or 0 when none matches.
        for (int i = 0; i < Pressure.values().length; i++) {
            if (pressureUnit.equals(Pressure.values()[i].toString())) {
                index = i;
            }
        }
        new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_pressure_unit).items(pressureOptions)
                .itemsCallbackSingleChoice(index, (dialog, itemView, position, itemName) -> onPressureSelected(dialog, itemView, position, itemName))
                .negativeText(R.string.button_cancel).build().show();
    }

    private boolean onPressureSelected(MaterialDialog dialog, View itemView, int position, CharSequence itemName) {
        // Positions map to units through this fixed table: 0 mmHg, 1 inHg, 2 hPa, 3 mbar. Any
        // other position leaves pressureUnit and its label unchanged.
        if (position == 0) {
            pressureUnit = Pressure.mmHg.toString();
            pressureFormatText.setText(WeatherUtils.getUnitLabel(context, Pressure.mmHg));
        } else if (position == 1) {
            pressureUnit = Pressure.inHg.toString();
            pressureFormatText.setText(WeatherUtils.getUnitLabel(context, Pressure.inHg));
        } else if (position == 2) {
            pressureUnit = Pressure.hPa.toString();
            pressureFormatText.setText(WeatherUtils.getUnitLabel(context, Pressure.hPa));
        } else if (position == 3) {
            pressureUnit = Pressure.mbar.toString();
            pressureFormatText.setText(WeatherUtils.getUnitLabel(context, Pressure.mbar));
        }
        return true;
    }


    private void showPrecipitationDialog() {
        if (precipitationOptions == null) {
            precipitationOptions = Precipitation.getList(context);
        }
        int index = 0;
        // The preselected row is the index in Precipitation.values() whose toString matches the
        // stored unit, or 0 when none matches.
        for (int i = 0; i < Precipitation.values().length; i++) {
            if (precipitationUnit.equals(Precipitation.values()[i].toString())) {
                index = i;
            }
        }
        new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_precipitation_unit).items(precipitationOptions)
                .itemsCallbackSingleChoice(index, (dialog, itemView, position, itemName) -> onPrecipitationSelected(dialog, itemView, position, itemName))
                .negativeText(R.string.button_cancel).build().show();
    }

    private boolean onPrecipitationSelected(MaterialDialog dialog, View itemView, int position, CharSequence itemName) {
        // Position 0 selects mm and position 1 selects in. Any other position leaves the unit and
        // its label unchanged.
        if (position == 0) {
            precipitationUnit = Precipitation.mm.toString();
            precipitationFormatText.setText(WeatherUtils.getUnitLabel(context, Precipitation.mm));
        } else if (position == 1) {
            precipitationUnit = Precipitation.in.toString();
            precipitationFormatText.setText(WeatherUtils.getUnitLabel(context, Precipitation.in));
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The views registered in bindViews dispatch on their IDs here. Done saves the settings,
        // and each row opens its own picker.
        switch (v.getId()) {
            case R.id.btn_done:
                saveSettings();
                break;
            case R.id.rl_date_format:
                showDateFormatDialog();
                break;
            case R.id.rl_distance_format:
                showWindSpeedDialog();
                break;
            case R.id.rl_pressure_format:
                showPressureDialog();
                break;
            case R.id.rl_precipitation_format:
                showPrecipitationDialog();
                break;
        }
    }
}
