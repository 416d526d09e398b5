package com.torvodex.common.basecommon;

import java.util.UUID;

public class StringUtil {

    /**
     * A random id without dashes, such as the id of a meeting command.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
