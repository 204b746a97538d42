package com.brareno.base.util;

import android.content.Context;

import com.brareno.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the SDK sends and shows them: RFC 7231 request headers, days as the epoch
 * milliseconds of their midnight (Korean time), and Korean day strings.
 */
public final class PPDateUtil {

    private static final String RFC_7231_PATTERN = "EEE, dd MMM yyyy HH:mm:ss zzz";

    private static final TimeZone KOREA = TimeZone.getTimeZone("Asia/Seoul");

    private PPDateUtil() {
    }

    /**
     * Now, in GMT, as in an HTTP Date header.
     */
    public static String generateRfc7231GmtDate() {
        SimpleDateFormat format = new SimpleDateFormat(RFC_7231_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    /**
     * Now, in the device's time zone.
     */
    public static String generateRfc7231Date() {
        SimpleDateFormat format = new SimpleDateFormat(RFC_7231_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date());
    }

    /**
     * Now, in epoch milliseconds.
     */
    public static String generateTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Today's midnight (Korean time), in epoch milliseconds.
     */
    public static long getTodayDay() {
        return getNextNDay(0);
    }

    /**
     * The midnight (Korean time) n days from today, in epoch milliseconds.
     */
    public static long getNextNDay(int n) {
        Calendar calendar = Calendar.getInstance(KOREA);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, n);
        return calendar.getTimeInMillis();
    }

    /**
     * Today as a Korean day string.
     */
    public static String getTodayKor(Context context) {
        return getDateKor(context, System.currentTimeMillis());
    }

    /**
     * The day of the given epoch milliseconds as a Korean day string (pattern pp_date_pattern).
     */
    public static String getDateKor(Context context, long time) {
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.pp_date_pattern), Locale.KOREA);
        format.setTimeZone(KOREA);
        return format.format(new Date(time));
    }
}
