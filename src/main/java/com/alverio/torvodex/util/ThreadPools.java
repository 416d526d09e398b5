package com.alverio.torvodex.util;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池与共享常量: the one background pool the app runs its database and network jobs on, the
 * per-thread date format of stored message times, the surname pinyin table that
 * CommonUtils.initPinyinDict fills, and fixed values shared by several screens.
 */
public class ThreadPools {

    /**
     * Background pool; the other names are the same pool. It grows as needed: some jobs (the phone
     * book loaders of IndexActivity and MsgFragment) keep their thread in Looper.loop for good.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public static final ExecutorService EXECUTOR = executor;
    public static final ExecutorService backgroundExecutor = executor;
    public static final ExecutorService backgroundPool = executor;
    public static final ExecutorService threadPool = executor;

    /** "yyyy-MM-dd HH:mm:ss", the form of conversation times (lastTime) in the database. */
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        }
    };
    public static final ThreadLocal<SimpleDateFormat> dateFormat = DATE_FORMAT;
    public static final ThreadLocal<SimpleDateFormat> dateFormatHolder = DATE_FORMAT;

    /** 多音字姓氏: surname character to its pinyin, filled by CommonUtils.initPinyinDict. */
    public static final Map<String, String> surnamePinyin = new HashMap<>();

    /** A message shows its time when more than this many ms passed since the one before. */
    public static final long DATE_GAP_MS = 5 * 60 * 1000;
    public static final long timeGapThreshold = DATE_GAP_MS;
    public static final long groupTimeGap = DATE_GAP_MS;

    /** 可加入的组织数上限 */
    public static final int MAX_ORG_COUNT = 10;
    public static final int maxOrgCount = MAX_ORG_COUNT;

    /** Corner radius in px of round head icons, and of service and work-circle images. */
    public static final int roundRadius = 10;
    public static final int cornerRadius = 8;

    /** Month and day lists of the date wheels. */
    public static final Integer[] MONTHS = range(12);
    public static final Integer[] months = MONTHS;
    public static final Integer[] DAYS_28 = range(28);
    public static final Integer[] DAYS_29 = range(29);
    public static final Integer[] DAYS_30 = range(30);
    public static final Integer[] DAYS_31 = range(31);
    public static final Integer[] daysOfFebruary = DAYS_28;
    public static final Integer[] daysOfLeapFebruary = DAYS_29;
    public static final Integer[] daysOfSmallMonth = DAYS_30;
    public static final Integer[] daysOfBigMonth = DAYS_31;

    private static Integer[] range(int n) {
        Integer[] values = new Integer[n];
        for (int i = 0; i < n; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
