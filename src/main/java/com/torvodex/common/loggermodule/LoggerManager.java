package com.torvodex.common.loggermodule;

import android.content.Context;

import java.io.File;

/**
 * Where the app's log files live: crash dumps, run (debug) logs and the zips made of them for
 * upload, each in its own folder under the app's files folder. Each path ends with "/" and the
 * folder exists once asked for.
 */
public class LoggerManager {

    public static String getDumpLogFilesDirAbs(Context context) {
        return dir(context, "dump");
    }

    public static String getDebugLogFilesDirAbs(Context context) {
        return dir(context, "debug");
    }

    public static String getZipLogFilesDirAbs(Context context) {
        return dir(context, "zip");
    }

    private static String dir(Context context, String name) {
        File dir = new File(new File(context.getFilesDir(), "logs"), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
