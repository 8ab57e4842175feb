/*
 * Stores and reads one int position under the key "POSITION" through PreferenceHelper. Both calls
 * need a Context, and the read returns whatever PreferenceHelper yields when nothing was saved.
 */
package com.weather.today.forecast.devapp.models;

import android.content.Context;

import com.weather.today.forecast.devapp.database.PreferenceHelper;

public class LocationPrefereceHelper {
    public static final String POSITION = "POSITION";

    public void setLocationPosition(int position, Context context) {
        PreferenceHelper.saveIntSPR(POSITION, position, context);
    }

    public int getLocationPosition(Context context) {
        return PreferenceHelper.getIntSPR(POSITION, context);
    }
}
