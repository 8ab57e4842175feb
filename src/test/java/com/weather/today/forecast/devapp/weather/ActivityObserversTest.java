/*
 * Checks that a temperature unit change sent from a worker thread reaches each registered listener
 * once, on the main looper's thread, and never reaches a listener that was removed.
 */
package com.weather.today.forecast.devapp.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weather.today.forecast.devapp.weather.callbacks.unit.TemperatureUnitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityObserversTest {
    /**
     * Counts its redraws and records the thread of the last one, so the test can check both how
     * often and where the notifier called it.
     */
    static class Screen implements TemperatureUnitCallback {
        int redraws;
        Thread thread;

        @Override
        public void onTemperatureUnitChanged() {
            redraws++;
            thread = Thread.currentThread();
        }
    }

    @Test
    public void aSavedUnitRedrawsTheRegisteredScreensOnceOnTheMainThread() throws Exception {
        Screen open = new Screen();
        Screen closed = new Screen();
        ActivityObservers.TemperatureUnitNotifier.addListener(open);
        // Added twice on purpose: the test expects one redraw, so adding the same listener again
        // must not lead to a second call.
        ActivityObservers.TemperatureUnitNotifier.addListener(open);
        ActivityObservers.TemperatureUnitNotifier.addListener(closed);
        ActivityObservers.TemperatureUnitNotifier.removeListener(closed);

        // The change is sent from another thread so the test can check that delivery moves to the
        // main thread; idling the main looper then runs whatever was posted there.
        Thread worker = new Thread(ActivityObservers.temperatureObserver::onSettingsChanged);
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, open.redraws);
        assertEquals(Looper.getMainLooper().getThread(), open.thread);
        assertEquals(0, closed.redraws);
        // The notifier is reached through static methods, so a registration outlives this test;
        // removing this one keeps later tests from calling it.
        ActivityObservers.TemperatureUnitNotifier.removeListener(open);
    }
}
