/*
 * Tests the lock screen service and the overlay window it adds on screen-on. screenOn() sends the
 * broadcast, runs LockScreen and waits until a window with the temperature view sits on top.
 * windows() reads every view the window manager holds. The checks cover the overlay type, fresh
 * weather, and the unlock swipe, rate and camera buttons, each of which removes the window. They
 * also cover the settings dialog that stops ServiceLockScreen, and starting again after a boot
 * broadcast. Temperatures are cached in Fahrenheit and compared after celsius().
 */
package com.weather.today.forecast.devapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weather.today.forecast.devapp.MainActivity;
import com.weather.today.forecast.devapp.ProxyStarter;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.StartedApp;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.models.weather.Currently;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    @Rule
    public final ProxyStarter.Running proxy = new ProxyStarter.Running("London");

    private static List<View> windows() {
        Context app = RuntimeEnvironment.getApplication();
        // Every view added through the window manager, in the order added; the lock screen is the
        // last one.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The screen turns on: the lock screen comes up and shows its first page. */
    private static View screenOn() throws InterruptedException {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Lets the registered receivers handle the broadcast before the started service is run.
        shadowOf(Looper.getMainLooper()).idle();
        StartedApp.runStarted(LockScreen.class);
        // The window exists before its content is filled, so the wait also needs the temperature
        // view.
        ProxyStarter.await(() -> !windows().isEmpty() && windows().get(windows().size() - 1).findViewById(R.id.tv_temperature_lock) != null);
        return windows().get(windows().size() - 1);
    }

    @Test
    public void screenOnShowsTheFirstPlaceUnlockCameraAndDoneWork() throws Exception {
        ActivityController<MainActivity> main = StartedApp.start();
        // The lock screen draws over other apps, so that permission is granted before the toggle.
        ShadowSettings.setCanDrawOverlays(true);
        main.get().findViewById(R.id.tg_lock_screen).performClick();
        StartedApp.runStarted(ServiceLockScreen.class);

        // Taken before screen-on, to prove below that showing the lock screen fetched the weather
        // again.
        long cached = ApplicationModules.getInstants().getWeatherData(main.get(), StartedApp.LONDON).getUpdatedTime();
        // Counted before, so the unlock check can show that only the lock window went away.
        int windowsBefore = windows().size();
        View lock = screenOn();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) lock.getLayoutParams()).type);
        SwipeRefreshLayout spinner = lock.findViewById(R.id.swipe_refresh_lock_screen);
        // The spinner stops once the refresh ends, so the data below is the fresh data.
        ProxyStarter.await(() -> !spinner.isRefreshing());
        assertTrue(ApplicationModules.getInstants().getWeatherData(main.get(), StartedApp.LONDON).getUpdatedTime() > cached);
        Currently now = ApplicationModules.getInstants().getWeatherData(main.get(), StartedApp.LONDON).getCurrently();
        // The cached value is Fahrenheit; the lock screen shows it rounded to Celsius.
        assertEquals(celsius(now.getTemperature()), shown(R.id.tv_temperature_lock));
        assertEquals("London,United Kingdom", shown(R.id.tv_address_lock));
        assertEquals(celsius(now.getDewPoint()), shown(R.id.tvDewPoint));

        View bar = windows().get(windows().size() - 1).findViewById(R.id.iv_unlock);
        long t = android.os.SystemClock.uptimeMillis();
        // A swipe across the unlock bar at mid height: down at x 10, then a move and up 20 px past
        // its right edge.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, bar.getWidth() + 20, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, bar.getWidth() + 20, bar.getHeight() / 2f, 0));
        assertFalse(windows().contains(lock));
        // The same count as before screen-on: the swipe removed only the lock window.
        assertEquals(windowsBefore, windows().size());

        lock = screenOn();
        lock.findViewById(R.id.iv_rate_details_lock).performClick();
        assertFalse(windows().contains(lock));
        // Rate closes the lock screen and opens the store page of this package.
        assertEquals("market://details?id=com.weather.today.forecast.devapp",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // the user has left the app: the camera button opens it again
        main.pause().stop().destroy();
        lock = screenOn();
        lock.findViewById(R.id.iv_camera_lock).performClick();
        assertFalse(windows().contains(lock));
        // With the main screen destroyed, the camera button starts MainActivity again.
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // settings dialog: daily notification on, lock screen off, Done
        lock = screenOn();
        lock.findViewById(R.id.iv_setting_lock).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tg_notifi_screen_menu).performClick();
        dialog.findViewById(R.id.tg_lock_screen_menu).performClick();
        dialog.findViewById(R.id.tvDoneLock).performClick();
        assertFalse(windows().contains(lock));
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", RuntimeEnvironment.getApplication()));
        // Three alarms are scheduled once the daily notification is on.
        assertEquals(3, shadowOf((AlarmManager) main.get().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        Intent stopped;
        do {
            stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        } while (!stopped.getComponent().getClassName().equals(ServiceLockScreen.class.getName()));
    }

    @Test
    public void setupWithTheLockScreenOnStartsItsService() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Starting with the settings toggle on must start ServiceLockScreen.
        StartedApp.start(R.id.tgLock_settings);
        StartedApp.runStarted(ServiceLockScreen.class);
    }

    @Test
    public void afterARebootEachScreenOnStillBringsUpTheLockScreen() throws Exception {
        ActivityController<MainActivity> main = StartedApp.start();
        ShadowSettings.setCanDrawOverlays(true);
        main.get().findViewById(R.id.tg_lock_screen).performClick();
        // reboot: the app and its services are gone before they ran
        main.pause().stop().destroy();
        // Drops the starts from before the reboot, so only what the boot broadcast starts is run
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        StartedApp.runStarted(ServiceLockScreen.class);
        // Cleared again, so screenOn() finds only what screen-on itself starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        screenOn();
    }

    private static String celsius(double fahrenheit) {
        // Fahrenheit to Celsius in double arithmetic, then rounded: 50 gives 18 * 5 / 9 = 10.0,
        // shown as "10".
        return String.valueOf(Math.round((fahrenheit - 32) * 5 / 9));
    }

    /** The text of that view on the lock screen shown last. */
    private static String shown(int id) {
        return ((TextView) windows().get(windows().size() - 1).findViewById(id)).getText().toString();
    }
}
