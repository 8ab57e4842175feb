/*
 * Shared helpers: place builds an unsaved Address; start saves places and launches MainActivity;
 * page, title, text and awaitWeather read what the screen shows. start writes every preference to
 * the Robolectric application before building the activity, so the activity sees them from its
 * first create.
 */
package com.weather.today.forecast.devapp;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.weather.today.forecast.devapp.database.Preference;
import com.weather.today.forecast.devapp.database.PreferenceHelper;
import com.weather.today.forecast.devapp.fragments.WeatherHomeFragment;
import com.weather.today.forecast.devapp.models.Location.Address;
import com.weather.today.forecast.devapp.models.Location.Geometry;
import com.weather.today.forecast.devapp.models.Location.Location;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test support: places saved after setup, the main screen started on them, and what its pages show. */
public final class MainScreen {
    private MainScreen() {
    }

    public static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        // Only the name and coordinates are set; every other Address field keeps its default.
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /** Remembers setup, saves the places (no current location) and starts the main screen on them. */
    public static ActivityController<MainActivity> start(Address... places) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        for (Address place : places) {
            Preference.addAddress(context, place);
        }
        // setup() runs create, start and resume, so the page exists before the wait begins.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitWeather(controller.get());
        return controller;
    }

    /** The home page the pager shows. */
    public static WeatherHomeFragment page(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.view_pager_home);
        // The cast fails if the pager uses any other adapter type.
        return (WeatherHomeFragment) ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    public static void awaitWeather(MainActivity activity) throws InterruptedException {
        // Waits until the shown page has a view and its sunrise text is no longer "--". The page
        // is looked up again on every check because the current item can change meanwhile.
        ProxyStarter.await(() -> page(activity).getView() != null && !"--".equals(text(page(activity).getView(), R.id.tvSunrise)));
    }

    /** The main screen's title: the name of the place its page shows. */
    public static String title(MainActivity activity) {
        // String.valueOf turns a null title into "null" instead of throwing, so waits on the title
        // keep polling rather than crash.
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
