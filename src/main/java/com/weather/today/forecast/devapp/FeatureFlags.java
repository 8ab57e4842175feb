package com.weather.today.forecast.devapp;

public final class FeatureFlags {
    /**
     * parseBoolean makes these non-constant expressions, so other classes read the value at run
     * time instead of inlining it.
     */
    public static final boolean flagOne = Boolean.parseBoolean("false");
    public static final boolean flagTwo = Boolean.parseBoolean("false");
    public static final boolean flagThree = Boolean.parseBoolean("true");
    public static final boolean flagFour = Boolean.parseBoolean("false");

    public static final boolean testMode = flagOne;
    public static final boolean isFullVersion = flagTwo;
    public static final boolean adsEnabled = flagThree;
    public static final boolean showAds = flagThree;
    public static final boolean enabled = flagFour;
}
