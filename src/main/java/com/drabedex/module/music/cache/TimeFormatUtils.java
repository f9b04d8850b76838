package com.drabedex.module.music.cache;

import java.util.Locale;

public class TimeFormatUtils {

    /**
     * Formats milliseconds as "mm:ss". Past an hour the minutes go on counting (e.g. "75:00").
     */
    public static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
