/*
 * Carries one bar's progress with its min and max; the constructor does not set progressMax, so it
 * stays 0 unless assigned.
 */
package com.weather.today.forecast.devapp.models;

public class BarChartItem {
    public int progress = 0;
    public int progressMax = 0;
    public int min = 0;
    public int max = 0;

    public BarChartItem(int progress, int min, int max) {
        this.progress = progress;
        this.min = min;
        this.max = max;
    }
}
