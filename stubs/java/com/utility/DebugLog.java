/*
 * Stand-in for the com.utility library of the app's maker, which no registry serves:
 * DebugLog writes to android.util.Log under one tag.
 */
package com.utility;

import android.util.Log;

public final class DebugLog {
    private static final String TAG = "WeatherApp";

    private DebugLog() {
    }

    public static void logd(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void loge(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void loge(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
