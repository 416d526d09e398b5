package com.torvodex.umtv.simplexmpp;

import com.alverio.torvodex.util.ThreadPools;

import java.util.Map;

/**
 * Shared constants of the library.
 */
public class Constants {

    /**
     * 姓氏多音字: surname character to its pinyin. The app's one dictionary
     * (ThreadPools.surnamePinyin, filled by CommonUtils.initPinyinDict).
     */
    public static final Map<String, String> POLYPHONE = ThreadPools.surnamePinyin;
}
