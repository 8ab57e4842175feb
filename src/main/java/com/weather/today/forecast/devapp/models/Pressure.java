/*
 * Enumerates four pressure units (mmHg, inHg, hPa and mbar), each holding its string value.
 * getList turns each constant, in declaration order, into a display label through
 * WeatherUtils.getUnitLabel.
 */
package com.weather.today.forecast.devapp.models;

import android.content.Context;

import com.weather.today.forecast.devapp.helper.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Pressure {
    mmHg("mmHg"),
    inHg("inHg"),
    hPa("hPa"),
    mbar("mbar");

    protected String value;

    public String getValue() {
        return value;
    }

    Pressure(String pressure) {
        this.value = pressure;
    }

    /**
     * Builds a new four-item list on each call, with the mmHg label first and the mbar label last.
     */
    public static List<String> getList(Context mContext) {
        List<String> list = new ArrayList<>();

        Pressure[] arr = values();
        for (Pressure item : arr) {
            list.add(WeatherUtils.getUnitLabel(mContext, item));
        }

        return list;
    }

}
