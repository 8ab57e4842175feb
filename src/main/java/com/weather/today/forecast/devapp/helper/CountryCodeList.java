/*
 * Two static lists of fixed values; other code reads their entries and order directly, and the
 * arrays are not final.
 */
package com.weather.today.forecast.devapp.helper;

/**
 * dateFormats: the patterns offered in the date format dialog. countryCodes: the countries whose
 * city list ships with the app (assets/cities/CODE.txt).
 */
public class CountryCodeList {
    public static String[] dateFormats = {
            "dd/MM/yyyy", "MM/dd/yyyy", "yyyy/MM/dd", "dd-MM-yyyy", "MM-dd-yyyy", "yyyy-MM-dd", "dd.MM.yyyy",
            "EEE, MMM d, yyyy"
    };

    public static String[] countryCodes = {"US", "GB", "VN"};
}
