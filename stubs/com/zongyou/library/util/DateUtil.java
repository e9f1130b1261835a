// Working replacement of the outside library com.zongyou.library, written from the app's callers: date formatting and parsing in the device's time zone.
package com.zongyou.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** Formats an instant given in milliseconds (UTC based) as local time with the pattern. */
    public static String UTC2GMT(String pattern, long millis) {
        return formatDate(pattern, millis);
    }

    /** Formats milliseconds since the epoch with the pattern, e.g. ("HH点", t) gives "09点". */
    public static String formatDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** Today as yyyyMMdd, e.g. 20240131. */
    public static String getCurrentDateString() {
        return formatDate("yyyyMMdd", System.currentTimeMillis());
    }

    /** Parses the text with the pattern into seconds since the epoch; 0 when it does not parse. */
    public static long date2longtime(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime() / 1000L;
        } catch (ParseException e) {
            return 0;
        }
    }
}
