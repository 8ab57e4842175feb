/*
 * Command-line entry point: an optional first argument becomes the screenshot path, passed to
 * ShowScreen as a system property. It runs ShowScreen through JUnitCore with preinstrumented jars
 * turned off, prints each failure's stack trace, and exits with 0 on success or 1 otherwise.
 */
package com.weather.today.forecast.devapp;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app's LAUNCHER activity under Robolectric outside Surefire: prints its texts, saves a PNG. */
public class Launcher {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty("launcher.screenshot", args[0]);
        }
        Result result = new JUnitCore().run(ShowScreen.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
