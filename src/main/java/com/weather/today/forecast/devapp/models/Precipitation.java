/*
 * Enumerates the mm and in precipitation units, each with its string value. getList maps every
 * constant, in declaration order, to a label from WeatherUtils.getUnitLabel for the given Context.
 */
package com.weather.today.forecast.devapp.models;

import android.content.Context;

import com.weather.today.forecast.devapp.helper.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation {
    mm("mm"),
    in("in");

    protected String value;

    public String getValue() {
        return value;
    }

    Precipitation(String value) {
        this.value = value;
    }

    /**
     * Builds a new two-item list on each call, with the mm label first and the in label second.
     */
    public static List<String> getList(Context mContext) {
        List<String> list = new ArrayList<>();

        Precipitation[] arr = values();
        for (Precipitation item : arr) {
            list.add(WeatherUtils.getUnitLabel(mContext, item));
        }

        return list;
    }
}
