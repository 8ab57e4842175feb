/*
 * Places hourly and transparent widgets through Robolectric's app widget shadow and checks what
 * their drawn views show after taps, refreshes and broadcasts. Each test follows the same loop: a
 * step such as placing a widget, a click or a broadcast queues work, QueuedWork.runWidgetWork runs
 * the queued widget work, and await polls until a view shows the expected text. Expected
 * temperatures are taken from the stored weather data through celsius, so no forecast value is
 * written into the tests. Before every test the setup makes AsyncTasks run in place, saves the two
 * places and registers each widget provider again with an empty filter.
 */
package com.weather.today.forecast.devapp.widgets;

import static com.weather.today.forecast.devapp.ProxyStarter.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weather.today.forecast.devapp.MainActivity;
import com.weather.today.forecast.devapp.MainScreen;
import com.weather.today.forecast.devapp.ProxyStarter;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.activities.SettingActivity;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.database.Preference;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.helper.WeatherUtils;
import com.weather.today.forecast.devapp.models.weather.WeatherEntity;
import com.weather.today.forecast.devapp.service.QueuedWork;
import com.weather.today.forecast.devapp.widgets.base.BaseWidgetProvider;
import com.weather.today.forecast.devapp.widgets.hourly.WidgetProvider_4x4;
import com.weather.today.forecast.devapp.widgets.transparent.WidgetTransparentProvider_4x1;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Home-screen widgets as placed, tapped and refreshed, with two saved places and the proxy stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QueuedWork.class)
public class WidgetsTest {
    /**
     * The coordinate pair of the place saved as "London, UK"; index 0 and index 1 are always
     * passed in that order.
     */
    private static final double[] A = {51.5074, -0.1278};
    /**
     * The coordinate pair of the place saved as "Paris, France", used the same way as A.
     */
    private static final double[] B = {48.8566, 2.3522};
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    /**
     * Runs the forecast proxy for each test; calling proxy.stop() inside a test makes the fetches
     * that follow fail, which the refresh tests rely on.
     */
    @Rule
    public final ProxyStarter.Running proxy = new ProxyStarter.Running("London");

    @Before
    public void savePlaces() throws Exception {
        // The widgets' AsyncTasks run where they are started, so an idle main looper has queued all
        // the refresh work that a step causes.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Saved in this order, and the tests expect the next button to move a widget from London
        // to Paris.
        Preference.addAddress(context, MainScreen.place("London, UK", A[0], A[1]));
        Preference.addAddress(context, MainScreen.place("Paris, France", B[0], B[1]));
        // Robolectric hands an explicit broadcast to every receiver whose filter takes its action as
        // well; the system hands it to the named provider only.
        List<BroadcastReceiver> providers = new ArrayList<>();
        // Providers are collected into a list first and re-registered in a second loop, so
        // unregistering never happens while the shadow's receivers are still being walked.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof BaseWidgetProvider) providers.add(wrapper.broadcastReceiver);
        }
        for (BroadcastReceiver provider : providers) {
            context.unregisterReceiver(provider);
            // An empty filter matches no action, so after this a provider is reached only by a
            // broadcast that names it.
            context.registerReceiver(provider, new IntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Reads a view's text from the widget as the shadow last drew it; this throws if the view is
     * missing or is not a TextView.
     */
    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /**
     * Gives the temperature text a widget is expected to show for a place: the stored temperature
     * is rounded, passed through WeatherUtils.toCelsius, rounded again and printed, so a stored
     * 64.4 goes in as 64. Before anything is stored for the place it gives "no data".
     */
    private static String celsius(double[] at) {
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(RuntimeEnvironment.getApplication(), WeatherUtils.getAddressId(at[0], at[1]));
        return weather == null ? "no data" : String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(weather.getCurrently().getTemperature()))));
    }

    /** Placed widgets have no data yet: they ask WidgetService, which fetches and redraws them. */
    private void fetchA(int widgetId) throws Exception {
        // Runs the queued widget work, then polls until the widget shows place A's stored
        // temperature; this only fits a widget that is currently on place A.
        QueuedWork.runWidgetWork();
        await(() -> text(widgetId, R.id.tv_widget_temperature).equals(celsius(A)));
    }

    /**
     * The animation view is visible while a refresh runs, so the tests use it to see a refresh
     * begin and end.
     */
    private boolean spinning(int widgetId) {
        return widgets.getViewFor(widgetId).findViewById(R.id.iv_refresh_widget_animation).getVisibility() == View.VISIBLE;
    }

    /**
     * Moves the stored update time back one hour (3,600,000 ms) and saves it, then returns that
     * time so a test can tell whether a later fetch replaced it. Data must already be stored for
     * the place; otherwise setUpdatedTime is called on null and throws.
     */
    private long makeStale(double[] at) {
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, WeatherUtils.getAddressId(at[0], at[1]));
        weather.setUpdatedTime(System.currentTimeMillis() - 3_600_000L);
        ApplicationModules.getInstants().saveWeatherData(context, WeatherUtils.getAddressId(at[0], at[1]), weather);
        return weather.getUpdatedTime();
    }

    /**
     * Throws if nothing is stored for the place, so it is only called after a fetch.
     */
    private long updated(double[] at) {
        return ApplicationModules.getInstants().getWeatherData(context, WeatherUtils.getAddressId(at[0], at[1])).getUpdatedTime();
    }

    /**
     * Taps refresh on both widgets, of places A and B gone stale; both answers arrive before either
     * is parsed, as on a busy device.
     */
    private void refreshTogether(int[] ids) throws Exception {
        List<Runnable> held = new ArrayList<>();
        boolean[] holding = {false};
        // While holding is set, a started task is parked in held instead of run; the flag is a
        // one-element array because the lambda can only capture effectively final variables.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (holding[0]) held.add(task); else task.run();
        });
        // Both clicks are handled on the main looper before the stored data is aged and before the
        // queued widget work runs.
        for (int id : ids) widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        makeStale(A);
        makeStale(B);
        QueuedWork.runWidgetWork();
        holding[0] = true;
        // One parked task per widget means both answers are in; only then are they let through,
        // which gives the interleaving under test.
        await(() -> held.size() == ids.length);
        // Cleared before the parked tasks run, so any task they start runs at once instead of
        // being parked with nothing left to run it.
        holding[0] = false;
        held.forEach(Runnable::run);
        await(() -> !spinning(ids[0]) && !spinning(ids[1]));
    }

    @Test
    public void widgetsShowPlaceANextShowsPlaceBAndATapOpensItsPlace() throws Exception {
        int hourly = widgets.createWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        int transparent = widgets.createWidget(WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1);
        // fetchA waits only on the hourly widget, so the transparent one gets an await of its own
        // before its text is checked.
        fetchA(hourly);
        await(() -> text(transparent, R.id.tv_temp).equals(celsius(A)));

        assertEquals(celsius(A), text(hourly, R.id.tv_widget_temperature));
        assertEquals("London, UK", text(hourly, R.id.tv_widget_address_name));
        assertEquals(celsius(A), text(transparent, R.id.tv_temp));
        assertEquals("London, UK", text(transparent, R.id.tv_address_name));

        widgets.getViewFor(hourly).findViewById(R.id.iv_next_widget).performClick();
        // Until place B's data is stored, celsius(B) gives "no data", so the await below only
        // passes once the queued work has fetched B and redrawn the widget.
        QueuedWork.runWidgetWork();
        await(() -> text(hourly, R.id.tv_widget_temperature).equals(celsius(B)));
        assertEquals("Paris, France", text(hourly, R.id.tv_widget_address_name));
        assertEquals(celsius(B), text(hourly, R.id.tv_widget_temperature));
        assertEquals("London, UK", text(transparent, R.id.tv_address_name));

        // Tapping the widget opens the app on its place.
        widgets.getViewFor(hourly).findViewById(R.id.ll_widget).performClick();
        // The widget tap starts SettingActivity; the test sets this preference and then expects
        // SettingActivity to start MainActivity on the widget's place.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        await(() -> "Paris, France".equals(MainScreen.title(main)));
        assertEquals("Paris, France", MainScreen.title(main));
    }

    @Test
    public void twoWidgetsOfOneProviderAreBothDrawnAndTheirClockTicks() throws Exception {
        int[] ids = widgets.createWidgets(WidgetProvider_4x4.class, R.layout.view_widget_4x4, 2);
        // The fetch waits on the second widget and the first is checked afterwards, which shows
        // that one fetch draws every widget of the provider.
        fetchA(ids[1]);
        await(() -> text(ids[0], R.id.tv_widget_temperature).equals(celsius(A)));
        assertEquals(celsius(A), text(ids[0], R.id.tv_widget_temperature));
        assertEquals(celsius(A), text(ids[1], R.id.tv_widget_temperature));

        // The clock line is drawn again each minute.
        ((TextView) widgets.getViewFor(ids[0]).findViewById(R.id.tv_widget_hour)).setText("");
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        await(() -> !text(ids[0], R.id.tv_widget_hour).isEmpty());
        // Two digits, a colon and two digits, for example "09:05".
        assertTrue(text(ids[0], R.id.tv_widget_hour).matches("\\d\\d:\\d\\d"));
    }

    /** The current location without a fix has no coordinates: moving onto it shows "not found". */
    @Test
    public void previousOntoTheCurrentLocationWithoutAFix() throws Exception {
        int id = widgets.createWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        fetchA(id);
        widgets.getViewFor(id).findViewById(R.id.iv_next_widget).performClick();
        QueuedWork.runWidgetWork();
        await(() -> text(id, R.id.tv_widget_address_name).equals("Paris, France"));
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        // The tick makes the widget redraw with the current location setting on, and the test
        // expects London at that point.
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        await(() -> text(id, R.id.tv_widget_address_name).equals("London, UK"));

        widgets.getViewFor(id).findViewById(R.id.iv_previous_widget).performClick();
        // findViewById gives null while the empty layout is not drawn, so this polls until it is.
        await(() -> widgets.getViewFor(id).findViewById(R.id.ll_widget_empty) != null);
        assertTrue(widgets.getViewFor(id).findViewById(R.id.ll_widget_empty) != null);
    }

    /** Refresh fetches stale data again and stops the spinner; a failed fetch stops it too. */
    @Test
    public void refreshFetchesAgainAndClearsTheSpinner() throws Exception {
        int id = widgets.createWidget(WidgetProvider_4x4.class, R.layout.view_widget_4x4);
        fetchA(id);
        // Aged so that the refresh that follows must store a newer update time.
        long stale = makeStale(A);
        widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).performClick();
        await(() -> spinning(id));
        assertTrue(spinning(id));
        QueuedWork.runWidgetWork();
        await(() -> !spinning(id));
        assertFalse(spinning(id));
        assertTrue(updated(A) > stale);

        // With the proxy stopped the fetch fails: the spinner must still stop, the update time
        // stays the aged one and the old temperature stays on screen.
        proxy.stop();
        stale = makeStale(A);
        widgets.getViewFor(id).findViewById(R.id.iv_refresh_widget).performClick();
        await(() -> spinning(id));
        QueuedWork.runWidgetWork();
        await(() -> !spinning(id));
        assertFalse(spinning(id));
        assertEquals(stale, updated(A));
        assertEquals(celsius(A), text(id, R.id.tv_widget_temperature));
    }

    @Test
    public void twoWidgetsOfTwoPlacesRefreshedTogetherEachGetTheirPlace() throws Exception {
        int[] ids = widgets.createWidgets(WidgetProvider_4x4.class, R.layout.view_widget_4x4, 2);
        fetchA(ids[0]);
        widgets.getViewFor(ids[1]).findViewById(R.id.iv_next_widget).performClick();
        QueuedWork.runWidgetWork();
        await(() -> text(ids[1], R.id.tv_widget_temperature).equals(celsius(B)));

        // Taken before the refresh: makeStale puts both update times an hour before this, so a
        // time at or after it shows that the place was fetched again.
        long start = System.currentTimeMillis();
        refreshTogether(ids);
        assertFalse(spinning(ids[0]) || spinning(ids[1]));
        assertTrue(updated(A) >= start);
        assertTrue(updated(B) >= start);

        // Both fetches fail: each widget still stops its spinner.
        proxy.stop();
        refreshTogether(ids);
        assertFalse(spinning(ids[0]) || spinning(ids[1]));
    }
}
