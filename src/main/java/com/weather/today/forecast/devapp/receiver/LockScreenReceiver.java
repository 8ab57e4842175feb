/*
 * Decides on each broadcast whether the LockScreen service should run. If the lock-screen option
 * is off it stops the lock screen and returns. Otherwise it starts ServiceLockScreen after boot
 * and records the phone's call state in two flags. Past that check LockScreen is always stopped.
 * It is started again only for a screen-on or boot broadcast with network, no call in progress,
 * the KEY_LOCK_SCREEN preference on and at least one saved address.
 */
package com.weather.today.forecast.devapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.utility.DebugLog;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.helper.PermissionHelper;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.service.LockScreen;
import com.weather.today.forecast.devapp.service.ServiceLockScreen;

public class LockScreenReceiver extends BroadcastReceiver {
    /**
     * Call-state flags kept on this receiver instance. They change only when the phone-state
     * permission is granted; otherwise they keep their last values, which are false for a new
     * instance.
     */
    public volatile boolean ringing;
    public volatile boolean offHook;

    public LockScreenReceiver() {
        ringing = false;
        offHook = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // check lock screen option

        if (!PreferenceHelper.isLockScreenEnable(context)){
            WeatherUtils.stopLockScreen(context);
            return;
        }

        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            context.startService(new Intent(context, ServiceLockScreen.class));
        }

        // Detect Start Phone Call
        boolean hasPermission = PermissionHelper.getInstance().hasPhoneStatePermission(context);
        if (hasPermission) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // RINGING sets only ringing, OFFHOOK marks a call in progress and clears ringing, and
            // IDLE clears both, so a screen-on during a call keeps the lock screen off.
            switch (telephonyManager.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING: {
                    DebugLog.loge("CALL_STATE_RINGING");
                    this.ringing = true;
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    DebugLog.loge("CALL_STATE_OFFHOOK");
                    this.offHook = true;
                    this.ringing = false;
                    break;
                }
                case TelephonyManager.CALL_STATE_IDLE: {
                    DebugLog.loge("CALL_STATE_IDLE");
                    this.ringing = false;
                    this.offHook = false;
                    break;
                }
            }
        }
        // Stopping first means every broadcast that reaches here tears the service down, and only
        // the branch below may start it again.
        Intent lockScreenService = new Intent(context, LockScreen.class);
        context.stopService(lockScreenService);

        if (WeatherUtils.isNetworkAvailable(context)
                && ((action.equals(Intent.ACTION_SCREEN_ON)) || (action
                .equals(Intent.ACTION_BOOT_COMPLETED)))
                && this.offHook == false && this.ringing == false
                && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
            try {
                // With no saved address the service stays stopped, and a failure reading the list
                // is logged without starting it.
                if (!ApplicationModules.getAddressList(context).isEmpty()) {
                    context.startService(lockScreenService);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        } else {
            WeatherUtils.stopLockScreen(context);
        }

    }
}
