// Stands in for lib_base's DateTimeUtils: date formatting.
package com.wareroom.lib_base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String getYYYYMMDDHHMMSS(long millis) {
        return formatDate(millis, "yyyy-MM-dd HH:mm:ss");
    }
}
