/*
 * Boolean switches parsed from string literals. isFullVersion copies flagTwo, so both are false as
 * written.
 */
package com.weather.today.forecast.devapp;

public final class FeatureFlags {
    public static final boolean testMode = Boolean.parseBoolean("false");
    public static final boolean flagTwo = Boolean.parseBoolean("false");
    public static final boolean adsEnabled = Boolean.parseBoolean("true");
    public static final boolean enabled = Boolean.parseBoolean("false");

    public static final boolean isFullVersion = flagTwo;
}
