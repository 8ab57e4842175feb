/*
 * Checks that DateHelper formats one fixed instant in a place's local time. The place is given
 * either as a millisecond offset from UTC or as a time zone id, and the format is either the saved
 * DATE_FORMAT preference or the device's default. Offsets are written as hours times 3,600,000 ms.
 */
package com.weather.today.forecast.devapp.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateHelperTest {
    private static final long NOON_UTC = 1_700_000_000_000L; // 2023-11-14 22:13:20 UTC

    @Test
    public void oneInstantReadsAsTheLocalTimeOfEachPlace() {
        // Adding seven hours carries the instant past midnight into the next day; subtracting five
        // keeps it in the same day's late afternoon.
        assertEquals("2023-11-15 05:13", DateHelper.formatWithOffsetAndPattern(NOON_UTC, 7 * 3_600_000, "yyyy-MM-dd HH:mm"));
        assertEquals("2023-11-14 17:13", DateHelper.formatWithOffsetAndPattern(NOON_UTC, -5 * 3_600_000, "yyyy-MM-dd HH:mm"));
    }

    @Test
    public void anOffsetOutOfRangeGivesEmptyText() {
        // An offset of 25 hours is rejected and produces empty text rather than a time.
        assertEquals("", DateHelper.formatWithOffsetAndPattern(NOON_UTC, 25 * 3_600_000, "HH:mm"));
    }

    @Test
    public void theChosenDateFormatIsUsedAtTheOffset() {
        Context context = RuntimeEnvironment.getApplication();
        // The pattern saved under DATE_FORMAT replaces the default format.
        SharedPreference.setString(context, "DATE_FORMAT", "dd/MM/yyyy");
        assertEquals("15/11/2023", DateHelper.formatDateWithOffset(context, NOON_UTC, 7 * 3_600_000));
        assertEquals("14/11/2023", DateHelper.formatDateWithOffset(context, NOON_UTC, -5 * 3_600_000));
    }

    @Test
    public void theDeviceDateFormatIsUsedAtThePlacesTime() {
        Context context = RuntimeEnvironment.getApplication();
        // No pattern is saved in this test, so Robolectric's default locale gives the medium style
        // with the month's short name.
        assertEquals("Nov 15, 2023", DateHelper.formatDateWithOffset(context, NOON_UTC, 7 * 3_600_000));
        assertEquals("Nov 14, 2023", DateHelper.formatDateWithOffset(context, NOON_UTC, -5 * 3_600_000));
        // Zone ids split the days the same way as the fixed offsets: the eastern zone is already
        // on the next day and the western zone is still on the previous one.
        assertEquals("Nov 15, 2023", DateHelper.formatDateInTimeZone(context, NOON_UTC, "Asia/Ho_Chi_Minh"));
        assertEquals("Nov 14, 2023", DateHelper.formatDateInTimeZone(context, NOON_UTC, "America/New_York"));
    }
}
