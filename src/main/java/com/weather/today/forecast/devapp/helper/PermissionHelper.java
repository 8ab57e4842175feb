/*
 * Checks and requests runtime permissions through the androidx compatibility helpers, using one
 * lazily created shared instance.
 */
package com.weather.today.forecast.devapp.helper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionHelper {
    private static PermissionHelper instance;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static PermissionHelper getInstance() {
        if (instance == null)
            instance = new PermissionHelper();
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasPhoneStatePermission(Context context) {
        int permissionResult = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        return permissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only an Activity can show the request, so other contexts do nothing. The result comes back
     * to that activity with request code 1010.
     */
    public void requestPhoneStatePermission(Context context) {
        if (context instanceof Activity) {
            androidx.core.app.ActivityCompat.requestPermissions(((Activity) context),
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    1010);
        }
    }

    /**
     * True only when fine and coarse location are both granted; one alone gives false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        final int permissionResultFine = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        final int permissionResultCoarse = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionResultFine == PackageManager.PERMISSION_GRANTED &&
                permissionResultCoarse == PackageManager.PERMISSION_GRANTED;
    }

}
