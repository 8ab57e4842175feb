/*
 * One static array whose order decides ties: when two patterns give the same output, the earlier
 * one is chosen.
 */
package com.weather.today.forecast.devapp.helper;

/**
 * Short date patterns tried against the device's date format; the first with the same output wins.
 */
public class DatePatterns {
    public static String[] patterns = {
            "M/d/yy", "d/M/yy", "MM/dd/yyyy", "dd/MM/yyyy", "yyyy/MM/dd", "dd.MM.yyyy", "d.M.yy",
            "yyyy-MM-dd", "dd-MM-yyyy", "MM-dd-yyyy", "yy-M-d"
    };
}
