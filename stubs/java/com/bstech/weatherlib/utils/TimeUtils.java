// Stand-in for the weather library com.bstech.weatherlib (small working replacement).
package com.bstech.weatherlib.utils;

/** Time-zone ids from the weather server's time texts. */
public class TimeUtils {
    private TimeUtils() {
    }

    /** "2026-12-12T07:00:00+07:00" -> "GMT+07:00"; a trailing "Z" or no offset -> "GMT". */
    public static String getTimeZoneId(String time) {
        if (time == null || time.endsWith("Z") || time.length() < 6) {
            return "GMT";
        }
        String offset = time.substring(time.length() - 6);
        return offset.matches("[+-]\\d\\d:\\d\\d") ? "GMT" + offset : "GMT";
    }
}
