/*
 * start launches a ForecastProxy and publishes its URLs as system properties for the app. Running
 * wraps that as a JUnit rule so each test gets its own proxy, and await polls a condition while
 * draining the main looper.
 */
package com.weather.today.forecast.devapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weather.proxy.ForecastProxy;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Test support: the proxy stand-in on a loopback port, and waiting on the main looper. */
public final class ProxyStarter {
    private ProxyStarter() {
    }

    /** Starts the stand-in and points the app's URL settings at it. */
    public static ForecastProxy start(String loopbackCity) throws IOException {
        ForecastProxy proxy = ForecastProxy.start(loopbackCity);
        // These properties must be set before the app makes its first request, so start has to run
        // before any activity is built.
        System.setProperty("weather.proxy.url", proxy.proxyUrl());
        System.setProperty("weather.iplookup.url", proxy.ipLookupUrl());
        return proxy;
    }

    /** The stand-in running around each test of a class, as its {@code @Rule}; stop() ends it early. */
    public static final class Running extends ExternalResource {
        private final String loopbackCity;
        private ForecastProxy proxy;

        public Running(String loopbackCity) {
            this.loopbackCity = loopbackCity;
        }

        @Override
        protected void before() throws IOException {
            proxy = start(loopbackCity);
        }

        @Override
        protected void after() {
            stop();
        }

        public void stop() {
            // Requires before to have run, since proxy stays null until then.
            proxy.stop();
        }
    }

    /** Idles the main looper until done, for at most 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        // Returns silently on timeout, leaving callers' assertions to report failure; the 10 ms
        // sleep gives background network work time to post its results.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
