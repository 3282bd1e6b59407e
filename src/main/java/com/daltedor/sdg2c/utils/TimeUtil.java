/*
 * Formats how long ago a Date was as a short Chinese phrase, using unit conversions that truncate
 * at each step. It also formats the current time and converts between date strings and epoch
 * seconds. format and the converters are static. date2TimeStamp and timeStamp need the lazily
 * created instance.
 */
package com.daltedor.sdg2c.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    private static final long ONE_HOUR = 3600000L;
    private static final long ONE_MINUTE = 60000L;
    public static TimeUtil instance;

    private TimeUtil() {
    }

    public static synchronized TimeUtil getInstance() {
        if (instance == null) {
            instance = new TimeUtil();
        }
        return instance;
    }

    private static final String ONE_DAY_AGO = "天前";
    private static final String ONE_HOUR_AGO = "小时前";
    private static final String ONE_MINUTE_AGO = "分钟前";
    private static final String ONE_MONTH_AGO = "月前";
    private static final String ONE_SECOND_AGO = "秒前";
    private static final String ONE_YEAR_AGO = "年前";
    private static final long ONE_DAY = ONE_HOUR * 24L;
    private static final long ONE_WEEK = ONE_DAY * 7L;

    public static String format(Date date) {
        // A future date gives a negative delta and falls into the first branch, which shows 1
        // second.
        long delta = new Date().getTime() - date.getTime();
        if (delta < ONE_MINUTE) {
            long seconds = toSeconds(delta);
            return (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
        }
        // From 45 minutes the hour branch applies, so 50 minutes gives 0 hours and is clamped to
        // 1.
        if (delta < 45 * ONE_MINUTE) {
            long minutes = toMinutes(delta);
            return (minutes <= 0 ? 1 : minutes) + ONE_MINUTE_AGO;
        }
        if (delta < ONE_DAY) {
            long hours = toHours(delta);
            return (hours <= 0 ? 1 : hours) + ONE_HOUR_AGO;
        }
        // Any delta from 24 h to just under 48 h shows "昨天", whatever the calendar day.
        if (delta < 2 * ONE_DAY) {
            return "昨天";
        }
        if (delta < 30 * ONE_DAY) {
            long days = toDays(delta);
            return (days <= 0 ? 1 : days) + ONE_DAY_AGO;
        }
        // The limit is 12*4 weeks = 336 days, and months are days/30, so 40 days shows 1.
        if (delta < 12 * 4 * ONE_WEEK) {
            long months = toMonths(delta);
            return (months <= 0 ? 1 : months) + ONE_MONTH_AGO;
        } else {
            // Years are days/365, so 340 days gives 0 and is clamped to 1.
            long years = toYears(delta);
            return (years <= 0 ? 1 : years) + ONE_YEAR_AGO;
        }
    }

    /**
     * 获取当前时间(月-日 时:分)
     *
     * @return currentTime
     */
    public static String getTime() {
        // Uses the default time zone, and Locale.CHINA only affects formatting symbols.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        Date currentTime = new Date();
        return sdf.format(currentTime);
    }


    public static long toSeconds(long millis) {
        return millis / 1000L;
    }

    public static long toMinutes(long millis) {
        return toSeconds(millis) / 60L;
    }

    public static long toHours(long millis) {
        return toMinutes(millis) / 60L;
    }

    public static long toDays(long millis) {
        return toHours(millis) / 24L;
    }

    public static long toMonths(long millis) {
        return toDays(millis) / 30L;
    }

    public static long toYears(long millis) {
        return toDays(millis) / 365L;
    }

    //将字符串转为时间戳
    public long date2TimeStamp(String date_str, String format) {
        try {
            // Uses the default locale and time zone. A bad pattern or unparsable text prints the
            // stack trace and returns 0.
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.parse(date_str).getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    //获取时间戳
    public long timeStamp() {
        // Whole seconds since the epoch, truncated.
        return System.currentTimeMillis() / 1000;
    }

}
