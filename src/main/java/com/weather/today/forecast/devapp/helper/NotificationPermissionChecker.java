/*
 * Checks whether the app may post notifications by asking AppOpsManager, through reflection, about
 * the notification operation for the app's uid and package.
 */
package com.weather.today.forecast.devapp.helper;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationPermissionChecker {
    /**
     * Holds the context for the checker's lifetime; it supplies the system service, the uid and
     * the package name.
     */
    private Context context;

    public NotificationPermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * Returns true if notifications are enabled, returns true if the SDK version is below 19.
     */

    public boolean areNotificationsEnabled() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            String packageName = context.getApplicationContext().getPackageName();
            int uid = applicationInfo.uid;

            Class appOpsClass;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                // The method checkOpNoThrow(int, int, String) and the field OP_POST_NOTIFICATION
                // are looked up by name at runtime, so a platform without them ends in a caught
                // exception.
                Method checkOpNoThrowMethod = appOpsClass.getMethod(
                        "checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // Field.get ignores its argument when the field is static.
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; every other mode gives false.
                return ((Integer) checkOpNoThrowMethod.invoke(
                        manager,
                        value,
                        uid,
                        packageName) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Each caught reflection failure falls through to false, while other runtime exceptions
        // propagate.
        return false;
    }
}
