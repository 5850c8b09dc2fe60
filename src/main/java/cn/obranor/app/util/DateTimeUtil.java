/*
 * Formats Unix timestamps as local-time strings. Second-based inputs are multiplied by 1000 before
 * building a Date, while the millisecond variant is used as given. A new SimpleDateFormat is built
 * per call, which keeps the methods usable from several threads because that class is not
 * thread-safe.
 */
package cn.obranor.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

    public static String formatDateFromSecondTimestamp(long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Seconds become milliseconds here, e.g. 86400 becomes 86400000, one day after the epoch.
        Date date = new Date(Long.valueOf(timestamp * 1000));
        return simpleDateFormat.format(date);
    }

    public static String formatTimeFromSecondTimestamp(long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(Long.valueOf(timestamp * 1000));
        return simpleDateFormat.format(date);
    }

    public static String formatTimeFromMillsTimestamp(long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(timestamp));
    }
}
