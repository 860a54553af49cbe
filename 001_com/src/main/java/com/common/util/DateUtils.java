/*
 * Formats the current moment in the default time zone with three fixed patterns, always in the US
 * locale so that digits stay ASCII.
 */
package com.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates of the file logs: the day folder, the file tag and the line prefix. */
public class DateUtils {

    /**
     * A new SimpleDateFormat on each call avoids sharing that class, which is not thread-safe,
     * between threads.
     */
    private static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** yyyy-MM-dd, the name of the day's log folder. */
    public static String today() {
        return format("yyyy-MM-dd");
    }

    /** yyyyMMdd, for file names. */
    public static String dateTag() {
        return format("yyyyMMdd");
    }

    /** The time of a log line. */
    public static String timestamp() {
        return format("yyyy-MM-dd HH:mm:ss.SSS");
    }
}
