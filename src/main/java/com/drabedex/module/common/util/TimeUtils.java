/*
 * Wall-clock helpers: several names return System.currentTimeMillis, and two methods turn dates
 * into text and back in the device's default time zone.
 */
package com.drabedex.module.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return currentTimeMillis();
    }

    public static long getCurrentTime() {
        return currentTimeMillis();
    }

    public static long now() {
        return currentTimeMillis();
    }

    /** Today as yyyy-MM-dd. */
    public static String getCurrentDate() {
        // A new SimpleDateFormat is made per call because that class is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" time, 0 for anything else. */
    public static long parseTime(String time) {
        if (time == null) {
            return 0;
        }
        // The longer pattern goes first because the date-only pattern parses just a prefix and
        // would also accept a full timestamp, dropping its time.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(time.trim()).getTime();
            } catch (ParseException ignored) {
            }
        }
        // Null and unparseable text both give 0.
        return 0;
    }
}
