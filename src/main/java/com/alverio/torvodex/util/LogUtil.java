package com.alverio.torvodex.util;

import android.util.Log;

/**
 * 日志工具: writes a tag and a message to the Android log. The message parts are joined as given,
 * so log(tag, "a", b) logs "a" followed by b. The level follows the method: error at error level,
 * info/logInfo at info level, all others at debug level.
 */
public class LogUtil {

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static void log(String tag, Object... msg) {
        Log.d(tag, join(msg));
    }

    public static void debug(String tag, Object... msg) {
        log(tag, msg);
    }

    public static void d(String tag, Object... msg) {
        log(tag, msg);
    }

    public static void print(String tag, Object... msg) {
        log(tag, msg);
    }

    public static void info(String tag, Object... msg) {
        Log.i(tag, join(msg));
    }

    public static void logInfo(String tag, Object... msg) {
        info(tag, msg);
    }

    public static void error(String tag, Object... msg) {
        Log.e(tag, join(msg));
    }
}
