/*
 * Tests the first-run setup screen against a forecast server that each test starts for a named
 * place. The first test changes units, taps Done, checks the stored preferences and then opens
 * MainActivity from the intent Done started. The second lets the IP country preset the units and
 * the local city list. The @After method stops the server, so every test has to assign proxy
 * before its steps run.
 */
package com.weather.today.forecast.devapp.activities;

import static com.weather.today.forecast.devapp.MainScreen.text;
import static com.weather.today.forecast.devapp.ProxyStarter.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;
import com.weather.proxy.ForecastProxy;
import com.weather.today.forecast.devapp.MainActivity;
import com.weather.today.forecast.devapp.MainScreen;
import com.weather.today.forecast.devapp.ProxyStarter;
import com.weather.today.forecast.devapp.R;
import com.weather.today.forecast.devapp.database.ApplicationModules;
import com.weather.today.forecast.devapp.database.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The setup screen the app starts on. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Assigned by each test and stopped after it.
     */
    private ForecastProxy proxy;

    @After
    public void stopProxy() {
        proxy.stop();
    }

    @Test
    public void doneStoresFahrenheitAnd12hAndOpensTheMainScreenInF() throws Exception {
        proxy = ProxyStarter.start("Paris");
        SettingActivity setup = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The 12-hour toggle starts checked because of the system's time format under Robolectric.
        assertTrue("12 h preset from the system's 12-hour format", ((ToggleButton) setup.findViewById(R.id.tg_format_time_setting)).isChecked());
        assertEquals("km/h", text(setup.getWindow().getDecorView(), R.id.tv_wind_speed_format));
        setup.findViewById(R.id.rl_wind_speed_format).performClick();
        // The wind speed dialog opens with index 1 selected, the entry matching the km/h shown on
        // screen.
        assertEquals(1, ((MaterialDialog) ShadowDialog.getLatestDialog()).getSelectedIndex());
        // Dismissing this dialog keeps it from covering the later steps.
        ShadowDialog.getLatestDialog().dismiss();

        setup.findViewById(R.id.tgTemperature_setting).performClick();
        setup.findViewById(R.id.tvDone).performClick();
        // Done stores the choices as the text "true", which getStringKey reads back.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        assertTrue(setup.isFinishing());

        // MainActivity is built from the intent Done started, so it opens the way the app would
        // open it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(setup).getNextStartedActivity()).setup().get();
        MainScreen.awaitWeather(main);
        assertEquals("F", text(MainScreen.page(main).getView(), R.id.tvTypeTemperature));
        String marker = text(MainScreen.page(main).getView(), R.id.tvHourType);
        // The hour marker must be AM or PM, which proves the 12-hour setting reached the page.
        assertTrue(marker, marker.matches("AM|PM"));
    }

    @Test
    public void theIpCountryPresetsItsUnitsAndCities() throws Exception {
        proxy = ProxyStarter.start("New York");
        SettingActivity setup = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToggleButton fahrenheit = setup.findViewById(R.id.tgTemperature_setting);
        // The country lookup and the city import finish asynchronously, so the test waits for both
        // before asserting.
        await(() -> fahrenheit.isChecked() && !ApplicationModules.getInstants().getLocalCities(context).isEmpty());

        assertTrue(fahrenheit.isChecked());
        assertEquals("mph", text(setup.getWindow().getDecorView(), R.id.tv_wind_speed_format));
        assertEquals("in", SharedPreference.getString(context, "PRECIPITATION_UNIT", ""));
        // The imported local cities belong to the country the IP lookup reported.
        assertEquals("United States", ApplicationModules.getInstants().getLocalCities(context).get(0).country_name);
    }
}
