/*
 * Formats epoch-millisecond timestamps as strings in a location's zone, given either as a fixed
 * GMT offset in milliseconds, a time zone id, or the device default. The date-only methods use a
 * Joda pattern saved under DATE_FORMAT in SharedPreference. When that value is empty or
 * SYSTEM_DATE_FORMAT, they fall back to the system date-format setting and then to the locale's
 * medium date format. Locale-aware methods take the first configured locale. The formatting
 * methods catch every exception, log it, and return an empty string.
 */
package com.weather.today.forecast.devapp.helper;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateHelper {

    /**
     * Example: originalTime 0, gmtOffset 3600000 and pattern "HH:mm" give "01:00". An invalid
     * pattern, or an offset outside Joda's range of about plus or minus 24 hours, ends in an empty
     * string.
     */
    public static String formatWithOffsetAndPattern(long originalTime, int gmtOffset, String pattern) {
        String formattedTime;
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);
            DateTimeZone locationZone = DateTimeZone.forOffsetMillis(gmtOffset);
            final DateTime time = new DateTime(originalTime, locationZone);
            // Show in local time zone
            formattedTime = formatter.print(time);
        } catch (Exception e) {
            DebugLog.loge(e);
            formattedTime = "";
        }
        return formattedTime;
    }

    /**
     * The saved pattern uses Joda syntax and prints the zoned DateTime directly. The fallback
     * formats come from java.text and Android and format raw milliseconds, so they need the zone
     * set separately.
     */
    public static String formatDateWithOffset(Context context, long originalTime, int gmtOffset) {
        String formattedTime;
        try {
            DateTimeZone locationZone = DateTimeZone.forOffsetMillis(gmtOffset);
            DateTime time = new DateTime(originalTime, locationZone);
            String datePat = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (!datePat.isEmpty() && !datePat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                formattedTime = DateTimeFormat.forPattern(datePat).print(time);
            } else {
                String strDateFormat = android.provider.Settings.System.getString(context.getContentResolver(),
                        android.provider.Settings.System.DATE_FORMAT);
                java.text.DateFormat dateFormat = !TextUtils.isEmpty(strDateFormat) ? new SimpleDateFormat(strDateFormat)
                        : DateFormat.getMediumDateFormat(context.getApplicationContext());
                // Without this step, the java.text format would print in the device zone instead
                // of the location's offset.
                dateFormat.setTimeZone(locationZone.toTimeZone());
                formattedTime = dateFormat.format(time.getMillis()).trim();
            }

        } catch (Exception e) {
            DebugLog.loge(e);
            formattedTime = "";
        }
        return formattedTime;
    }

    /**
     * Same resolution as formatDateWithOffset, but in Joda's default zone. The java.text fallback
     * keeps the format's own default zone.
     */
    public static String formatDateInDefaultZone(Context context, long originalTime) {
        String formattedTime;
        try {
            DateTimeZone locationZone = DateTimeZone.getDefault();
            DateTime time = new DateTime(originalTime, locationZone);
            String datePat = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (!datePat.isEmpty() && !datePat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                formattedTime = DateTimeFormat.forPattern(datePat).print(time);
            } else {
                String strDateFormat = android.provider.Settings.System.getString(context.getContentResolver(),
                        android.provider.Settings.System.DATE_FORMAT);
                java.text.DateFormat dateFormat = !TextUtils.isEmpty(strDateFormat) ? new SimpleDateFormat(strDateFormat)
                        : DateFormat.getMediumDateFormat(context.getApplicationContext());
                formattedTime = dateFormat.format(time.getMillis()).trim();
            }

        } catch (Exception e) {
            DebugLog.loge(e);
            formattedTime = "";
        }
        return formattedTime;
    }

    /**
     * The result starts as an empty string, so it stays empty when formatting fails; the catch
     * does not reassign it.
     */
    public static String formatNowWithPattern(int gmtOffset, String pattern) {
        String formattedTime = "";
        try {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);
            DateTimeZone locationZone = DateTimeZone.forOffsetMillis(gmtOffset);
            final DateTime time = new DateTime(System.currentTimeMillis(), locationZone);
            // Show in local time zone
            formattedTime = formatter.print(time);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return formattedTime;
    }

    /**
     * TimeZone.getTimeZone yields GMT for an id it does not recognise, so an unknown id formats as
     * UTC rather than failing.
     */
    public static String formatDateInTimeZone(Context context, long originalTime, String timeZone) {
        String formattedTime = "";
        try {
            DateTimeZone locationZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone));
            DateTime time = new DateTime(originalTime, locationZone);
            String datePat = SharedPreference.getString(context, "DATE_FORMAT", "");
            if (!datePat.isEmpty() && !datePat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
                formattedTime = DateTimeFormat.forPattern(datePat).print(time);
            } else {
                String strDateFormat = android.provider.Settings.System.getString(context.getContentResolver(),
                        android.provider.Settings.System.DATE_FORMAT);
                java.text.DateFormat dateFormat = !TextUtils.isEmpty(strDateFormat) ? new SimpleDateFormat(strDateFormat)
                        : DateFormat.getMediumDateFormat(context.getApplicationContext());
                dateFormat.setTimeZone(locationZone.toTimeZone());
                formattedTime = dateFormat.format(time.getMillis()).trim();
            }

        } catch (Exception e) {
            DebugLog.loge(e);
            formattedTime = "";
        }
        return formattedTime;
    }

    /**
     * Uses the current time and reads the clock separately for each part. The date part follows
     * the DATE_FORMAT resolution of formatDateWithOffset.
     */
    public static String formatDateWithDayOfWeek(Context context, int gmtOffset) {
        StringBuilder sb = new StringBuilder();
        String dayOfWeek = DateHelper.formatWithOffsetAndPattern(System.currentTimeMillis(), gmtOffset, "EEE");
        String date = DateHelper.formatDateWithOffset(context, System.currentTimeMillis(), gmtOffset);
        // For example, dayOfWeek "Mon" and date "Mon, Jan 5" stay unchanged, while date "Jan 5"
        // becomes "Mon, Jan 5". An empty dayOfWeek always counts as a prefix, so nothing is prepended.
        if (!date.startsWith(dayOfWeek)) {// prepend the day of week unless the date already starts with it
            sb.append(dayOfWeek);
            sb.append(", ");
        }
        sb.append(date);
        return sb.toString().trim();
    }

    /**
     * The locale sets month and day names, for example MMM giving a localized month. It is the
     * first entry of the locale list on N and later, and the single configured locale below N.
     */
    public static String formatWithLocale(long originalTime, int gmtOffset, String pattern, Context context) {
        String formattedTime;
        try {
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    context.getResources().getConfiguration().getLocales().get(0) :
                    context.getResources().getConfiguration().locale;

            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern).withLocale(locale);
            DateTimeZone locationZone = DateTimeZone.forOffsetMillis(gmtOffset);
            final DateTime time = new DateTime(originalTime, locationZone);
            // Show in local time zone
            formattedTime = formatter.print(time);
        } catch (Exception e) {
            DebugLog.loge(e);
            formattedTime = "";
        }
        return formattedTime;
    }

    /**
     * forStyle("M-") gives the medium date style with no time part, printed now in Joda's default
     * zone.
     */
    public static String formatCurrentDateLocalized(Context context) {
        String formattedTime = "";
        try {
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    context.getResources().getConfiguration().getLocales().get(0) :
                    context.getResources().getConfiguration().locale;
            long ms = Calendar.getInstance().getTime().getTime();
            formattedTime = DateTimeFormat.forStyle("M-").withLocale(locale).print(ms);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return formattedTime;
    }

    /**
     * Prints the current time with the caller's pattern, localized and in Joda's default zone.
     */
    public static String formatNowWithLocalePattern(Context context, String pattern) {
        String formattedTime = "";
        try {
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    context.getResources().getConfiguration().getLocales().get(0) :
                    context.getResources().getConfiguration().locale;

            long ms = Calendar.getInstance().getTime().getTime();
            DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern).withLocale(locale);

            formattedTime = formatter.print(ms);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return formattedTime;
    }

    /**
     * Medium localized date like formatCurrentDateLocalized, but for the given time at the
     * location's offset.
     */
    public static String formatDateLocalized(long originalTime, int gmtOffset, Context context) {
        String formattedTime;
        try {
            Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    context.getResources().getConfiguration().getLocales().get(0) :
                    context.getResources().getConfiguration().locale;

            DateTimeZone locationZone = DateTimeZone.forOffsetMillis(gmtOffset);
            final DateTime time = new DateTime(originalTime, locationZone);
            formattedTime = DateTimeFormat.forStyle("M-").withLocale(locale).print(time);
        } catch (Exception e) {
            DebugLog.loge(e);
            formattedTime = "";
        }
        return formattedTime;
    }

}
