package com.torvodex.common.basecommon;

import android.os.Environment;

public class StorageUtil {

    /**
     * True when the external storage is mounted and writable.
     */
    public static boolean isCanUseSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
