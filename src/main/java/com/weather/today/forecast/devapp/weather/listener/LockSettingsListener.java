/*
 * One callback reporting a lock-screen setting's new state together with a tag.
 */
package com.weather.today.forecast.devapp.weather.listener;

public interface LockSettingsListener {
    void onLockSettingChanged(boolean isLockScreen, String tag);
}
