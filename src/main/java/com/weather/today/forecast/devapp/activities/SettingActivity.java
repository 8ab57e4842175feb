/*
 * First-run settings screen. onCreate asks for location permission, handles the first-install
 * flag, may start the news service, and then either jumps straight to MainActivity when setup was
 * already saved or wires the toggles to an in-memory Settings object. It presets the time-format
 * toggle and the stored date pattern from the system formats. onResume starts location detection,
 * and the IP-based answer in onRequestSuccess switches to Fahrenheit and imperial units for
 * matching country codes. Tapping Done writes every choice to preferences, schedules or cancels
 * alarms and services, notifies observers and finishes.
 */
package com.weather.today.forecast.devapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.today.forecast.devapp.MainActivity;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.network.LocationFinder;
import com.weather.today.forecast.devapp.network.RequestType;
import com.weather.today.forecast.devapp.helper.AlarmScheduler;
import com.weather.today.forecast.devapp.helper.CityLoader;
import com.weather.today.forecast.devapp.helper.CountryCodes;
import com.weather.today.forecast.devapp.helper.DatePatterns;
import com.weather.today.forecast.devapp.helper.NotificationPermissionChecker;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.models.LocationNetwork;
import com.weather.today.forecast.devapp.models.Precipitation;
import com.weather.today.forecast.devapp.models.Settings;
import com.weather.today.forecast.devapp.models.WindSpeed;
import com.weather.today.forecast.devapp.news.WeatherNewsHelper;
import com.weather.today.forecast.devapp.service.ServiceLockScreen;
import com.weather.today.forecast.devapp.weather.ActivityObservers;

import java.text.SimpleDateFormat;
import java.util.List;

public class SettingActivity extends BaseActivity {
    /**
     * Holds the toggle choices only in memory until Done is tapped; the wind speed unit is instead
     * written to preferences as soon as it is picked.
     */
    private Settings settings = new Settings();

    private NotificationPermissionChecker notificationChecker;
    private ToggleButton lockToggle;
    private TextView windSpeedText;
    private View windSpeedLayout;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;

    /**
     * Starts the news screen service only when that feature is enabled; any failure is printed and
     * ignored so setup continues.
     */
    private void syncNews() {
        try {
            if (WeatherNewsHelper.isWeatherNewsEnabled(this)) {
                WeatherNewsHelper.startScreenService(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        DebugLog.loge(UtilsLib.getInfoDevices(this));

        //region Check Access Location Permission
        try {
            if (!RuntimePermissions.checkAccessLocationPermission(getContext())) {
                RuntimePermissions.requestLocationPermission(getContext());
            }
        } catch (Exception e) {
        }
        //endregion
        //region Get First App Installed
        if (PreferenceHelper.getBooleanSPR("KEY_FIRST_APP_INSTALLED", getContext(), true)) {
            WeatherNewsHelper.saveShowDate(getContext());
            PreferenceHelper.saveBooleanSPR("KEY_FIRST_APP_INSTALLED", false, getContext());
        }
        //endregion
        syncNews();

        // When setup was already saved, the method returns before any view lookup or listener
        // wiring, so the view fields stay unassigned.
        if (redirectIfRemembered()) return;

        TextView tvDone = findViewById(R.id.tvDone);

        notificationChecker = new NotificationPermissionChecker(getContext());

        //region Setting UI (Setting Layout)
        temperatureToggle = findViewById(R.id.tgTemperature_setting);
        timeFormatToggle = findViewById(R.id.tg_format_time_setting);

        lockToggle = findViewById(R.id.tgLock_settings);

        windSpeedText = findViewById(R.id.tv_wind_speed_format);
        windSpeedLayout = findViewById(R.id.rl_wind_speed_format);

        ToggleButton notificationToggle = findViewById(R.id.tgNotifi_settings);
        ToggleButton notificationToggleSecond = findViewById(R.id.tg_notifi_second_settings);
        //endregion

        detectTimeFormat();
        detectDateFormat();
        // The stored unit name, defaulting to Kmh, goes through WindSpeed.valueOf, which throws
        // IllegalArgumentException for a name that is not a constant.
        windSpeedText.setText(WeatherUtils.getUnitLabel(getContext(),
                WindSpeed.valueOf(SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()))));

        //region Set Change Settings
        assert temperatureToggle != null;
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTemperatureF = isChecked;
            }
        });

        assert timeFormatToggle != null;
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTimeFormat12 = isChecked;
            }
        });

        lockToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the lock screen on asks for location permission when it is missing, but
                // the choice is recorded either way; onActivityResult may uncheck it later.
                if (isChecked && !WeatherUtils.hasLocationPermission(SettingActivity.this)) {
                    WeatherUtils.requestLocationPermission(SettingActivity.this);
                }

                settings.isLockScreen = isChecked;
            }
        });

        notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isDailyNotification = isChecked;
            }
        });

        notificationToggleSecond.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isOngoingNotification = isChecked;
            }
        });
        //endregion

        if (notificationChecker.areNotificationsEnabled()) {
            notificationToggle.setClickable(true);
            notificationToggleSecond.setClickable(true);
        } else {
            notificationToggle.setClickable(false);
            notificationToggleSecond.setClickable(false);
        }

        //region Wind speed
        windSpeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindSpeedDialog();
            }
        });
        //endregion

        assert tvDone != null;
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), MainActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);

                //region Setting Value To Sharf Preference 
                preferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getContext());
                preferenceHelper.saveStringSPR("KEY_REMEMBER", "" + true, getInstance());
                preferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getContext());
                preferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "" + settings.isTimeFormat12, getInstance());
                preferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "" + settings.isTemperatureF, getInstance());
                preferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getContext());
                // The lock-screen service is only started here; nothing in this handler stops it
                // when the option is off.
                if (settings.isLockScreen) {
                    startService(new Intent(getContext(), ServiceLockScreen.class));
                }
                preferenceHelper.saveStringSPR("KEY_NOTIFICATION", "" + settings.isDailyNotification, getContext());
                preferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, getContext());
                preferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getContext());
                //endregion

                if (notificationChecker.areNotificationsEnabled()) {
                    if (settings.isDailyNotification) {
                        AlarmScheduler.scheduleDailyAlarms(getContext());
                    } else {
                        AlarmScheduler.cancelDailyAlarms(getContext());
                    }
                } else {
                    Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }

                if (notificationChecker.areNotificationsEnabled()) {
                    if (settings.isOngoingNotification) {
                        AlarmScheduler.startNotificationService(getContext());
                    } else {
                        AlarmScheduler.stopNotificationService(getContext());
                    }
                } else {
                    Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }

                // Observers are notified after the preferences are written, so any listener that
                // reads preferences sees the new values.
                ActivityObservers.WeatherDataNotifier.onSettingsChanged();
                ActivityObservers.TemperatureUnitNotifier.onTemperatureUnitChanged();
                ActivityObservers.TimeFormatNotifier.onTimeFormatChanged();

                finish();
            }
        });
    }

    /**
     * Formats the current time with the system time format. A 12-hour result carries a space
     * before its AM/PM marker, as in "3:45 PM", while "15:45" has none, so a space selects 12-hour
     * mode. This only ever switches to 12-hour mode, and errors are logged and ignored.
     */
    public void detectTimeFormat() {
        try {
            String android_os_build_default_time = DateFormat.getTimeFormat(getApplicationContext()).format(System.currentTimeMillis()).trim();
            if (android_os_build_default_time.contains(" ")) {
                settings.isTimeFormat12 = true;
                timeFormatToggle.setChecked(true);
            }
            DebugLog.loge("defaultTimeFormat: " + android_os_build_default_time);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    //region Wind Speed
    private void showWindSpeedDialog() {
        // The preselected index is the stored unit's position in WindSpeed.values(), or 0 when
        // nothing matches.
        List<String> list = WindSpeed.getList(getContext());
        String strWindSpeedUnit = SharedPreference.getString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());

        int windSpeedPos = 0;
        for (int i = 0; i < WindSpeed.values().length; i++) {
            if (strWindSpeedUnit.equals(WindSpeed.values()[i].toString())) {
                windSpeedPos = i;
            }
        }

        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(list)
                .itemsCallbackSingleChoice(windSpeedPos, (dialog, itemView, which, text) -> onWindSpeedSelected(dialog, itemView, which, text))
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * The index comes from the dialog list and is mapped as 0 Mph, 1 Kmh, 2 Ms, 3 Knot, 4 Fts; any
     * other index saves nothing. The unit is saved immediately, and returning true accepts the
     * choice.
     */
    private boolean onWindSpeedSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == 0) {
            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
            windSpeedText.setText(WeatherUtils.getUnitLabel(getContext(), WindSpeed.Mph));
        } else if (which == 1) {
            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            windSpeedText.setText(WeatherUtils.getUnitLabel(getContext(), WindSpeed.Kmh));
        } else if (which == 2) {
            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
            windSpeedText.setText(WeatherUtils.getUnitLabel(getContext(), WindSpeed.Ms));
        } else if (which == 3) {
            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Knot.toString());
            windSpeedText.setText(WeatherUtils.getUnitLabel(getContext(), WindSpeed.Knot));
        } else if (which == 4) {
            SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Fts.toString());
            windSpeedText.setText(WeatherUtils.getUnitLabel(getContext(), WindSpeed.Fts));
        }
        return true;
    }
    //endregion

    public void detectDateFormat() {
        try {
            // Uses the user's DATE_FORMAT system setting when one is set, otherwise the locale's
            // medium date format.
            String android_os_build_default_date = android.provider.Settings.System.getString(getContentResolver(), android.provider.Settings.System.DATE_FORMAT);

            java.text.DateFormat df;
            if (TextUtils.isEmpty(android_os_build_default_date)) {
                df = DateFormat.getMediumDateFormat(getApplicationContext());
            } else {
                df = new SimpleDateFormat(android_os_build_default_date);
            }

            // The date-order characters are only logged and do not affect the result.
            char[] chars = DateFormat.getDateFormatOrder(getApplicationContext());
            DebugLog.loge("chars:\n" + new String(chars));
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                DebugLog.loge("chars:\n" + c);
            }
            String currentTime = df.format(System.currentTimeMillis()).trim();
            DebugLog.loge("currentTime: " + currentTime);

            // Formats the current time with each known pattern and stores the first one whose
            // output equals the system-formatted date as DATE_FORMAT, then stops. When none match,
            // nothing is stored and any earlier value remains.
            for (int i = 0; i < DatePatterns.patterns.length; i++) {
                String pattern = UtilsLib.getDateTime(System.currentTimeMillis(), DatePatterns.patterns[i]).trim();
                if (pattern.equals(currentTime)) {
                    SharedPreference.setString(this, "DATE_FORMAT", DatePatterns.patterns[i]);
                    DebugLog.loge("Date pattern: " + DatePatterns.patterns[i]);
                    return;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * parseBoolean yields false for a missing value or anything other than "true" in any case.
     * When true, it opens MainActivity with NEW_TASK and CLEAR_TOP and no animation, passes
     * through any widget location extra along with KEY_HAS_WIDGET, and finishes. When false, it
     * opens the location settings through WeatherUtils. The result tells onCreate whether to stop.
     */
    public boolean redirectIfRemembered() {
        boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this));
        if (isRemember) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                intent.putExtra("KEY_LOCATION_WIDGET", getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                intent.putExtra("KEY_HAS_WIDGET", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } else {
            WeatherUtils.showLocationSettings(getContext());
        }
        return isRemember;
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String response, String source) {
        super.onRequestSuccess(requestType, response, source);

        //IP Address
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && response.contains("country_code")) {
            try {
                Gson gson = new Gson();
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                // The body is parsed into a JsonObject and then mapped onto LocationNetwork to
                // read country_code.
                LocationNetwork location = gson.fromJson(jsonObject, new TypeToken<LocationNetwork>() {
                }.getType());

                String countryCode = location.country_code;
                CityLoader.loadLocalCitiesIfEmpty(getContext(), countryCode);

                //region Fahrenheit
                for (int i = 0; i < CountryCodes.fahrenheitCountryCodes.length; i++) {
                    if (CountryCodes.fahrenheitCountryCodes[i].equals(countryCode)) {
                        settings.isTemperatureF = true;
                        temperatureToggle.setChecked(true);
                        break;
                    }
                }
                //endregion

                //region Imperial countries
                for (int i = 0; i < CountryCodes.imperialCountryCodes.length; i++) {
                    if (CountryCodes.imperialCountryCodes[i].equals(countryCode)) {
                        SharedPreference.setString(getContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
                        SharedPreference.setString(getContext(), "PRECIPITATION_UNIT", Precipitation.in.toString());
                        windSpeedText.setText(WeatherUtils.getUnitLabel(getContext(), WindSpeed.Mph));
                        break;
                    }
                }
                //endregion
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //region Location
        LocationFinder mLocationFinder = new LocationFinder(this);
        mLocationFinder.detectLocation(this);
        //endregion
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1102, the lock toggle is unchecked if location permission is still
        // missing, and its listener then clears settings.isLockScreen.
        if (requestCode == 1102) {
            if (!WeatherUtils.hasLocationPermission(this)) {
                lockToggle.setChecked(false);
            }
        }

        // The base implementation forwards the result to every attached fragment.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected synchronized void finishOnce() {
        // finish is also called directly, so it runs even when the base guard skipped its own
        // call.
        super.finishOnce();
        finish();
    }
}
