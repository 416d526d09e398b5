package com.alverio.torvodex.util;

import com.torvodex.umtv.simplexmpp.utils.DataParseUtil;

import java.text.ParseException;
import java.util.Date;

/**
 * 数据转换: reads values out of the text of server replies (as DataParseUtil does: a missing or
 * unreadable value gives "" or 0) and converts stored times, which have the form of
 * ThreadPools.DATE_FORMAT ("yyyy-MM-dd HH:mm:ss").
 */
public class DateUtil {

    /** The time of that text, or null when it is empty or not in the stored form. */
    public static Date parseDate(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return ThreadPools.DATE_FORMAT.get().parse(text.trim());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A sequence or time value as the text a request carries; null gives "". */
    public static String formatDate(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static String parseString(String value) {
        return DataParseUtil.parseString(value);
    }

    public static String toSafeString(String value) {
        return DataParseUtil.parseString(value);
    }

    public static String normalizeImageCode(String value) {
        return DataParseUtil.parseString(value);
    }

    public static int parseInt(String value) {
        return DataParseUtil.parseInt(value);
    }

    public static int toInt(String value) {
        return DataParseUtil.parseInt(value);
    }

    public static int parseIntOrDefault(String value) {
        return DataParseUtil.parseInt(value);
    }

    /** A flag such as "actived" or "type"; absent counts as 1, as DataParseUtil.parseActivedInt. */
    public static int parseBoolean(String value) {
        return DataParseUtil.parseActivedInt(value);
    }

    public static long parseLong(String value) {
        return DataParseUtil.parseLong(value);
    }

    public static long parseProfileId(String value) {
        return DataParseUtil.parseLong(value);
    }

    public static long toProfileId(String value) {
        return DataParseUtil.parseLong(value);
    }

    public static long fixProfileId(String value) {
        return DataParseUtil.parseLong(value);
    }
}
