/*
 * Sends the user to an overlay settings page, trying a system settings activity first and a
 * security app's entry activity second, and checks op 24 through AppOpsManager reflection. Both
 * candidates are started for a result with the stored requestCode, so the context must be an
 * Activity.
 */
package com.alverio.torvodex.util.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;

public class QikuPermissionHelper extends PermissionHelper {
    private static Logger logger = Logger.getLogger(QikuPermissionHelper.class);
    private int requestCode;

    public QikuPermissionHelper(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void requestPermission(Context context) {
        Intent it = new Intent();
        it.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
        if (isIntentResolvable(it, context)) {
            ((Activity)context).startActivityForResult(it, requestCode);
        } else {
            // The same Intent is reused with only the component changed.
            it.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.ui.index.AppEnterActivity");
            // When this second component also fails to resolve, nothing is started and nothing is
            // logged.
            if (isIntentResolvable(it, context)) {
                ((Activity)context).startActivityForResult(it, requestCode);
            }
        }
    }

    @Override
    public boolean isPermissionGranted(Context context) {
        // Only MODE_ALLOWED returns true; a reflection error or an SDK below 19 falls through to
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int result = (int) method.invoke(ops, 24, Binder.getCallingUid(), context.getPackageName());
                if (result == AppOpsManager.MODE_ALLOWED) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();

                return false;
            }
        }
        return false;
    }
}
