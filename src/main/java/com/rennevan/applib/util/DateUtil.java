package com.rennevan.applib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates: parsing, formatting, the days between two dates and the current time.
 */
public class DateUtil {

    /**
     * Null when the text does not match the pattern.
     */
    public static Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Days from the first date to the second, with fractions; positive when the second is later.
     */
    public static double getDiffDays(Date from, Date to) {
        return (to.getTime() - from.getTime()) / 86400000.0;
    }

    public static double daysBetween(Date from, Date to) {
        return getDiffDays(from, to);
    }

    public static String getCurrentTime() {
        return format(new Date(), "yyyy-MM-dd HH:mm:ss");
    }
}
