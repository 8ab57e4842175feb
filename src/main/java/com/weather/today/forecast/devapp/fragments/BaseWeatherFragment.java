/*
 * Shared base for the weather detail fragments: it registers each instance with the six
 * ActivityObservers notifiers in onCreate and unregisters it from the same six in onDestroy, so
 * notifier callbacks reach only fragments that have not been destroyed. Every listener and request
 * callback here is an empty default, so a subclass overrides only the events it reacts to. It also
 * supplies getContext() from BaseActivity.getInstance() and reads the unit, time-format and
 * background settings through PreferenceHelper, so subclasses can pass them straight into their
 * adapters.
 */
package com.weather.today.forecast.devapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weather.today.forecast.devapp.MainActivity;
import com.weather.today.forecast.devapp.activities.BaseActivity;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.network.RequestType;
import com.weather.today.forecast.devapp.network.WeatherListener;
import com.weather.today.forecast.devapp.weather.ActivityObservers;
import com.weather.today.forecast.devapp.weather.callbacks.data.DataRefreshCallback;
import com.weather.today.forecast.devapp.weather.callbacks.format.TimeFormatCallback;
import com.weather.today.forecast.devapp.weather.callbacks.location.LocationCallback;
import com.weather.today.forecast.devapp.weather.callbacks.theme.ThemeViewCallback;
import com.weather.today.forecast.devapp.weather.callbacks.unit.TemperatureUnitCallback;
import com.weather.today.forecast.devapp.weather.callbacks.view.WeatherViewCallback;
import com.weather.today.forecast.devapp.weather.presenter.AnimConstants;

public class BaseWeatherFragment extends androidx.fragment.app.Fragment
        implements Response.ErrorListener,
        WeatherListener,
        LocationCallback,
        WeatherViewCallback,
        TemperatureUnitCallback,
        TimeFormatCallback,
        ThemeViewCallback,
        DataRefreshCallback {
    /**
     * Read once when the fragment object is constructed, so it holds whatever MainActivity
     * instance exists at that moment rather than one looked up later.
     */
    public MainActivity mainActivity = MainActivity.getMainInstance();
    private AnimConstants presenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        presenter = new AnimConstants(this);
        // Each registration pairs with a removal in onDestroy; adding a notifier here without
        // removing it there would leave that notifier holding this fragment after it is destroyed.
        ActivityObservers.TemperatureUnitNotifier.addListener(this);
        ActivityObservers.WeatherDataNotifier.addListener(this);
        ActivityObservers.TimeFormatNotifier.addListener(this);
        ActivityObservers.SettingsNotifier.addListener(this);
        ActivityObservers.LocationNotifier.addListener(this);
        ActivityObservers.ThemeNotifier.addListener(this);
    }

    @Override
    public void onDestroy() {
        // Listeners are dropped before super.onDestroy() runs.
        ActivityObservers.TemperatureUnitNotifier.removeListener(this);
        ActivityObservers.WeatherDataNotifier.removeListener(this);
        ActivityObservers.TimeFormatNotifier.removeListener(this);
        ActivityObservers.SettingsNotifier.removeListener(this);
        ActivityObservers.LocationNotifier.removeListener(this);
        ActivityObservers.ThemeNotifier.removeListener(this);
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        // Every context lookup in the subclasses goes through here. Those subclasses cast the
        // result to androidx.appcompat.app.AppCompatActivity, so BaseActivity.getInstance() must return that type.
        return BaseActivity.getInstance();
    }

    public boolean isTimeFormat12H() {
        // Stored as a string: Boolean.parseBoolean gives true only for "true" in any letter case,
        // so a missing or null value reads as false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isHideBgImage() {
        // Unlike the other two settings, this one is read as a boolean preference rather than
        // parsed from a string.
        return PreferenceHelper.getBooleanSPR("KEY_HIDE_BG_IMAGE", getContext());
    }

    public boolean isFahrenheitTemperature() {
        // Same string encoding as the time format: any value but "true", including null, yields
        // false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }

    @Override
    public void onWeatherDataChanged() {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onTemperatureUnitChanged() {
    }

    @Override
    public void onTimeFormatChanged() {
    }

    @Override
    public void onBackgroundChanged() {
    }

    public void showCurrentTime() {
    }

    @Override
    public void onLocationListChanged() {
    }

    @Override
    public void onLocationAdded() {
    }

    @Override
    public void onLocationRemoved() {
    }

    @Override
    public void onRequestError(RequestType requestType, int statusCode, String message) {
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String response, String source) {
    }

    public void showToast(String message) {
        // The "" + message turns a null message into the text "null" instead of throwing.
        Toast.makeText(MainActivity.getMainInstance(), "" + message, Toast.LENGTH_LONG).show();
    }
}
