/*
 * Time helpers in the device's default time zone and locale: a same-calendar-day test for two
 * millisecond times, and a short month-day-time text for seconds.
 */
package com.garvenor.tjutils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GetTimeUtil {

    public static boolean isSameDayOfMillis(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** A time in seconds since 1970 as month, day and clock time. */
    public static String getTime(int seconds) {
        // 1000L makes the product a long; as an int it would overflow past about 24 days' worth of
        // seconds.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}
