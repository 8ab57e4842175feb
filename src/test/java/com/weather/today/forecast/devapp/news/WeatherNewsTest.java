/*
 * Drives the daily weather news. The drawer toggle starts ScreenService; a screen-on broadcast
 * then leads to GetDataService and a popup showing the cached weather of the first place;
 * dismissing the popup stops later screen-ons that day from starting anything. Before each test,
 * startApp opens the main screen on London and Paris. Robolectric only records service starts, so
 * the started helper takes them from the application's queue and runs the matching one. The main
 * looper is idled after broadcasts and clicks, so that receivers and dialog callbacks run.
 */
package com.weather.today.forecast.devapp.news;

import static com.weather.today.forecast.devapp.ProxyStarter.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weather.today.forecast.devapp.MainActivity;
import com.weather.today.forecast.devapp.MainScreen;
import com.weather.today.forecast.devapp.ProxyStarter;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The daily weather news: switched in the drawer, shown by the first screen-on of a day. */
@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final ProxyStarter.Running proxy = new ProxyStarter.Running("London");
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        // London comes first, so the popup is expected to show London.
        main = MainScreen.start(MainScreen.place("London, UK", 51.5074, -0.1278), MainScreen.place("Paris, France", 48.8566, 2.3522)).get();
    }

    private ToggleButton toggle() {
        return main.findViewById(R.id.tg_daily_weather_news);
    }

    /** The next started service of this class, as the system would start it, or null. */
    private ServiceController<?> started(Class<?> service) {
        // Every call removes queued starts up to and including the match. Starts of other services
        // are thrown away, so a later call will not see them.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                // The raw Class cast is needed because buildService expects a concrete service
                // type.
                ServiceController<?> controller = Robolectric.buildService((Class) service, intent).create();
                // Runs onStartCommand with flags 0 and start id 1, as the system would after
                // create.
                controller.startCommand(0, 1);
                return controller;
            }
        }
        // Null means no start of this service was queued since the last call.
        return null;
    }

    private void screenOn() {
        // The screen-on broadcast goes to the application, and idling lets its registered
        // receivers run.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newsOnShowsThePopupOnTheFirstScreenOnOfTheDayOnly() throws Exception {
        toggle().performClick();
        assertTrue(toggle().isChecked());
        // Turning the news on starts the screen watcher service.
        assertTrue(started(ScreenService.class) != null);

        screenOn();
        assertTrue(started(GetDataService.class) != null);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog popup = ShadowDialog.getLatestDialog();
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(app, "51.5074,-0.1278");
        assertEquals("London, UK", text(popup, R.id.tv_address_name));
        // The popup shows London's cached temperature converted to Celsius and rounded.
        assertEquals(String.valueOf(Math.round(WeatherUtils.toCelsius(weather.getCurrently().getTemperature()))), text(popup, R.id.tvTemperature));
        // The date text must contain the current year.
        assertTrue(text(popup, R.id.tvDate), text(popup, R.id.tvDate).contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

        popup.findViewById(R.id.btn_got_it).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        screenOn();
        // After the popup is dismissed, a second screen-on the same day starts no data service.
        assertNull(started(GetDataService.class));
    }

    @Test
    public void aPopupWithoutWeatherIsNotCountedAndCachedWeatherKeepsItsTime() throws Exception {
        toggle().performClick();
        started(ScreenService.class);
        WeatherEntity london = ApplicationModules.getInstants().getWeatherData(app, "51.5074,-0.1278");
        // An entity with only an update time has no weather to show.
        WeatherEntity empty = new WeatherEntity();
        empty.setUpdatedTime(System.currentTimeMillis());
        // It replaces London's cache with the current time, so it counts as fresh rather than
        // being fetched again.
        ApplicationModules.getInstants().saveWeatherData(app, "51.5074,-0.1278", empty);
        screenOn();
        assertTrue(started(GetDataService.class) != null);
        // Idling lets the data service finish without showing anything.
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing was shown, so the next screen-on tries again; weather 10 minutes old is shown as it is.
        london.setUpdatedTime(System.currentTimeMillis() - 600_000L);
        ApplicationModules.getInstants().saveWeatherData(app, "51.5074,-0.1278", london);
        screenOn();
        assertTrue(started(GetDataService.class) != null);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("London, UK", text(ShadowDialog.getLatestDialog(), R.id.tv_address_name));
        // Showing cached weather must leave its saved update time unchanged.
        assertEquals(london.getUpdatedTime(), ApplicationModules.getInstants().getWeatherData(app, "51.5074,-0.1278").getUpdatedTime());
    }

    @Test
    public void turningNewsOffAsksAndThenNothingShows() throws Exception {
        toggle().performClick();
        ServiceController<?> watcher = started(ScreenService.class);

        toggle().performClick();
        // The toggle stays checked until the confirmation dialog is answered.
        assertTrue(toggle().isChecked());
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // In this dialog the negative action is the one that turns the news off, as the next
        // checks show.
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toggle().isChecked());
        assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The test itself created this service controller, so it destroys the service once the
        // stop has been recorded.
        watcher.destroy();

        screenOn();
        // With the news off, a screen-on starts no data service.
        assertNull(started(GetDataService.class));
    }
}
