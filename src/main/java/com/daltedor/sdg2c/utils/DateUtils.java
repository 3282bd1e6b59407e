package com.daltedor.sdg2c.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times in milliseconds since the epoch, in the device's default time zone.
 */
public class DateUtils {
    public static DateUtils instance;

    public DateUtils() {
    }

    public static synchronized DateUtils getInstance() {
        if (instance == null) {
            instance = new DateUtils();
        }
        return instance;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" from a time given as text.
     */
    public String stringToDate(String time) {
        return format(toDate(time), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * "yyyy-MM-dd" from a time given as text.
     */
    public String stringToDateYearMonthDay(String time) {
        return format(toDate(time), "yyyy-MM-dd");
    }

    /**
     * "yyyy-MM-dd", e.g. 1547094035000 gives "2019-01-10" in UTC+8.
     */
    public String stringToDateYearMonthDay(long time) {
        return format(new Date(time), "yyyy-MM-dd");
    }

    /**
     * "yyyy.MM.dd", e.g. 1547094035000 gives "2019.01.10" in UTC+8.
     */
    public String stringToDateYearMonthDayPoint(long time) {
        return format(new Date(time), "yyyy.MM.dd");
    }

    /**
     * "yyyy.MM.dd HH:mm", e.g. 1547094035000 gives "2019.01.10 12:20" in UTC+8.
     */
    public String ToDateYearMonthDayPoint(long time) {
        return format(new Date(time), "yyyy.MM.dd HH:mm");
    }

    /**
     * The text is read as milliseconds when it is a number; otherwise as a date that starts
     * "yyyy-MM-dd", such as "2019-01-10 12:20:35". Text that is neither, or null, gives null,
     * and the formatters then return "".
     */
    private Date toDate(String time) {
        if (time == null) {
            return null;
        }
        try {
            return new Date(Long.parseLong(time.trim()));
        } catch (NumberFormatException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
            } catch (ParseException e1) {
                try {
                    return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(time);
                } catch (ParseException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return null;
    }

    private String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
