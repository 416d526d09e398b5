package com.torvodex.umtv.simplexmpp.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 协议数据解析工具: turns the text of a reply attribute or element into a value. A missing or
 * unreadable value gives the type's empty value instead of an exception.
 */
public class DataParseUtil {

    public static String parseString(String value) {
        return value == null ? "" : value.trim();
    }

    public static int parseInt(String value) {
        try {
            return Integer.parseInt(parseString(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long parseLong(String value) {
        try {
            return Long.parseLong(parseString(value));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * A date in the given pattern; null when it can't be read.
     */
    public static Date parseDate(String value, String datePattern) {
        try {
            return new SimpleDateFormat(datePattern).parse(parseString(value));
        } catch (ParseException e) {
            return null;
        }
    }

    public static double parseDouble(String value) {
        try {
            return Double.parseDouble(parseString(value));
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /**
     * Like parseInt, but an absent or unreadable flag counts as 1 (actived), so a member whose
     * reply leaves it out is not shown as waiting for activation (actived 0).
     */
    public static int parseActivedInt(String value) {
        if (TextUtils.isEmpty(parseString(value))) {
            return 1;
        }
        try {
            return Integer.parseInt(parseString(value));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * Whole days from the first date to the second, both "yyyy-MM-dd"; negative when the second
     * is earlier.
     */
    public static int parseDays(String from, String to) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long diff = format.parse(to).getTime() - format.parse(from).getTime();
        return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
    }
}
