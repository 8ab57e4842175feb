/*
 * Tests that ServiceLockScreen, while running with the lock screen on, starts LockScreen on each
 * screen-on broadcast, and that destroying the service stops this. The service is driven directly
 * through a Robolectric ServiceController.
 */
package com.weather.today.forecast.devapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.weather.today.forecast.devapp.database.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServiceLockScreenTest {

    @Test
    public void whileTheLockScreenIsOnEachScreenOnBringsItUp() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        // Created and started directly, as the lock screen toggle would start it.
        ServiceController<ServiceLockScreen> service = Robolectric.buildService(ServiceLockScreen.class).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Lets the receiver registered by the service handle the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockScreen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Switched off: the service is stopped and screen-on is no longer heard.
        service.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // Null means no further start was recorded after the service was gone.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
