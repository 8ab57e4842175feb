/*
 * Static hub for screens: a screen adds itself to one or more notifiers, and settings code calls
 * an observer or a notifier method after saving a value. Each notifier has its own Listeners list,
 * and firing posts to the main thread, which calls one callback method on every listener
 * implementing that callback interface. The observer fields at the bottom and
 * BackgroundImageObserver fire on the SettingsNotifier, TimeFormatNotifier and ThemeNotifier
 * lists. Listeners are held until removed, so a screen must remove itself from every notifier it
 * joined.
 */
package com.weather.today.forecast.devapp.weather;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdView;
import com.weather.today.forecast.devapp.weather.callbacks.format.TimeFormatCallback;
import com.weather.today.forecast.devapp.weather.callbacks.theme.ThemeViewCallback;
import com.weather.today.forecast.devapp.weather.callbacks.unit.TemperatureUnitCallback;
import com.weather.today.forecast.devapp.weather.callbacks.view.WeatherViewCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * What the screens share: the notifiers that tell the registered screens of a changed setting, the
 * shared ad views, the feedback address and the modes of the detail list.
 */
public final class ActivityObservers {
    // Modes of DetailsAdapter
    public static final String TYPE_DAILY = "TYPE_DAILY";
    public static final String TYPE_HOURLY = "TYPE_HOURLY";

    public static int detailViewCount = 0;

    public static AdView bannerAd;
    public static AdView bannerAdView;
    public static AdView nativeAdView;
    public static AdView locationBannerAd;

    public static String feedbackEmail = "";
    public static String feedbackSubjectTag = "";

    /**
     * Bound to the main looper when the class loads, so fire may be called from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ActivityObservers() {
    }

    /**
     * The listeners of one notifier. Each is added once; an event is posted to the main thread and
     * reaches every listener then in the list that implements the event's callback.
     */
    static final class Listeners {
        /**
         * Copy-on-write, so a listener can add or remove itself while an event is being delivered
         * without breaking the loop; each change copies the list.
         */
        private final List<Object> list = new CopyOnWriteArrayList<>();

        void add(Object listener) {
            // Membership uses equals, so adding the same screen twice keeps one entry and one
            // delivery per event.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }

        void remove(Object listener) {
            // Removing a listener that is not in the list does nothing.
            list.remove(listener);
        }

        <T> void fire(Class<T> callback, Consumer<T> event) {
            // Always posted, even from the main thread, so listeners run after the caller returns
            // and the list is read as it is then, not at fire time.
            mainHandler.post(() -> {
                for (Object listener : list) {
                    // Listeners without the callback interface are skipped silently, so one list
                    // can serve screens that implement different callbacks.
                    if (callback.isInstance(listener)) {
                        event.accept(callback.cast(listener));
                    }
                }
            });
        }
    }

    /** Temperature unit. */
    public static final class TemperatureUnitNotifier {
        static final Listeners listeners = new Listeners();

        public static void addListener(Object listener) {
            listeners.add(listener);
        }

        public static void removeListener(Object listener) {
            listeners.remove(listener);
        }

        public static void onTemperatureUnitChanged() {
            listeners.fire(TemperatureUnitCallback.class, TemperatureUnitCallback::onTemperatureUnitChanged);
        }
    }

    /** Weather data and the settings behind it. */
    public static final class WeatherDataNotifier {
        static final Listeners listeners = new Listeners();

        public static void addListener(Object listener) {
            listeners.add(listener);
        }

        public static void removeListener(Object listener) {
            listeners.remove(listener);
        }

        public static void onSettingsChanged() {
            // Listeners receive onWeatherDataChanged from WeatherViewCallback.
            listeners.fire(WeatherViewCallback.class, WeatherViewCallback::onWeatherDataChanged);
        }
    }

    /** Time and date format. */
    public static final class TimeFormatNotifier {
        static final Listeners listeners = new Listeners();

        public static void addListener(Object listener) {
            listeners.add(listener);
        }

        public static void removeListener(Object listener) {
            listeners.remove(listener);
        }

        public static void onTimeFormatChanged() {
            listeners.fire(TimeFormatCallback.class, TimeFormatCallback::onTimeFormatChanged);
        }
    }

    /** Wind, pressure and precipitation units. */
    public static final class SettingsNotifier {
        /**
         * The wind, pressure and precipitation observers fire this list with
         * TemperatureUnitCallback methods, so a screen here must implement that interface to hear
         * them.
         */
        static final Listeners listeners = new Listeners();

        public static void addListener(Object listener) {
            listeners.add(listener);
        }

        public static void removeListener(Object listener) {
            listeners.remove(listener);
        }
    }

    /** Saved locations. */
    public static final class LocationNotifier {
        static final Listeners listeners = new Listeners();

        public static void addListener(Object listener) {
            listeners.add(listener);
        }

        public static void removeListener(Object listener) {
            listeners.remove(listener);
        }
    }

    /** Background image. */
    public static final class ThemeNotifier {
        static final Listeners listeners = new Listeners();

        public static void addListener(Object listener) {
            listeners.add(listener);
        }

        public static void removeListener(Object listener) {
            listeners.remove(listener);
        }
    }

    /** Tells the ThemeNotifier listeners that the background was hidden or shown. */
    public static final class BackgroundImageObserver {
        public static void onHideBackgroundChanged() {
            // Fires on ThemeNotifier's list, so screens join through ThemeNotifier.addListener.
            ThemeNotifier.listeners.fire(ThemeViewCallback.class, ThemeViewCallback::onBackgroundChanged);
        }
    }

    /** Sends one event after its setting is saved. */
    public interface SettingsObserver {
        void onSettingsChanged();
    }

    /** onTimeFormatChanged: the 12/24 h format was saved; onSettingsChanged: the date format. */
    public static final class DateTimeObserver implements SettingsObserver {
        /**
         * Not part of SettingsObserver, which is why dateTimeObserver is typed as
         * DateTimeObserver.
         */
        public void onTimeFormatChanged() {
            TimeFormatNotifier.onTimeFormatChanged();
        }

        @Override
        public void onSettingsChanged() {
            // Same listeners as the time format, but each one gets onDateFormatChanged.
            TimeFormatNotifier.listeners.fire(TimeFormatCallback.class, TimeFormatCallback::onDateFormatChanged);
        }
    }

    /**
     * Method reference to the static notifier, so calling onSettingsChanged fires
     * onTemperatureUnitChanged.
     */
    public static final SettingsObserver temperatureObserver = TemperatureUnitNotifier::onTemperatureUnitChanged;
    public static final DateTimeObserver dateTimeObserver = new DateTimeObserver();
    /**
     * Each unit observer fires a different TemperatureUnitCallback method on SettingsNotifier's
     * list; saving a new wind unit calls onWindUnitChanged on those listeners.
     */
    public static final SettingsObserver windSpeedObserver =
            () -> SettingsNotifier.listeners.fire(TemperatureUnitCallback.class, TemperatureUnitCallback::onWindUnitChanged);
    public static final SettingsObserver pressureObserver =
            () -> SettingsNotifier.listeners.fire(TemperatureUnitCallback.class, TemperatureUnitCallback::onPressureUnitChanged);
    public static final SettingsObserver precipitationObserver =
            () -> SettingsNotifier.listeners.fire(TemperatureUnitCallback.class, TemperatureUnitCallback::onPrecipitationUnitChanged);
}
