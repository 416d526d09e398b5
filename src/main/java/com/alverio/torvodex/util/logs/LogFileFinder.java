/*
 * Selects the files in a log folder whose time span, read from the file name or else from the
 * last-modified time, overlaps a query window from startDate to endDate. Names are split on
 * underscores. Five parts give a start date (part 3) and an end date (part 4); four parts give
 * only a start date (part 3). Names that fit neither shape, or whose dates fail to parse, fall
 * through to the last-modified check.
 */
package com.alverio.torvodex.util.logs;

import android.text.TextUtils;

import com.alverio.torvodex.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 在日志文件夹下寻找符合要求的文件
 *
 */
public class LogFileFinder {

    /**
     * 在该路径下寻找在【startDate～endDate】之间发生过的日志
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @param logPath   日志路径
     * @return 符合条件的日志文件
     */
    public static List<File> listLogFiles(long startDate, long endDate, String logPath) {
        List<File> list = new ArrayList<File>();
        if (TextUtils.isEmpty(logPath)) return list;
        File fileListPath = new File(logPath);
        // A missing path, or a path that is not a folder, yields the empty list rather than an
        // error.
        if (null == fileListPath || !fileListPath.exists() || !fileListPath.isDirectory()) return list;
        File[] files = fileListPath.listFiles();

        for (File file : files) {
            // For a name like a_b_c_S_E.log, names[3] is S and names[4] is E.log; the ".log"
            // suffix is stripped before parsing.
            String[] names = file.getName().split("_");
            long logDateStart = 0;
            long logDateEnd = 0;
            try {
                if (names.length == 5) {
                    logDateStart = CommonUtils.parseCompactDate(names[3]).getTime();
                    logDateEnd = CommonUtils.parseCompactDate(names[4].replace(".log", "")).getTime();
                } else if (names.length == 4) {
                    logDateStart = CommonUtils.parseCompactDate(names[3].replace(".log", "")).getTime();
                    logDateEnd = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only the end is reset, so a file whose start parsed but whose end failed is
                // treated as open-ended by the next check.
                logDateEnd = 0;
            }

            // An open-ended log, which has only a start, is kept if the query ends after the log
            // began.
            if (logDateEnd == 0 && !(logDateStart == 0) && endDate > logDateStart) {
                list.add(file);
            } else if (!(logDateEnd == 0) && !(logDateStart == 0) && ((startDate > logDateStart && startDate < logDateEnd) || (endDate > logDateStart && endDate < logDateEnd))) {
                list.add(file);
            } else {
                // Fallback for everything else, including names that did not parse: kept when
                // modified after the query start, unless its parsed start is after the query end.
                long adjustTime = file.lastModified();
                if (adjustTime > startDate && logDateStart < endDate) list.add(file);
            }
        }
        return list;
    }

}
