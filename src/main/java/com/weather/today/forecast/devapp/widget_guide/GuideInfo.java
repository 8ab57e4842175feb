/*
 * A plain holder pairing a step index with text and a resource id, all public and mutable.
 */
package com.weather.today.forecast.devapp.widget_guide;

public class GuideInfo {
    public GuideInfo(int stepIndex, String text, int resId) {
        this.stepIndex = stepIndex;
        this.resId = resId;
        this.text = text;
    }

    public int stepIndex;
    public int resId;
    public String text;
}
