/*
 * Drives the radar screen from the main screen under Robolectric. Setup stores Paris as a saved
 * place, builds MainActivity and waits for its title to show that place. Each test then taps the
 * radar entry and builds RadarActivity from the intent MainActivity started. The assertions read
 * the screen's labels and the WebView's last loaded URL. That URL is either the full map address
 * or a javascript: call that switches the overlay on the page already loaded. The first test also
 * checks that an overlay picked in the drop menu is used again when the radar is reopened.
 */
package com.weather.today.forecast.devapp.radar;

import static com.weather.today.forecast.devapp.ProxyStarter.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weather.today.forecast.devapp.MainActivity;
import com.weather.today.forecast.devapp.MainScreen;
import com.weather.today.forecast.devapp.ProxyStarter;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.database.Preference;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The radar screen opened from the main screen's drawer for the shown place. */
@RunWith(RobolectricTestRunner.class)
public class RadarJobsTest {
    /**
     * Declared as a JUnit rule, so it wraps every test of this class.
     */
    @Rule
    public final ProxyStarter.Running proxy = new ProxyStarter.Running("London");
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        // ButterKnife takes a tap only after the one before it was followed by an idle main looper;
        // a tap at the end of an earlier test in this JVM may have left it waiting.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is static, so the receiver argument is null; setting it true lets this test's
        // first tap through.
        enabled.setBoolean(null, true);
        // Stored before MainActivity is built, so the main screen opens on Paris and the map URL
        // below carries its coordinates 48.8566 and 2.3522.
        Preference.addAddress(context, MainScreen.place("Paris, France", 48.8566, 2.3522));
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        // Polls, because the title is set only once the place's data has arrived.
        await(() -> "Paris, France".equals(MainScreen.title(main)));
    }

    private RadarActivity openRadar() {
        // performClick does not launch anything; Robolectric only records the intent, and the next
        // line takes it off that queue, so every call consumes one started activity.
        main.findViewById(R.id.llWeatherRadar).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup() runs create, start and resume, so the screen has loaded its first URL before it
        // is returned.
        return Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
    }

    private static String text(RadarActivity radar, int id) {
        return ((TextView) radar.findViewById(id)).getText().toString();
    }

    private static String lastLoaded(RadarActivity radar) {
        // Robolectric's WebView loads nothing; the shadow only remembers the argument of the
        // latest loadUrl, including javascript: calls.
        return shadowOf((WebView) radar.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
    }

    /** A tap; ButterKnife's listeners take the next one only after the main looper ran. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void radarOfTheShownPlaceWithTheDefaultOverlayThenAnotherOneKept() throws Exception {
        RadarActivity radar = openRadar();
        // Runs the work RadarActivity posted during setup before its labels are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Paris, France", text(radar, R.id.tv_address_radar));
        // The label is the wind string with its colons removed, so the test derives it from the
        // same resource.
        assertEquals(context.getString(R.string.wind).replace(":", ""), text(radar, R.id.tv_type_radar));
        // The first load is the full map: the place's lat and lng, the default wind overlay and
        // its kmh wind unit.
        assertEquals("https://radar.forecast.example/en/radar-mobile?lat=48.8566&lng=2.3522&overlay=wind&metric=C&metricWind=kmh",
                lastLoaded(radar));
        // the banner slot: no ad loads, the banner stays hidden
        assertEquals(View.GONE, ((android.view.ViewGroup) radar.findViewById(R.id.ll_ads_radar)).getChildAt(0).getVisibility());

        click(radar.findViewById(R.id.iv_drop_menu));
        RecyclerView menu = radar.findViewById(R.id.rv_drop_menu);
        // Without a window the RecyclerView lays out no rows, so it is measured and laid out by
        // hand at 480 by 1600; otherwise getChildAt(1) would be null.
        menu.measure(0, 0);
        menu.layout(0, 0, 480, 1600);
        assertEquals(8, menu.getAdapter().getItemCount());
        // The row at index 1 is the rain and snow overlay.
        menu.getChildAt(1).findViewById(R.id.view_type_radar_item).performClick();
        assertEquals(context.getString(R.string.lbl_rain_snow), text(radar, R.id.tv_type_radar));
        // A pick on an open map runs a script that changes the overlay in place, rather than
        // loading the page again.
        assertEquals("javascript:W.overlays.rain.setMetric('mm')", lastLoaded(radar));
        // Picking an entry also closes the drop menu.
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());

        click(radar.findViewById(R.id.btn_back_radar));
        assertTrue(radar.isFinishing());
        // Returning to the main screen, as after the radar has finished.
        mainScreen.pause().resume();
        RadarActivity again = openRadar();
        // The pick was kept, so a fresh radar starts on rain and snow.
        assertEquals(context.getString(R.string.lbl_rain_snow), text(again, R.id.tv_type_radar));
        // The initial URL now names the rain overlay with metricRain=mm in place of metricWind.
        assertEquals("https://radar.forecast.example/en/radar-mobile?lat=48.8566&lng=2.3522&overlay=rain&metric=C&metricRain=mm",
                lastLoaded(again));
    }

    @Test
    public void everyFinishedPageShowsTheMapAndReloadReappliesTheOverlay() throws Exception {
        RadarActivity radar = openRadar();
        WebView web = radar.findViewById(R.id.web_view_radar);
        // The test calls the client's callbacks itself, since no page really loads.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Two page loads, to show that every finished page shows the map, not only the first one.
        for (String url : new String[]{"https://radar.forecast.example/first", "https://radar.forecast.example/next"}) {
            client.onPageStarted(web, url, null);
            // While a page loads, the map is hidden.
            assertEquals(View.INVISIBLE, web.getVisibility());
            client.onPageFinished(web, url);
            // The WebView is shown again only once the main looper has run, so it is idled before
            // the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, web.getVisibility());
            assertEquals(View.GONE, radar.findViewById(R.id.rl_progress).getVisibility());
        }

        // reload moves the map back to the place (W.maps.setView) and then sets the overlay again
        click(radar.findViewById(R.id.btn_radar_reload));
        // The last script is the overlay's unit call; its unit reads km/h here, unlike the kmh in
        // the map URL.
        assertEquals("javascript:W.overlays.wind.setMetric('km/h')", lastLoaded(radar));
    }
}
