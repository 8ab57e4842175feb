/*
 * Enumerates five wind speed units (Mph, Kmh, Ms, Knot and Fts), each holding its string value.
 * getList maps every constant, in declaration order, to a label from WeatherUtils.getUnitLabel.
 */
package com.weather.today.forecast.devapp.models;

import android.content.Context;

import com.weather.today.forecast.devapp.helper.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {
    Mph("Mph"),
    Kmh("Kmh"),
    Ms("Ms"),
    Knot("Knot"),
    Fts("Fts");
    protected String value;

    public String getValue() {
        return value;
    }

    WindSpeed(String value) {
        this.value = value;
    }

    /**
     * Returns a new five-item list on each call, with the Mph label first and the Fts label last.
     */
    public static List<String> getList(Context mContext) {
        List<String> list = new ArrayList<>();

        WindSpeed[] arr = values();
        for (WindSpeed item : arr) {
            list.add(WeatherUtils.getUnitLabel(mContext, item));
        }

        return list;
    }

}
